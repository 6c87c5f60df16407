/*
 * Builds storage paths under the external storage root plus appFolder, and saves images into the
 * datatemp folder. saveImageAuto measures an image's bounds and takes one of two routes. It either
 * re-encodes the whole image as PNG through saveImageFile and saveStreamAsPng, or downsamples it
 * in scaleAndSaveImage and re-encodes it in compressBitmapToFile until it fits a size cap. Both
 * routes name the output from bytesToIntString of the caller's bytes plus "_" and size. Errors are
 * printed and swallowed, so callers get no signal of failure.
 */
package com.welrobex.meeting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.jalvavik.helper.DateUtils;
import com.jalvavik.helper.FileUtil2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 图片文件路径工具类
 */
public class ImageFileUtil {
    /**
     * Read on every path call, so it must be set before any getter below is used.
     */
    public static String appFolder = "";
    /**
     * Captured once at class load; all the getters share this root.
     */
    private static String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
    public static String getDataTempPath(){
    	return externalRootPath + "/" + appFolder+"/datatemp/";
    }
    
    public static String getDefaultPath(){
    	return externalRootPath + "/" + appFolder+ "/default";
    }
    
    public static String getApkPath(){
    	return externalRootPath + "/"+  appFolder+ "/APK/";
    }
    
    public static String getFilePath(){
    	return externalRootPath + "/"+  appFolder+ "/file/";
    }
    
    public static String getVideoPath(){
    	return externalRootPath + "/"+  appFolder+ "/video/";
    }
    
    public static String getImagePath(){
    	return externalRootPath + "/"+  appFolder+ "/image/";
    }
    
    public static String getIconPath(){
    	return externalRootPath + "/"+  appFolder+ "/icon/";
    }
    
    public static String getCrashPath(){
    	return externalRootPath + "/"+  appFolder+ "/crash/";
    }
    
    /**
     * Appends each signed byte as a decimal number with no separator, so {1, -2, 30} gives
     * "1-230"; saveImageFile and saveImageAuto use the result as the output file name.
     */
    public static String bytesToIntString(byte[] tmpData){
    	String intStr = "";
    	for(int i=0;i<tmpData.length;i++){
    		intStr += (int)tmpData[i];
    	}
    	return intStr;
    }
    
    
    /**
     * 是否全空（null也视为全空）
     * @param data
     * @return
     */
    public static boolean isAllZero(byte[] data){
    	// A null array and a zero-length array both yield true, since the loop only clears the
    	// flag on a non-zero byte.
    	boolean result = true;
    	if(null != data){
    		result = true;
    		for(int i=0;i<data.length;i++){
    			if(data[i] != 0){
    				result = false;
    				break;
    			}
    		}
    	}
    	return result;
    }
    
  //获取文件名称
    public static String getFileNameWithoutExtension(String filePath){
    	 // For "/a/b/photo.jpg" this yields "photo"; a name with no dot makes substring(0, -1)
    	 // throw StringIndexOutOfBoundsException.
    	 String newStr = filePath.substring(filePath.lastIndexOf("/")+1);
    	 return newStr.substring(0,newStr.lastIndexOf("."));
    }
    
    /**
     * 获取上传文件名称 格式 =名称-upload_file-日期
     * @param context
     * @param name
     * @return
     */
    public static String buildUploadFileName(Context context,String name){
    	// Joins the name, the localized upload_file string and a 14-digit yyyyMMddHHmmss timestamp
    	// with hyphens.
    	StringBuilder sb = new StringBuilder();
    	sb.append(name);
    	sb.append("-");
    	sb.append(context.getResources().getString(R.string.upload_file));
    	sb.append("-");
    	sb.append(DateUtils.formatDate(new Date(),"yyyyMMddHHmmss"));
    	return sb.toString();
    }
    
    /**
     * 保存图片文件的快捷方法
     * @param fromFileName
     * @param fileData
     * @param size
     */
    public static void saveImageFile(final String fromFileName, final byte[] fileData, final int size) {
        FileInputStream is = null;

        // Nothing is written when external storage is not mounted or the source file is missing,
        // and the caller is not told.
        if (isExternalStorageMounted()) {
            String strData = "";
            strData = bytesToIntString(fileData);
            File fromF = new File(fromFileName);
            if (fromF.exists()) {
                try {
                    is = new FileInputStream(new File(fromFileName));
                    // The stream is handed over open, and saveStreamAsPng closes it.
                    saveStreamAsPng(strData, is, size, fromFileName);
                } catch (Exception e) {
                	ThrowableExtension.printStackTrace(e);
                }

            }
        }
    }

    /**
     * 保存图片文件
     * @param toFileName
     * @param is
     * @param size
     * @param fromFileName
     */
    public static void saveStreamAsPng(String toFileName, InputStream is, int size, String fromFileName) {
        byte[] bytes = null;
        try {
            bytes = new byte[is.available()];
            is.read(bytes);

            // The stream is set to null after close, so the closeQuietly in finally only acts when
            // read or close threw.
            is.close();
            is = null;
        } catch (IOException e) {
        	ThrowableExtension.printStackTrace(e);
        } finally {
            FileUtil2.closeQuietly(is);
        }

        String tempPath = getDataTempPath() + toFileName + "_" + size;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A failed decode returns null, which makes compress throw; the catch below absorbs
            // it, so no file is written.
            final Bitmap bitmap = BitmapFactory.decodeFile(fromFileName, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Writes to datatemp/<toFileName>_<size>; the folder must already exist, or
            // FileOutputStream throws into the catch.
            try (BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(tempPath))) {
                bout.write(stream.toByteArray());
                bout.flush();
            }
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        } 
    }

    /**
     * 判断外部存储是否可写
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * =======================图片压缩=======================
     * 
     * 自动压缩保存图片
     * 
     * @param fromFileName
     * @param fileData
     * @param size
     */
    public static void saveImageAuto(final String fromFileName, final byte[] fileData, final int size) {
    	// inJustDecodeBounds reads only the width and height and allocates no pixels.
    	final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fromFileName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int scale3 = 3;
        int maxSizeWithRGB = 4 * 1024 * 1024;// 4M
        // width*height*3 estimates three bytes per pixel against 4 MiB (4,194,304). 1200x1000
        // gives 3,600,000 and is saved whole, while 1200x1200 gives 4,320,000 and is scaled. If
        // the bounds decode fails, both sides are -1, the product is 3, and the plain route runs.
        if (width * height * scale3 < maxSizeWithRGB) {//原图bitmap占用资源小,按普通方式保存
        	saveImageFile(fromFileName, fileData, size);
        }else{
        	String strData = bytesToIntString(fileData);
            File fromF = new File(fromFileName);
            if (fromF.exists()) {
            	scaleAndSaveImage(fromFileName, strData, size);
            }
        }
    }
    
    public static void scaleAndSaveImage(final String fromFileName, String toFileName, int size){
    	Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fromFileName, options);
        // Bounds-only mode is switched off here so the second decode below returns pixels.
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        
        // Scale is the long side divided by 1000, truncated, plus one, so 2500x1500 gives 3.
        // Images up to 1000 on the long side get 2.
        // The decoder rounds inSampleSize down to a power of two, so 3 decodes at half size.
        int scale = 1;
        if (w > h && w > 1000F) {
        	scale = (int) (options.outWidth / 1000F);
        } else if (w <= h && h > 1000F) {
        	scale = (int) (options.outHeight / 1000F);
        } 
        
        scale++;
        DebugLog.debug("压缩比例="+scale);
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inPurgeable and inInputShareable are ignored from Android 5.0 on.
        options.inPurgeable = true;
        options.inInputShareable = true;

        bitmap = BitmapFactory.decodeFile(fromFileName, options);
        compressBitmapToFile(bitmap, fromFileName, toFileName, size);
    }
    
    /**
     * 有越过某个阈值后直接压到最低的情况，这里采用的是反复压缩以减少图像的失真
     *
     * @param bitmap
     * @param imagePath
     * @param toFileName
     * @param size
     */
    private static void compressBitmapToFile(Bitmap bitmap, String imagePath, String toFileName, int size) {
        // Same output name scheme as saveStreamAsPng, so both routes write the same file for equal
        // bytes and size.
        String tempPath = getDataTempPath() + toFileName + "_" + size;
        // 压缩后的大小上限, 单位KB
        int mCompressSize = 6 * 1024;
        try {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.PNG, options, stream);

            // The limit is 6 MiB (6 * 1024 * 1024 bytes). A PNG over it is re-encoded as JPEG, whose
            // quality steps 90, 80, ... 0, so at most 11 compressions run. The last result is written
            // even if it is still over the limit.
            while (stream.toByteArray().length > mCompressSize * 1024) {
                // reset empties the buffer so each pass measures only the latest encoding.
                stream.reset();
                options -= 10;
                if (options < 0) {
                    options = 0;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
                if (options == 0) {
                    break;
                }
            }

            // The file holds PNG or JPEG bytes, depending on whether the loop ran, under a name
            // with no extension either way.
            BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(tempPath));
            bout.write(stream.toByteArray());
            bout.flush();
            bout.close();

        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }

    }


    /**
     * 判断数字是否是奇数
     * 
     * @param i
     * @return 是奇数则返回true,否则返回false
     */
    public static boolean isOdd(int i) {
        // Java's % keeps the dividend's sign, so -3 % 2 is -1 and negative odd numbers are still
        // reported odd.
        return (i % 2) != 0;
    }
    
}
