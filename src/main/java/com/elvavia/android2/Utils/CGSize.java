/*
 * Mutable float width and height with public fields, zero by default; CGRect reads them when
 * centering.
 */
package com.elvavia.android2.Utils;

public class CGSize {

    public float width;
    public float height;

    public CGSize() {
        this.width = 0;
        this.height = 0;
    }
    public CGSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
