/*
 * Keeps one lazily created LruCache of bitmaps, weighed in bytes and sized from the app's memory
 * class, and builds the keys that tie a source to a requested decode size.
 */
package com.jalvavik.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.welrobex.meeting.manager.AppManager;

/**
 * Bitmap缓存
 */
public class BitmapCache {

	private static BitmapCache instance;
	private LruCache<String, Bitmap> cache;  // Bitmap缓存
	
	/**
	 * 获取实例
	 */
	public static BitmapCache getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	/**
	 * 初始化实例
	 */
	private synchronized static void initInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
	}

	/**
	 * 构造方法
	 */
	private BitmapCache() {
		// The 10 MB figure applies only when there is no app context; otherwise the limit is one
		// eighth of the memory class, e.g. 64 MB gives 8 MB.
		int cacheSize = 1024 * 1024 * 10;  // 最大缓存空间10MB
		Context appContext = AppManager.getInstance().getAppContext();
		if (appContext != null) {
			ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			cacheSize = activityManager.getMemoryClass() * 1024 * 1024 / 8;  // 应用内存上限的1/8
		}
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override 
	        protected int sizeOf(String key, Bitmap bitmap) { 
	            return bitmapSize(key, bitmap); 
	        }
			
			protected int bitmapSize(String key, Bitmap bitmap) {
				// Row bytes times height makes the cache limit a byte budget, not an entry count.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 获取缓存
	 */
	public LruCache<String, Bitmap> getCache() {
		return cache;
	}

	/**
	 * 设置缓存
	 */
	public void setCache(LruCache<String, Bitmap> mCache) {
		this.cache = mCache;
	}
	
	
	// ---------------------- 方法 ----------------------
	/**
	 * 构建缓存Key
	 */
	public static String buildCacheKey(String url, int width, int height) {
		// A width of 0 or less returns the url and ignores height; ("a.jpg", 100, 200) gives
		// "a.jpg&w=100&h=200".
		if(width > 0){
			return url + "&w=" + width + "&h=" + height;
		}else{
			return url;
		}
	}
}
