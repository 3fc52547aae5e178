/*
 * Holds one square puzzle piece: its bitmap, its fixed index, the index it currently shows, its
 * top-left position and side length, and four stored source-neighbor values. contains hit-tests a
 * touch against the square.
 */
package com.gallavik.lib.puzzle.game;

import android.graphics.Bitmap;

public class Piece {
    private int size;
    private int x;
    private int y;
    private int index;
    private int shownIndex;
    private int srcTop;
    private int srcLeft;
    private int srcRight;
    private int srcBottom;
    private Bitmap image;

    public Piece(int size,int index,Bitmap image,int x, int y){
        this.index=index;
        this.size=size;
        this.image=image;
        this.x=x;
        this.y=y;
    }

    public int getX() {
        return x;
    }

    /**
     * Until this is called, getShownIndex returns zero.
     */
    public void setShownIndex(int shownIndex){
        this.shownIndex=shownIndex;
    }

    public void setSourceNeighbors(int l, int t, int r, int b) {
        srcLeft=l;
        srcTop=t;
        srcRight=r;
        srcBottom=b;
    }

    /**
     * The square is half-open: with x=100 and size=50, touchedX 149 is inside and 150 is not, and
     * the same holds on the y axis.
     */
    public boolean contains(int touchedX, int touchedY) {
        if (touchedX >= (x)) {
            if (touchedY >= (y)) {
                if (touchedX < (x + size)) {
                    return touchedY < (y + size);
                }
            }
        }
        return false;
    }

    public int getY() {
        return y;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getShownIndex() {
        return shownIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getSrcRight() {
        return srcRight;
    }

    public int getSrcBottom() {
        return srcBottom;
    }

    public int getSrcLeft() {
        return srcLeft;
    }

    public int getSrcTop() {
        return srcTop;
    }

}
