/*
 * Integer shape type codes plus a hit test of a line segment against a rectangle. Codes 3 to 8 and
 * 14 select stroke, fill or dash in the rect, round rect and oval shapes, and 1 and 2 match the
 * path order values.
 */
package com.welrobex.meeting.view.draw;

public class ShapeGeometry {

    public static final int TYPE_NONE = 0;
    public static final int PATH_MOVE = 1;
    public static final int PATH_LINE = 2;
    public static final int RECT_STROKE = 3;
    public static final int RECT_FILL = 4;
    public static final int ROUND_RECT_STROKE = 5;
    public static final int ROUND_RECT_FILL = 6;
    public static final int OVAL_STROKE = 7;
    public static final int OVAL_FILL = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int DASHED_RECT = 14;

    /**
     * The line through the two points is k*x + t1*y + t2 = 0; it must separate one pair of
     * opposite corners, and then a segment lying wholly beyond one side is rejected. Example:
     * (0,0)-(10,10) against left 2, top 8, right 8, bottom 2 gives 60 and -60, so true;
     * (0,0)-(1,1) passes the line test, but both x values are below 2, so false.
     */
    public static boolean segmentIntersectsRect(int x1, int y1, int x2, int y2,
                                                int left, int top, int right, int bottom) {
        boolean ret = false;
        int k = y1 - y2;
        int t1 = x2 - x1;
        // These products are computed in int, so the sign tests hold only while they stay within
        // int range.
        int t2 = x1 * y2 - x2 * y1;
        if (k * left + t1 * top + t2 >= 0 && k * right + t1 * bottom + t2 <= 0
                || k * left + t1 * top + t2 <= 0
                && k * right + t1 * bottom + t2 >= 0
                || k * left + t1 * bottom + t2 >= 0
                && k * right + t1 * top + t2 <= 0
                || k * left + t1 * bottom + t2 <= 0
                && k * right + t1 * top + t2 >= 0) {
            if (left > right) {
                int t = left;
                left = right;
                right = t;
            }
            // After this swap top holds the larger y value, matching the bounds test below.
            if (top < bottom) {
                int t = top;
                top = bottom;
                bottom = t;
            }

            if (x1 < left && x2 < left || x1 > right && x2 > right
                    || y1 > top && y2 > top || y1 < bottom && y2 < bottom)
                ret = false;
            else
                ret = true;
        }
        return ret;
    }
}
