/*
 * Decodes images from resources and files into bitmaps, with decodeSampledFile as the main path. A
 * bounds-only pass picks a power-of-two or multiple-of-eight sample size; the sampled decode is
 * then scaled down to the target area and turned by the EXIF orientation. The other methods read
 * sizes or orientation without decoding pixels, round corners, rotate, or clear and recycle a
 * view's bitmap. decodeResource and decodeSampledFile catch their exceptions and return null, so
 * callers must check the result.
 */
package com.jalvavik.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap工具
 */
public class BitmapUtils {

    /**
     * 设置资源图片
     */
    public static void setImageFromResource(ImageView imageView, Context context, int resourceId) {
        imageView.setImageBitmap(decodeResource(context, resourceId));
    }

    /**
     * 设置资源图片
     */
    public static void setImageFromResource(ImageView imageView, Context context, int resourceId, Bitmap.Config preferredConfig) {
        imageView.setImageBitmap(decodeResource(context, resourceId, preferredConfig));
    }

    /**
     * 解析资源
     */
    public static Bitmap decodeResource(Context context, int resourceId) {
        // A null config leaves the pixel format to BitmapFactory's default.
        return decodeResource(context, resourceId, null);
    }

    /**
     * 解析资源
     */
    @TargetApi(10)
    public static Bitmap decodeResource(Context context, int resourceId, Bitmap.Config preferredConfig) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = preferredConfig;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {  // 设为true，当系统内存不足时，就会被回收，而inInputShareable则表示inPurgeable是否共享引用以此来判断是否释放。
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                options.inPreferQualityOverSpeed = true;  // 优先根据质量而不是速度进行位图的解码（API 10）。
            }
            is = context.getResources().openRawResource(resourceId);
            // Any failure, such as an unknown resource id, is logged and yields null; the stream
            // is closed in finally either way.
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(is);
        }
        return bitmap;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException from close is only logged, so cleanup does not replace the
                // caller's result.
                closeable.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 解析文件
     */
    public static Bitmap decodeFile(String filePath, int maxSide) {
        // A height of 0 makes decodeSampledFile reuse maxSide, so the target area is maxSide
        // squared.
        return decodeSampledFile(filePath, null, maxSide, 0);
    }

    /**
     * 解析文件
     */
    public static Bitmap decodeFile(String filePath, Bitmap.Config preferredConfig, int maxSide) {
        return decodeSampledFile(filePath, preferredConfig, maxSide, 0);
    }

    /**
     * 解析文件
     */
    public static Bitmap decodeFile(String filePath, int maxWidth, int maxHeight) {
        return decodeSampledFile(filePath, null, maxWidth, maxHeight);
    }

    /**
     * 按目标尺寸解析文件，流程是:
     * 1. 只读取图片的尺寸不读出实际的内容
     * 2. 计算 inSampleSize 的值后更新到 BitmapFactory.Options.inSampleSize 中
     * 3. 读取图片文件到内存，超出目标大小时再缩放，并按EXIF方向旋转.
     */
    public static Bitmap decodeSampledFile(String filePath, Bitmap.Config preferredConfig, int maxWidth, int maxHeight) {
        BufferedInputStream bis = null;
        try {
            // 获取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxWidth > 0) {
                if (maxHeight <= 0) { maxHeight = maxWidth; }
                // This first pass reads only outWidth and outHeight and allocates no pixels; the
                // flag must be reset before the real decode, or that decode would return no
                // bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // The pixel budget is four times the target area; e.g. a 4000x3000 file with a
                // 500x500 target gives 12000000/1000000, so ceil(sqrt 12)=4 and the decode is
                // 1000x750.
                options.inSampleSize = calculateSampleSize(options, -1, maxWidth * maxHeight * 4);
                options.inJustDecodeBounds = false;
            }
            // 根据赛选条件读取图片
            options.inPreferredConfig = preferredConfig;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            // The file is opened again for the pixel decode; with maxWidth 0 or less no sample
            // size is set, so the image is decoded at full size and only EXIF rotation is applied
            // later.
            bis = new BufferedInputStream(new FileInputStream(filePath));
            Bitmap newBitmap = BitmapFactory.decodeStream(bis, null, options);
            // 缩放图
            if (maxWidth > 0) {
                if (maxHeight <= 0) { maxHeight = maxWidth; }

                // 图片缩放比例
                int bitmapWidth = newBitmap.getWidth();
                int bitmapHeight = newBitmap.getHeight();
                // Only the area is matched and the aspect ratio kept, so a side may still exceed
                // its bound: a 1000x250 decode against 500x500 has newSize sqrt(250000)=500, equal
                // to targetSize, and stays 1000 wide.
                double targetSize = Math.sqrt(maxWidth * maxHeight);
                double newSize = Math.sqrt(bitmapWidth * bitmapHeight);
                if (newSize > targetSize) {  // 实际压缩
                    // Continuing the 4000x3000 case: 500/sqrt(750000) is about 0.577, giving about
                    // 577x433, close to 250000 pixels.
                    float scale = (float) (targetSize / newSize);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Bitmap scaleBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(),
                            matrix, true);
                    // The scale is below 1, so createBitmap made a new bitmap and the sampled one
                    // can be recycled.
                    newBitmap.recycle();
                    newBitmap = scaleBitmap;
                }
            }
            // 旋转图片
            int rotation = getExifRotation(filePath);
            if (rotation != 0) {
                Bitmap rotateBitmap = rotateBitmap(newBitmap, rotation);
                return rotateBitmap;
            } else {
                return newBitmap;
            }
        } catch (Exception e) {
            // Any exception in the steps above makes the method return null.
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            closeQuietly(bis);
        }
    }

    /**
     * 解析圆角文件
     */
    public static Bitmap decodeRoundedFile(String filePath, Bitmap.Config preferredConfig,
                                           int maxWidth, int maxHeight, int radiusPixels) {
        Bitmap bitmap = decodeSampledFile(filePath, preferredConfig, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        return roundCorners(bitmap, radiusPixels);
    }

    /**
     * 圆角处理
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radiusPixels) {
        Bitmap roundedImage = bitmap;
        // A radius of 0 or less returns the input itself, not a copy.
        if (radiusPixels > 0) {
            /*创建一个与原图尺寸相同的空白位图*/
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ARGB_8888 is used whatever the source config, so the cut corners can be fully
            // transparent.
            roundedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedImage);
            /*清空画布的背景*/
            canvas.drawARGB(0, 0, 0, 0);
            //画笔
            Paint paint = new Paint();
            /*抗锯齿*/
            paint.setAntiAlias(true);
            /*源图的左顶点与绘制点重合*/
            Rect rect = new Rect(0, 0, width, height);
            /*画出圆角矩形*/
            canvas.drawRoundRect(new RectF(rect), radiusPixels, radiusPixels, paint);
            /* 设置源图的Xfermode为PorterDuff.Mode.SRC_IN模式，
             * 这种模式是取两图的重合部分，其重合部分就是显示源图*/
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps source pixels only where the rounded rectangle was drawn; the source is
            // not recycled, so the caller owns both bitmaps.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return roundedImage;
    }

    /**
     * Get the size in pixels of the bitmap image at the specified
     * location. Unlike decodeFile, this does not result in the image being
     * decoded into memory.<br>
     * 获取路径对应图片的宽高（返回的宽和高均为图片的原始宽高，不考虑orientation）
     */
    public static int[] getImageSize(String filePath) {
        //返回的宽高在inJustDecodeBounds为true时，均为图片的原始宽高
        //orientation均没有用到
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Both values are -1 when the file cannot be decoded.
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * 获取路径对应的图片EXIF中记录的宽高，orientation为90或270时两者应当互换<br>
     * <b>有些图片不一定相应有exifInterface相关属性，此时应当使用 bitmap = decodeFile() 方法获取真实的宽高</b>
     */
    public static int[] getExifSize(String filePath) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("获取档案错误");
        }
        // If ExifInterface cannot open the file this stays {0, 0}; a readable file without a tag
        // gives -1 for that side.
        int[] sizeArraySphoto = new int[2];
        if (exifInterface != null) {
            sizeArraySphoto[0] = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
            sizeArraySphoto[1] = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
        }
        return sizeArraySphoto;
    }

    /**
     * 获取图片的实际宽高（BitmapFactory）
     */
    public static int[] getImageSize2(String filePath) {
        // Gives the same values as getImageSize.
        int[] sizeArray = new int[2];
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);
        sizeArray[0] = o.outWidth;
        sizeArray[1] = o.outHeight;
        return sizeArray;
    }

    /**
     * 获取旋转角度
     */
    public static int getExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("获取档案错误");
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // Only the three plain rotations map to degrees; normal, mirrored and transposed
            // values and a missing tag (-1) fall to 0, as does a file ExifInterface cannot open.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // For a nonzero angle a new bitmap is returned and the input is left for the caller;
        // filter true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 计算样本容量
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // 计算样本容量
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        // 计算 roundedSize
        int roundedSize;  // 不大于8时向上取2的幂
        // e.g. 3 gives 4, 5 gives 8, and 8 stays 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {  // 否则向上取8的倍数
            // e.g. 9 gives 16 and 17 gives 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 计算样本容量
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize;
        double w = options.outWidth;
        double h = options.outHeight;
        // 计算压缩尺寸
        int lowerBound = (maxNumOfPixels == -1) ?
                1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // This is the largest sample that keeps both sides at least minSideLength; -1 turns the
        // side bound off and sets it to 128.
        int upperBound = (minSideLength == -1) ?
                128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));
        // 上限小于下限时取下限
        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                initialSize = 1;
            } else if (minSideLength == -1) {
                initialSize = lowerBound;
            } else {
                initialSize = upperBound;
            }
        } else {
            // A side bound smaller than the pixel bound gives way to the pixel bound, e.g. lower 4
            // and upper 2 give 4.
            initialSize = lowerBound;
        }
        return initialSize;
    }

    /**
     * 回收图片
     */
    public static void recycleImage(ImageView imageView) {
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            // instanceof is false for null, so only BitmapDrawable content is touched and other
            // drawables are left alone.
            if (d != null && d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {  // 清空ImageView并回收
                    // The view lets go of the bitmap before it is recycled, so it does not draw
                    // recycled pixels.
                    imageView.setImageDrawable(null);
                    bitmap.recycle();
                }
            }
        }
    }

}
