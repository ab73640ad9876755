/*
 * Mutable pair of float coordinates with public fields, zero by default.
 */
package com.elvavia.android2.Utils;

public class CGPoint {

    public float x;
    public float y;

    public CGPoint() {
        this.x = 0;
        this.y = 0;
    }

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
