/*
 * Reorders the bytes of 4:2:0 YUV frames laid out as a width*height luma plane followed either by
 * separate U and V planes of width*height/4 bytes each or by one interleaved chroma plane of
 * width*height/2 bytes. The static methods produce 180 degree turns, horizontal mirrors, a
 * vertical flip and 90 degree rotations. Each writes into a caller-supplied array of at least
 * width*height*3/2 bytes, and some also return that array. No state is shared, and width and
 * height are expected to be even so the halved sizes divide exactly. Variants that handle
 * interleaved chroma move it as two-byte pairs, so each pair keeps its byte order.
 */
package com.alvanex;

public class YuvTransform {
    /**
     * Reverses the Y, U and V segments separately, each from its last byte to its first, which
     * turns every plane 180 degrees. For width 4 and height 2, Y has 8 bytes while U and V have 2
     * each, so b[0] is Y[7] and b[8] is U[1].
     */
    public static byte[] reverseThreeParts(byte[] b, byte[] inData, int width, int height) {
        byte[] i0 = new byte[width * height];
        byte[] i1 = new byte[width * height / 4];
        byte[] i2 = new byte[width * height / 4];
        System.arraycopy(inData, 0, i0, 0, i0.length);
        System.arraycopy(inData, i0.length, i1, 0, i1.length);
        System.arraycopy(inData, i0.length + i1.length, i2, 0, i2.length);
        int g = 0;
        for(int j = 0; j < i0.length; j++) {
            b[g] = i0[(i0.length - j - 1)];
            g++;
        }

        for(int j = 0; j < i1.length; j++) {
            b[g] = i1[(i1.length - j - 1)];
            g++;
        }

        for(int j = 0; j < i2.length; j++) {
            b[g] = i2[(i2.length - j - 1)];
            g++;
        }

        return b;
    }

    /**
     * Here the chroma is a single interleaved plane of width*height/2 bytes.
     */
    public static byte[] reverseLumaSwapChroma(byte[] b, byte[] inData, int width, int height) {
        byte[] i0 = new byte[width * height];
        byte[] i1 = new byte[width * height / 2];
        System.arraycopy(inData, 0, i0, 0, i0.length);
        System.arraycopy(inData, i0.length, i1, 0, i1.length);

        byte[] i2 = new byte[width * height / 2];
        // Swapping the bytes of each pair before the full reversal keeps each pair's byte order.
        // [a0 b0 a1 b1] becomes [b0 a0 b1 a1] here, then [a1 b1 a0 b0] after the reversal.
        for(int j = 0; j < width * height / 4; j++) {
            i2[j * 2] = i1[j * 2 + 1];
            i2[j * 2 + 1] = i1[j * 2];
        }

        int g = 0;
        for(int k = 0; k < i0.length; k++) {
            b[g] = i0[(i0.length - k - 1)];
            g++;
        }

        for(int k = 0; k < i2.length; k++) {
            b[g] = i2[(i2.length - k - 1)];
            g++;
        }

        return b;
    }

    /**
     * Reverses the bytes within each row but keeps the rows in order, a horizontal mirror of all
     * three planes. U and V each have height/2 rows of width/2 bytes.
     */
    public static byte[] reverseRowsAndChroma(byte[] b, byte[] inData, int width, int height) {
        byte[] i0 = new byte[width * height];
        byte[] i1 = new byte[width * height / 4];
        byte[] i2 = new byte[width * height / 4];
        System.arraycopy(inData, 0, i0, 0, i0.length);
        System.arraycopy(inData, i0.length, i1, 0, i1.length);
        System.arraycopy(inData, i0.length + i1.length, i2, 0, i2.length);

        int z = 0, g = 0;
        for (int i = 0; i < height; i++) {
            byte[] bufferRow = new byte[width];
            System.arraycopy(i0, z, bufferRow, 0, bufferRow.length);
            for (int x = 0; x < bufferRow.length; x++) {
                b[g] = bufferRow[bufferRow.length - x - 1];
                g++;
            }
            z += width;
        }

        z = 0;
        for (int i = 0; i < height / 2; i++) {
            byte[] bufferRow = new byte[width / 2];
            System.arraycopy(i1, z, bufferRow, 0, bufferRow.length);
            for (int x = 0; x < bufferRow.length; x++) {
                b[g] = bufferRow[bufferRow.length - x - 1];
                g++;
            }
            z += width / 2;
        }

        z = 0;
        for (int i = 0; i < height / 2; i++) {
            byte[] bufferRow = new byte[width / 2];
            System.arraycopy(i2, z, bufferRow, 0, bufferRow.length);
            for (int x = 0; x < bufferRow.length; x++) {
                b[g] = bufferRow[bufferRow.length - x - 1];
                g++;
            }
            z += width / 2;
        }

        return b;
    }

    /**
     * Horizontal mirror for interleaved chroma: each luma row is reversed, followed by height/2
     * chroma rows of width bytes each.
     */
    public static byte[] mirrorRowsInterleaved(byte[] b, byte[] inData, int width, int height) {
        byte[] i0 = new byte[width * height];
        byte[] temp = new byte[width * height / 2];
        System.arraycopy(inData, 0, i0, 0, i0.length);
        System.arraycopy(inData, i0.length, temp, 0, temp.length);

        byte[] i1 = new byte[width * height / 2];
        // Uses the same pre-swap as reverseLumaSwapChroma, so after each row is reversed the pairs
        // are reordered but intact: row [a0 b0 a1 b1] ends as [a1 b1 a0 b0].
        for(int j = 0; j < width * height / 4; j++) {
            i1[j * 2] = temp[j * 2 + 1];
            i1[j * 2 + 1] = temp[j * 2];
        }

        int z = 0, g = 0;
        for (int i = 0; i < height; i++) {
            byte[] bufferRow = new byte[width];
            System.arraycopy(i0, z, bufferRow, 0, bufferRow.length);
            for (int x = 0; x < bufferRow.length; x++) {
                b[g] = bufferRow[bufferRow.length - x - 1];
                g++;
            }
            z += width;
        }

        z = 0;
        for (int i = 0; i < height / 2; i++) {
            byte[] bufferRow = new byte[width];
            System.arraycopy(i1, z, bufferRow, 0, bufferRow.length);
            for (int x = 0; x < bufferRow.length; x++) {
                b[g] = bufferRow[bufferRow.length - x - 1];
                g++;
            }
            z += width;
        }

        return b;
    }

    /**
     * The output is inHeight wide and inWidth tall. Output row x is input column inWidth-1-x read
     * top to bottom, which turns the image 90 degrees counterclockwise; with inWidth 4, the first
     * output row comes from column 3.
     */
    public static void rotateInterleavedCounterclockwise(byte[] out, byte[] inPixels, int inWidth, int inHeight) {
        int uvPixelStart;
        int halfInHeight;
        if (inWidth == 0 && inHeight == 0) {
            halfInHeight = 0;
            uvPixelStart = 0;
        } else {
            uvPixelStart = inWidth * inHeight;
            halfInHeight = inHeight >> 1;
        }

        int i = 0;
        for (int x = 0; x < inWidth; x++) {
            int rowEnd = inWidth - 1;
            for (int y = 0; y < inHeight; y++) {
                // rowEnd is the last index of input row y, so rowEnd - x is column inWidth-1-x of
                // that row.
                out[i++] = inPixels[rowEnd - x];
                rowEnd += inWidth;
            }
        }

        // interleaved chroma is moved two bytes at a time
        for (int x = 0; x < inWidth; x += 2) {
            int rowEnd = uvPixelStart + inWidth - 1;
            for (int y = 0; y < halfInHeight; y++) {
                // Each step moves one pair, columns inWidth-2-x and inWidth-1-x, so x advances by
                // 2 and inWidth must be even. With inWidth 4, x 0 takes columns 2 and 3 and x 2
                // takes columns 0 and 1.
                out[i] = inPixels[rowEnd - x - 1];
                out[i + 1] = inPixels[rowEnd - x];
                i += 2;
                rowEnd += inWidth;
            }
        }
    }

    /**
     * Mirrors every row left to right without changing the row order; output dimensions equal the
     * input ones.
     */
    public static void mirrorInterleaved(byte[] out, byte[] inPixels, int inWidth, int inHeight) {
        // Starting at -1 makes rowEnd land on the last index of each row after the add, for
        // example 3, then 7, for inWidth 4.
        int rowEnd = -1;
        int i = 0;
        for (int y = 0; y < inHeight; y++) {
            rowEnd += inWidth;
            for (int x = 0; x < inWidth; x++) {
                out[i++] = inPixels[rowEnd - x];
            }
        }

        int halfInHeight = inHeight >> 1;
        // interleaved chroma pairs are reversed per row, each pair kept in order
        for (int y = 0; y < halfInHeight; y++) {
            // rowEnd carries on from the luma loop, which left it on the last luma byte,
            // inWidth*inHeight-1. This add therefore lands on the end of the first chroma row;
            // resetting it in between would read the wrong bytes.
            rowEnd += inWidth;
            for (int x = 0; x < inWidth; x += 2) {
                out[i] = inPixels[rowEnd - x - 1];
                out[i + 1] = inPixels[rowEnd - x];
                i += 2;
            }
        }
    }

    /**
     * The output is inHeight wide and inWidth tall. Output row x is input column x read bottom to
     * top, a 90 degree clockwise turn, applied to Y and then to the U and V planes, each with a
     * stride of inWidth/2 and inHeight/2 rows.
     */
    public static void rotatePlanesClockwise(byte[] out, byte[] inPixels, int inWidth, int inHeight) {
        int i=0;
        int halfOutWidth = inWidth / 2;
        int halfOutHeight = inHeight / 2;
    
    int x, y;
    
        for (x = 0; x < inWidth; x++){
            for (y = inHeight - 1; y >= 0; y--)
                out[i++] = inPixels[y * inWidth + x];
        }
    
        int uPixelStart = inWidth * inHeight;
    
        for (x = 0; x < halfOutWidth; x++)
        for (y = halfOutHeight - 1; y >= 0; y--)
            out[i++] = inPixels[uPixelStart + y * halfOutWidth + x];
    
        // V follows the quarter-size U plane, for example at 8 + 2 = 10 for a 4 by 2 frame.
        int vPixelStart = inWidth * inHeight + (inWidth * inHeight / 4);
    
        for (x = 0; x < halfOutWidth; x++)
            for (y = halfOutHeight - 1; y >= 0; y--)
                out[i++] = inPixels[vPixelStart + y * halfOutWidth + x];
    }

    /**
     * Luma is rotated as in rotatePlanesClockwise, but the chroma is read as one interleaved plane
     * with a stride of inWidth and inHeight/2 rows.
     */
    public static void rotatePlanesClockwiseSwapped(byte[] out, byte[] inPixels, int inWidth, int inHeight){
        int i=0;
        int halfOutWidth = inWidth /2;
        int halfOutHeight = inHeight /2;

    int x, y;

        for (x = 0; x < inWidth; x++){
            for (y = inHeight - 1; y >= 0; y--)
                out[i++] = inPixels[y * inWidth + x];
        }
    
        int uvPixelStart = inWidth * inHeight;
        // rotate the interleaved chroma plane two bytes at a time
        for (x = 0; x < inWidth; x+=2)
        for (y = halfOutHeight - 1; y >= 0; y--) {
            // Both bytes of a pair are copied together, so the pair moves with the rotation and
            // keeps its order.
            out[i++] = inPixels[uvPixelStart + y * inWidth + x];
            out[i++] = inPixels[uvPixelStart + y * inWidth + x+1];
        }
    }

    /**
     * Output row k is input column inWidth-1-k read top to bottom, a 90 degree counterclockwise
     * turn of each plane. The output is inHeight wide and inWidth tall.
     */
    public static void rotatePlanesCounterclockwise(byte[] out, byte[] inPixels, int inWidth, int inHeight){
        int i=0;
        int halfOutWidth = inWidth / 2;
        int halfOutHeight = inHeight /2;
    int x, y;

        for (x = inWidth - 1; x >= 0; x--)
            for (y = 0; y < inHeight; y++)
                out[i++] = inPixels[y * inWidth + x];

        int uPixelStart = inWidth * inHeight;

        for (x = halfOutWidth - 1; x >= 0; x--)
        for (y = 0; y < halfOutHeight; y++)
            out[i++] = inPixels[uPixelStart + y * halfOutWidth + x];

        int vPixelStart = uPixelStart + (inWidth * inHeight / 4);

        for (x = halfOutWidth - 1; x >= 0; x--)
            for (y = 0; y < halfOutHeight; y++)
                out[i++] = inPixels[vPixelStart + y * halfOutWidth + x];
    }

    /**
     * Uses the same traversal as rotatePlanesCounterclockwise, columns from right to left with
     * each read top to bottom, for Y and then U and V. The output is therefore turned 90 degrees
     * counterclockwise with swapped dimensions.
     */
    public static void rotatePlanesMirrored(byte[] out, byte[] inPixels, int inWidth, int inHeight){
        int i=0;
        int halfInWidth = inWidth /2;
        int halfInHeight = inHeight /2;
    int x, y;

        for (x = inWidth - 1; x >= 0; x--)
            for (y = 0 ; y < inHeight ; y++)
                out[i++] = inPixels[y * inWidth + x];

        int uPixelStart = inWidth * inHeight;

        for (x = halfInWidth - 1; x >= 0; x--)
        for (y = 0; y < halfInHeight; y++)
            out[i++] = inPixels[uPixelStart + y * halfInWidth + x];

        int vPixelStart = uPixelStart + (inWidth * inHeight / 4);

        for (x = halfInWidth - 1; x >= 0; x--)
            for (y = 0; y < halfInHeight; y++)
                out[i++] = inPixels[vPixelStart + y * halfInWidth + x];
    }

    /**
     * Reverses every row of the Y, U and V planes while keeping the row order, a horizontal mirror
     * with unchanged dimensions; U and V rows are inWidth/2 bytes.
     */
    public static void mirrorPlanes(byte[] out, byte[] inPixels, int inWidth, int inHeight) {
        int i = 0;
        int halfInWidth = inWidth / 2;
        int halfInHeight = inHeight / 2;
        int x, y;

        for (y = 0; y < inHeight; y++) {
            // Reverse order of Y pixels in each row
            for (x = inWidth - 1; x >= 0; x--)
                out[i++] = inPixels[y * inWidth + x];
        }

        int uPixelStart = inWidth * inHeight;

        for (y = 0; y < halfInHeight; y++){
            for (x = halfInWidth - 1; x >= 0; x--)
                out[i++] = inPixels[uPixelStart + y * halfInWidth + x];
        }

        int vPixelStart = uPixelStart + (inWidth * inHeight / 4);
        for (y = 0; y < halfInHeight; y++) {
            for (x = halfInWidth - 1; x >= 0; x--)
                out[i++] = inPixels[vPixelStart + y * halfInWidth + x];
        }
    }

    /**
     * Copies rows from the bottom up and leaves the bytes within each row in order, so the frame
     * is flipped top to bottom.
     */
    public static void flipPlanesVertically(byte[] out, byte[] inPixels, int inWidth, int inHeight){
        int i=0;
        int halfInWidth = inWidth /2;
        int halfInHeight = inHeight /2;
    int x, y;

        int lineStart = inWidth * inHeight;


        for (y=0; y < inHeight; y++){
            // Decrementing before the copy makes the first row read start at (inHeight-1)*inWidth;
            // for a 4 by 2 frame the rows start at 4 and then 0.
            lineStart -= inWidth;
            for (x = 0; x < inWidth ; x++)
                out[i++] = inPixels[lineStart + x];
        }

        // Starts at the end of the U plane, which is also where V begins, and steps back inWidth/2
        // per row.
        int uLineStart = inWidth * inHeight + (inWidth * inHeight / 4);

        for (y=0; y < halfInHeight; y++){
            uLineStart -= halfInWidth;
            for (x = 0; x < halfInWidth ; x++)
                out[i++] = inPixels[uLineStart + x];
        }

        // inWidth*inHeight plus half of that is the end of the V plane, which is the end of the
        // whole frame.
        int vLineStart = inWidth * inHeight + (inWidth * inHeight / 2);

        for (y=0; y < halfInHeight; y++){
            vLineStart -= halfInWidth;
            for (x = 0; x < halfInWidth ; x++)
                out[i++] = inPixels[vLineStart + x];
        }
    }
}
