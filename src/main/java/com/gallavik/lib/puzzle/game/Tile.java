/*
 * Holds a board tile with a fixed index, a movable x and y position and a selection flag that
 * starts false; no method checks the values or ties them together.
 */
package com.gallavik.lib.puzzle.game;

public class Tile {
    private int index;
    private int x;
    private int y;
    private boolean selected = false;

    public Tile(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getY() {
        return y;
    }

    public boolean isSelected() {
        return selected;
    }
}
