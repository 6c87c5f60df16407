/*
 * Arranges up to 17 video tiles as one large main tile with smaller tiles around it, using a
 * different arrangement for each band of participant counts. resolveCount rounds the requested
 * count up to its band's slot count and stores it in itemCount. placeAt and indexAt both branch on
 * that stored value, so resolveCount must run before either of them. placeAt sizes and adds each
 * tile, and indexAt reverses the same geometry to map a touch point back to a tile index,
 * returning -1 for gaps and empty slots.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutDefault extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 17;
    }

    @Override
    public int resolveCount(final int count) {
        // Counts of zero or below are treated as one. Above 5, the count is rounded up to the
        // band's full slot count, so 7 becomes 8 and 10 becomes 13; any count of 14 or more gives
        // 17.
        if (count <= 1) {
            this.itemCount = 1; //1人
        } else if (count >= 2 && count <= 5) {
            this.itemCount = count; //2~5人
        } else if (count >= 6 && count <= 8) {
            this.itemCount = 8; //6~8人
        } else if (count >= 9 && count <= 13) {
            this.itemCount = 13;//9~13人
        } else if (count >= 14){
            this.itemCount = 17; //14~17人
        }
        return this.itemCount;
    }

    @Override
    public void placeAt(View view, int index) {
        if (itemCount <= 1) {
            // 1人
            placeView(view, 0, 0, containerWidth, containerHeight);
        } else if (itemCount == 2) {
            // 2人
            float areaWidth = containerWidth / 2;
            // The two tiles are half the width and half the height, placed side by side and
            // starting a quarter of the way down so they sit vertically centred.
            float areaHeight = containerHeight / 2;
            placeView(view, areaWidth * index, containerHeight / 4, areaWidth, areaHeight);
        } else if (itemCount >= 3 && itemCount <= 5)  {
            // 3~5人
            if (index == 0) {
                // The main tile fills three quarters of each dimension and starts an eighth of the
                // height down, leaving equal bands above and below it.
                float areaWidth = containerWidth * 3 / 4;
                float areaHeight = containerHeight * 6 / 8;
                placeView(view, 0, containerHeight / 8, areaWidth, areaHeight);
            } else {
                // Side tiles stack in the right quarter, starting low enough to centre the column.
                // With itemCount 3 the two side tiles begin at 2/8 of the height; with 5 the four
                // side tiles begin at the top.
                float left = containerHeight * (4 - (itemCount - 1)) / 8;
                float areaWidth = containerWidth / 4;
                float areaHeight = containerHeight / 4;
                placeView(view, containerWidth * 3 / 4, left + (index - 1) * areaHeight, areaWidth, areaHeight);
            }
        } else if (itemCount >= 6 && itemCount <= 8) {
            // 6~8人
            if (index == 0) {
                // The main tile sits top-left at three quarters of each dimension. Indices 1 to 3
                // fill the right column and index 4 onwards fills the bottom row from the left, so
                // with 8 items index 7 lands in the bottom-right corner.
                float areaWidth = containerWidth * 3 / 4;
                float areaHeight = containerHeight * 3 / 4;
                placeView(view, 0, 0, areaWidth, areaHeight);
            } else if (index >= 1 && index <= 3) {
                float areaWidth = containerWidth / 4;
                float areaHeight = containerHeight / 4;
                placeView(view, containerWidth * 3 / 4, (index - 1) * areaHeight, areaWidth, areaHeight);
            } else {
                float areaWidth = containerWidth / 4;
                float areaHeight = containerHeight / 4;
                placeView(view, (index - 4) * areaWidth, containerHeight * 3 / 4, areaWidth, areaHeight);
            }
        } else if (itemCount >= 9 && itemCount <= 13) {
            // The main tile is the top-left quarter. Indices 1 to 4 form a 2x2 block to its right,
            // and indices 5 to 12 fill a four-column grid across the lower half.
            if (index == 0) {
                //大图
                float areaWidth = containerWidth / 2;
                float areaHeight = containerHeight / 2;
                placeView(view, 0, 0, areaWidth, areaHeight);
            } else if (index >= 1 && index <= 4) {
                // 右边大图右边
                float areaWidth = containerWidth / 4;
                float areaHeight = containerHeight / 4;

                int column = (index-1) % 2;
                int row = (index-1) / 2;
                float left = containerWidth / 2 + column * areaWidth;
                float top = row * areaHeight;
                placeView(view, left, top, areaWidth, areaHeight);
            } else {
                // 大图下面
                float areaWidth = containerWidth / 4;
                float areaHeight = containerHeight / 4;

                // For example, index 6 gives column 1 and row 0, so left is a quarter of the width
                // and top is half the height.
                int column = (index-5) % 4;
                int row = (index-5) / 4;
                float left = column * areaWidth;
                float top = containerHeight / 2 + row * areaHeight;
                placeView(view, left, top, areaWidth, areaHeight);
            }
        } else if (itemCount >= 14 && itemCount <= 17) {
            // Same pattern on a 5x5 grid: a 3x3 main tile, indices 1 to 6 in two columns to its
            // right, and indices 7 to 16 in five columns below it.
            if (index == 0) {
                //大图
                float areaWidth = containerWidth * 3 / 5;
                float areaHeight = containerHeight * 3 / 5;
                placeView(view, 0, 0, areaWidth, areaHeight);
            } else if (index >= 1 && index <= 6) {
                // 右边大图右边
                float areaWidth = containerWidth / 5;
                float areaHeight = containerHeight / 5;

                int column = (index-1) % 2;
                int row = (index-1) / 2;
                float left = containerWidth * 3 / 5 + column * areaWidth;
                float top = row * areaHeight;
                placeView(view, left, top, areaWidth, areaHeight);
            } else {
                // 大图下面
                float areaWidth = containerWidth / 5;
                float areaHeight = containerHeight / 5;

                // For example, index 9 gives column 2 and row 0, so left is 2/5 of the width and
                // top is 3/5 of the height.
                int column = (index-7) % 5;
                int row = (index-7) / 5;
                float left = column * areaWidth;
                float top = containerHeight * 3 / 5 + row * areaHeight;
                placeView(view, left, top, areaWidth, areaHeight);
            }
        }
    }

    @Override
    public int indexAt(float x, float y) {
        // Points on the right or bottom edge count as outside. The band checks below use strict
        // comparisons, so points in the empty margins fall through to -1.
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        } else {
            float areaWidth = containerWidth;
            float areaHeight = containerHeight;
            if (itemCount == 1) {
                return 0;
            } else if (itemCount == 2) {
                if (y > areaHeight / 4 && y < areaHeight * 3 / 4) {
                    // Only points inside the centred band hit a tile; x times 2 over the width
                    // gives 0 for the left tile and 1 for the right.
                    return (int) (x * 2 / areaWidth);
                }
            } else if (itemCount >= 3 && itemCount <= 5) {
                if (x < areaWidth * 3 / 4) {
                    if (y > areaHeight / 8 && y < areaHeight * 7 / 8) {
                        return 0;
                    }
                } else {
                    // Removes the same vertical offset that placeAt used. With itemCount 3 and
                    // height 800 the offset is 200, so y 450 gives yd 250, 250*4/800 truncates to
                    // 1, and the result is tile 2.
                    double yd = (double) y - (4 - (itemCount - 1)) * areaHeight / 8;
                    if (yd < 0) {
                        return -1;
                    }
                    int p = (int) (yd * 4 / areaHeight) + 1;
                    return p < itemCount ? p : -1;
                }
            } else if (itemCount >= 6 && itemCount <= 8) {
                if (y < areaHeight * 3 / 4) {
                    if (x < areaWidth * 3 / 4) {
                        return 0;
                    } else {
                        // In the right column above the bottom row, each quarter of the height
                        // maps to tiles 1, 2 and 3 in turn.
                        return (int) (y * 4 / areaHeight) + 1;
                    }
                } else {
                    // In the bottom row the result is the column plus 4, rejected when that slot
                    // has no tile; with itemCount 6 the last two columns give -1.
                    int p = (int)(x * 4 / areaWidth) + 4;
                    return p < itemCount ? p : -1;
                }
            } else if (itemCount >= 9 && itemCount <= 13) {
                // Numbers the point's cell on a 4x4 grid row by row; cells 0, 1, 4 and 5 are
                // covered by the main tile.
                int p = (int) (x * 4 / areaWidth) + (int) (y * 4 / areaHeight) * 4;

                if (p == 0 || p == 1 || p == 4 || p == 5) {
                    return 0;
                } else if (p == 2 || p == 3) {
                    return p - 1;
                } else {
                    // Cells 6 and 7 are the 2x2 block's second row (tiles 3 and 4), and cell 8
                    // onwards is the lower grid starting at tile 5. Subtracting 3 therefore lines
                    // every remaining cell up with its tile, so cell 9 becomes tile 6.
                    p -= 3;
                    return p < itemCount ? p : -1;
                }
            } else if (itemCount >= 14 && itemCount <= 17) {
                // Same idea on a 5x5 grid: the nine listed cells belong to the main tile, and
                // cells 3-4 and 8-9 are tiles 1-4.
                int p = (int) (x * 5 / areaWidth) + (int) (y * 5 / areaHeight) * 5;

                if (p == 0 || p == 1 || p == 2
                        || p == 5 || p == 6 || p == 7
                        || p == 10 || p == 11 || p == 12) {
                    return 0;
                } else if (p == 3 || p == 4) {
                    return p - 2;
                } else if (p == 8 || p == 9) {
                    return p - 5;
                } else {
                    // Cells 13 and 14 are tiles 5 and 6, and cell 15 onwards is the lower grid
                    // from tile 7, so each cell number is 8 above its tile. Cells past itemCount-1
                    // give -1.
                    p -= 8;
                    return p < itemCount ? p : -1;
                }
            }
            // Reached when a band check above misses, or when itemCount falls in no band.
            return -1;
        }
    }
}
