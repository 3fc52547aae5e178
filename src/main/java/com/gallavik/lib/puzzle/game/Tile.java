package com.gallavik.lib.puzzle.game;

public class Tile {
    private int row;
    private int column;
    private int groupId;
    private boolean selected = false;

    public Tile(int row, int column, int groupId) {
        this.row = row;
        this.column = column;
        this.groupId = groupId;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRow() {
        return row;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isSelected() {
        return selected;
    }
}
