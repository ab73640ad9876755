/*
 * Mutable float rectangle stored as an origin plus a size, convertible to and from Android Rect
 * and RectF.
 */
package com.elvavia.android2.Utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class CGRect {

    public float x;
    public float y;
    public float width;
    public float height;

    public CGRect() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
    }

    public CGRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public CGRect(CGRect r) {
        this.x = r.x;
        this.y = r.y;
        this.width = r.width;
        this.height = r.height;
    }

    /**
     * Width and height are copied before setCenter because centering subtracts half the current
     * size; for center (10, 10) and size (4, 6) the origin becomes (8, 7).
     */
    public CGRect(CGPoint c, CGSize s) {
        this();
        this.width = s.width;
        this.height = s.height;
        setCenter(c.x, c.y);
    }

    public CGRect(Rect r) {
        this(new RectF(r));
    }

    public CGRect(RectF r) {
        this.x = r.left;
        this.y = r.top;
        this.width = r.width();
        this.height = r.height();
    }

    // Method

    public void setCenter(float cx, float cy) {
        this.x = cx - this.width / 2;
        this.y = cy - this.height / 2;
    }

    public RectF rectF() {
        return (new RectF(this.x, this.y, this.x + this.width, this.y + this.height));
    }

    public Rect rect() {
        // Each edge is cast to int, which drops the fraction toward zero, so x 1.7 with width 2.6
        // gives left 1 and right 4.
        return (new Rect((int)this.x, (int)this.y, (int)(this.x + this.width), (int)(this.y + this.height)));
    }

}
