/*
 * Converts YUV 4:2:0 frames to RGB bytes and Android bitmaps, converts RGB back to YUV, and
 * shrinks JPEG files. yuvToBitmap maps an ImageFormat to a chroma layout. yuvToRgb888 then splits
 * the frame into planes and converts each pixel, and rgbToArgb packs the bytes into opaque ARGB
 * ints. rgbToYuv420p and rgbToNv21 read 4-byte pixels and take the chroma from the top-left pixel
 * of each 2x2 block.
 */
package com.jalvavik.image;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.text.TextUtils;

import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil;
import com.jalvavik.helper.FileUtil2;

public class ImageConverter {
	private static final int LAYOUT_PLANAR_UV      = 1;//pppp uu vv
	private static final int LAYOUT_PLANAR_VU      = 2;//pppp vv uu
	private static final int LAYOUT_SEMIPLANAR_UV  = 3;//pppp uv uv
	private static final int LAYOUT_SEMIPLANAR_VU  = 4;//pppp vu vu
	
	
	
	
    /**
     * Compresses only paths whose extension matches .jpg or .jpeg, ignoring case; any other path,
     * or a failed compression, returns filePath unchanged, so callers can use the result either
     * way.
     */
    public static String compressImageFile(String filePath,String toFilePath,int reqWidth,int reqHeight,int compressedQuality){
    	String extension = FileUtil.getFileExtension(filePath);
    	boolean result=false;
    	if(TextUtils.isEmpty(extension)||((!extension.equalsIgnoreCase(".jpg"))&&(!extension.equalsIgnoreCase(".jpeg")))){
    		return filePath;
    	}else{
    		result = compressBitmapToFile(filePath,toFilePath,reqWidth,reqHeight,compressedQuality);
    	}
    	return result?toFilePath:filePath;
    }
	
	public static boolean compressBitmapToFile(String filePath,String toFilePath,int reqWidth,int reqHeight,int compressedQuality){
		boolean result;
    	Bitmap bitmap = BitmapUtils.decodeSampledFile(filePath,null, reqWidth, reqHeight);
    	if(bitmap==null){
    		LogUtils.info("compressFileImage:bitmap == null");
    		result=false;
    	}else{
    		result=FileUtil2.saveBitmap(bitmap, toFilePath, compressedQuality);
    	}
    	return result;
    }
	
	//yuv420p is a planar format
	//yuv420sp is NV21  semi-planar format
	//nv12 is yuv420sp
	public static void yv12ToNv21(byte[] yv12,byte[] nv21,int width,int height){
		// Mismatched lengths only log an error and leave nv21 as it was.
		if(yv12.length!=nv21.length){
			LogUtils.logError("yv12.length != nv21.length");
		}else{
		    int ySize = width * height;  
		    int uvSize = ySize / 4;  
		    System.arraycopy(yv12, 0, nv21, 0, ySize);
		    for (int i = 0; i < uvSize; i++) {  
		    	// Puts the first chroma plane into the even slots after the luma and the second
		    	// into the odd slots; for a 4x4 frame, yv12[20] goes to nv21[17] and yv12[16] to
		    	// nv21[16].
		    	nv21[ySize + 2 * i + 1] = yv12[ySize +  i + uvSize]; 
		    	nv21[ySize + 2 * i] = yv12[ySize + i];
		    }  
		}
	}
	
	
	public static Bitmap yuvToBitmap(byte[] yuv,int format,int w,int h){
		int layout;
		switch(format){
		case ImageFormat.NV21:
			layout=LAYOUT_SEMIPLANAR_VU;
			break;

		case 842094169:  // YV12
			layout=LAYOUT_PLANAR_VU;
			break;
		default:
			return null;
		}
		byte[] rgbData=yuvToRgb888(yuv,w,h,layout);
		int[] cuch=rgbToArgb(rgbData);
		Bitmap bitmap =Bitmap.createBitmap(cuch,w,h,Bitmap.Config.RGB_565);
		return bitmap;
	}
	
	
	
	
	
	
	public static byte[] yuvToRgb888(byte[] yuv,int w,int h,int layout){
		// Reads w*h luma bytes followed by w*h/4 bytes per chroma plane, so yuv must hold at least
		// w*h*3/2 bytes.
		int y_len = w* h;  
		int uvLen=y_len/4;

		byte[] mYPlane=new byte[y_len];
		System.arraycopy(yuv, 0, mYPlane, 0, y_len);
		byte[] mUPlane=new byte[uvLen];
		byte[] mVPlane=new byte[uvLen];
		switch(layout){
			case LAYOUT_PLANAR_UV:	//pppp uu vv
				System.arraycopy(yuv, y_len, mUPlane, 0, uvLen);
				System.arraycopy(yuv, y_len+uvLen, mVPlane, 0, uvLen);
				break;
			case LAYOUT_PLANAR_VU:	//pppp vv uu
				System.arraycopy(yuv, y_len, mVPlane, 0, uvLen);
				System.arraycopy(yuv, y_len+uvLen, mUPlane, 0, uvLen);
				break;
			case LAYOUT_SEMIPLANAR_UV:	//pppp uv uv
				for (int i = 0; i < uvLen; i++) {  
					mUPlane[i] = yuv[y_len+2*i];
					mVPlane[i] = yuv[y_len+2*i+1];
				}
				break;
			case LAYOUT_SEMIPLANAR_VU:	//pppp vu vu
				for (int i = 0; i < uvLen; i++) {
					mVPlane[i] = yuv[y_len+2*i];
					mUPlane[i] = yuv[y_len+2*i+1];
				}
				break;
			default:
				return null;
		}
		byte yByte;
		byte uByte;
		byte vByte;
		byte[] rgbData =new byte[y_len*3];
		byte[] rgbBean;
		for (int j = 0; j < y_len; j++) {  
			yByte=mYPlane[j];
			// Each 2x2 block shares one chroma sample at (row/2)*(w/2)+column/2; with w 4, pixel 9
			// is at row 2, column 1 and reads chroma index 2.
			uByte=mUPlane[j/w/2*(w/2)+j%w/2];
			vByte=mVPlane[j/w/2*(w/2)+j%w/2];
			rgbBean=yuvPixelToRgb(yByte,uByte,vByte);	   
			rgbData[j*3]=rgbBean[0];
			rgbData[j*3+1]=rgbBean[1];
			rgbData[j*3+2]=rgbBean[2];
		}
		return rgbData;
	}
	

	private static byte[] yuvPixelToRgb(byte y,byte u,byte v){
		byte[] rgb = new byte[3];
		// Luma is offset by 16 and chroma centred by subtracting 128, so y 16 with u and v at 128
		// gives black.
		int y1=y&0xFF;
		int u1=(u&0xFF)-128;
		int v1=(v&0xFF)-128;
		rgb[0] = clampToByte(1.164 * (y1-16) + 1.596*v1); //red
		rgb[1] = clampToByte(1.164 * (y1-16) - 0.392*u1 - 0.812*v1); //green
		rgb[2] = clampToByte(1.164 * (y1-16) + 2.016*u1); //blue
		return rgb;
	}
	/**
	 * Clamps to 0..255 before the cast; values above 127 become negative bytes with the same low
	 * eight bits, which hexByteToInt reads back as 0..255.
	 */
	private static byte clampToByte(double d){
		byte b;
		d=d<0?0:d;
		d=d>255?255:d;
		b=(byte)d;
		return b;
	}
	
	
	public static int[] rgbToArgb(byte[] rgb){
		int[] color;
		int rgbSize=rgb.length;
		if(rgbSize==0){
			color=null;
		}else{
			// A length not divisible by 3 adds one extra pixel; 7 bytes give 3 pixels, two built
			// from bytes 0..5 and the last set to opaque black, with the leftover byte ignored.
			int lostData=rgbSize%3!=0?1:0;
			int pixelAmount=rgbSize/3+lostData;
			color=new int[pixelAmount];
			int colorAmount=color.length;
			int index=0;
			if(lostData==0){
				for(;index<colorAmount;index++){
					color[index]=0xff000000|(hexByteToInt(rgb[index*3])<<16)|(hexByteToInt(rgb[index*3+1])<<8)|hexByteToInt(rgb[index*3+2]);
				}
			}else{
				int lastIndex=colorAmount-1;
				for(;index<colorAmount-1;index++){
					color[index]=0xff000000|(hexByteToInt(rgb[index*3])<<16)|(hexByteToInt(rgb[index*3+1])<<8)|hexByteToInt(rgb[index*3+2]);
				}
				color[lastIndex]=0xff000000;
			}
		}
		return color;
	}
	public static int hexByteToInt(byte binByte){
		// Rebuilds the unsigned value from its two nibbles; byte -1 gives 15*16+15 = 255.
		byte high=(byte)((binByte>>4)&0x0f);
		byte low=(byte)(binByte&0x0f);
		int intValue=high*16+low;
		return intValue;
	}
	
	
	
	/**
	 * Reads the input 4 bytes per pixel, R, G, B first with the fourth skipped; dst needs w*h*3/2
	 * bytes: the Y plane, then separate U and V planes of w*h/4 each.
	 */
	public static void rgbToYuv420p(byte[] data,byte[] dst,  int w, int h) {
		int pixelAmount=w*h;
		int uIndex=pixelAmount;
		int vIndex=pixelAmount+pixelAmount/4;
		int y,u,v,k=0;
		int dataIdx=0;
		for(int i=0;i<h;i++){
			for(int j=0;j<w;j++){
				// rgb to yuv 
				int r=data[dataIdx] & 0xff;
				int g=data[dataIdx+1] & 0xff;
				int b=data[dataIdx+2] & 0xff;
				dataIdx+=4;
				// Addition binds tighter than the shift, so each sum gets +128 before >>8, which
				// rounds the fixed-point result.
				y = (66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
				u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128; // (-38 * R - 74 * G + 112 * B + 128) >> 8) + 128
				v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128; // (112 * R -94 * G - 18 * B + 128) >> 8) + 128
				dst[k++] = (byte) ( y < 0? 0 : (y > 255 ? 255 : y));
				// Only pixels on even rows and even columns write chroma, giving one U and one V
				// per 2x2 block.
				if((i % 2 == 0) && (j % 2 == 0)) {
					dst[uIndex++] =  (byte) ( u < 0? 0 : (u > 255 ? 255 : u));
					dst[vIndex++] =  (byte) (v < 0? 0 : (v > 255 ? 255 : v));
				}
			}
		}
	}
	
	public static void rgbToNv21(byte[] data,byte[] dst,  int w, int h) {
		int pixelAmount=w*h;
		int vIndex=pixelAmount;
		int y,u,v,k=0;
		int r,g,b;
		int dataIdx=0;
		byte uB,vB;
		for(int i=0;i<h;i++){
			for(int j=0;j<w;j++){
				// rgb to yuv 
				r=data[dataIdx] & 0xff;
				g=data[dataIdx+1] & 0xff;
				b=data[dataIdx+2] & 0xff;
				y = (66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
				y = y < 0? 0 : (y > 255 ? 255 : y);
				dst[k++]=(byte)y; 
				if((i % 2 == 0) && (j % 2 == 0)) {
					u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128;  // (-38 * R - 74 * G + 112 * B + 128) >> 8) + 128
					v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128; // (112 * R -94 * G - 18 * B + 128) >> 8) + 128
					u = u < 0? 0 : (u > 255 ? 255 : u);
					v = v < 0? 0 : (v > 255 ? 255 : v);
					uB=(byte)u;
					vB=(byte)v;
					// Chroma follows the luma plane interleaved as V then U.
					dst[vIndex++] =vB;
					dst[vIndex++] =uB;		
				}
				dataIdx+=4;
			}
		}
	}	
	
}
