/*
 * Decodes images at reduced resolution in two passes. A bounds-only decode fills outWidth and
 * outHeight, calculateInSampleSize turns those into a downscale factor, and a second decode reads
 * the pixels. The file variant also stores the factor and full-size dimensions in a static string
 * for getInSampleSize. It decodes in RGB_565 from a stream it closes afterwards.
 */
package com.rensabex.doc.canvas;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvanex.FileUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DecodeBmp {
    

    /**
     * Requires options already filled by a bounds-only decode. If the image fits in both
     * dimensions it returns 2; otherwise it returns the larger of the rounded height and width
     * ratios. Example: 4000x3000 into 1000x1000 gives widthRatio 4 and heightRatio 3, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the larger ratio
            inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }


    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass allocates no pixels. The flag must be reset to false before the second
        // decode, or no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    
    /**
     * The stream is opened first, so a missing file returns null before any decoding. The bounds
     * pass then reads by path, and the pixel pass reads the opened stream.
     */
    public static Bitmap decodeSampledBitmapFromSdcardFile(String fileName, int reqWidth, int reqHeight) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opt);

        // Estimates 3 bytes per pixel against 5 MiB (5,242,880). Below that, opt.inSampleSize
        // stays unset and the image decodes at full size. Example: 1200x1000 gives 3,600,000.
        int length = opt.outWidth * opt.outHeight * 3;
        int InSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);

        // Stores "factor,width,height" before the branch, so the computed factor is recorded on
        // both paths.
        setInSampleSize(InSampleSize, opt.outHeight, opt.outWidth);
        if (length < 1024 * 1024 * 5) {
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            return decodeAndClose(is, opt);
        } else {
            opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);

            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            return decodeAndClose(is, opt);
        }
    }

    /**
     * The finally block releases the stream whether decodeStream returns a bitmap, returns null or
     * throws.
     */
    private static Bitmap decodeAndClose(FileInputStream is, BitmapFactory.Options opt) {
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            FileUtils.closeQuietly(is);
        }
    }

    /**
     * Shared by all callers, so the last file decode wins. It stays null until a file opens
     * successfully.
     */
    private static String SampleSize;

    public static String getInSampleSize() {
        return SampleSize;
    }

    private static void setInSampleSize(int baseSize, int height, int width) {
        SampleSize = baseSize + "," + width + "," + height;
    }

}
