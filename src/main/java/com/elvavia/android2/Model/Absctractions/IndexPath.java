package com.elvavia.android2.Model.Absctractions;

/**
 * Position of a lesson in a course: row is the lesson index in its chapter, section the chapter
 * index.
 */
public class IndexPath {
    private int row;
    private int section;

    public IndexPath(int row, int section) {
        this.row = row;
        this.section = section;
    }

    public int getRow() { return row; }

    public int getSection() { return section; }
}
