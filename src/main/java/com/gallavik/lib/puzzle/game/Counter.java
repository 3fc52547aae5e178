/*
 * Holds a mutable x, y and direction triple, all starting at zero, with plain getters and setters
 * that do not check the values.
 */
package com.gallavik.lib.puzzle.game;

public class Counter {
    private int x=0;
    private int y=0;
    private int direction=0;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
