/*
 * Loads file or url images into ImageViews or callbacks through the memory cache held by
 * BitmapCache and a three-thread pool. loadImage checks the cache under the sized file key and the
 * raw url. On a miss it falls to displayImage, which shows a cached or placeholder image, tags the
 * view and queues a DecodeBitmapTask. The task decodes off the main thread, stores the result
 * under the same keys loadImage looks up, and posts the view update or callback through a Handler.
 * loadBitmapAsync follows the same cache-then-decode path for callback-only loads.
 */
package com.jalvavik.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 */
public class ImageLoader {
    private static ImageLoader instance;
    /**
     * Handler() binds to the Looper of the thread that constructs the loader, so the first
     * getInstance call must come from the main thread for posted updates to run there; on a thread
     * without a Looper, construction throws.
     */
    private Handler mainHandler = new Handler();
    /**
     * The cache reference is read once here; a later BitmapCache.setCache does not reach this
     * loader.
     */
    private LruCache<String, Bitmap> memoryCache = BitmapCache.getInstance().getCache();
    /**
     * At most three decodes run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    public void putBitmap(String url, int width, int height, Bitmap bitmap) {
        String key = BitmapCache.buildCacheKey(url, width, height);
        putBitmap(key, bitmap);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            // Every accessor locks on the cache object itself, so all reads and writes share one
            // monitor.
            synchronized (memoryCache) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public void removeBitmap(String url, int width, int height) {
        String key = BitmapCache.buildCacheKey(url, width, height);
        removeBitmap(key);
    }

    public void removeBitmap(String key) {
        if (!TextUtils.isEmpty(key)) {
            synchronized (memoryCache) {
                memoryCache.remove(key);
            }
        }
    }
    
    public Bitmap getBitmap(String url, int width, int height) {
        String key = BitmapCache.buildCacheKey(url, width, height);
        return getBitmap(key);
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap;
        synchronized (memoryCache) {
            bitmap = memoryCache.get(key);
        }
        return bitmap;
    }

    public void displayImage(ImageView imageView, String filePath, int targetWidth, int targetHeight) {
        displayImage(imageView, filePath, null, 0, null, targetWidth, targetHeight, null);
    }

    /**
     * A memoryKey hit or the placeholder is shown at once, then the file or url is decoded off the
     * main thread.
     */
    public void displayImage(ImageView imageView, String filePath,
                             String url,int placeHolderId, String memoryKey, int targetWidth,
                             int targetHeight, ImageLoadCallback callback) {
        // 从缓存中读取图片
        Bitmap bitmap = null;
        // memoryKey is looked up as given, not passed through buildCacheKey.
        if (!TextUtils.isEmpty(memoryKey)){
            bitmap = getBitmap(memoryKey);
        }
        // 缓存中有则直接设置
        if (imageView != null) {
            if (bitmap != null) {
                LogUtils.info("设置内存缓存的等待图");
                imageView.setImageBitmap(bitmap);
            } else if (placeHolderId != 0) {
                // 设置占位图
                imageView.setImageResource(placeHolderId);
            }
        }
        // 判断文件是否存在
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        // A non-empty filePath decides alone: if the file is missing the url is not tried, so a
        // stale path with a valid url ends in the null callback below.
        if (file != null ? file.exists() : !TextUtils.isEmpty(url)) {
            Object tag = null;
            // 设置标记
            if (imageView != null) {
                // Each request tags the view with its own identity; the task compares it
                // again later to drop work for a view that was re-bound meanwhile.
                tag = BitmapCache.buildCacheKey(TextUtils.isEmpty(filePath) ? url : filePath, targetWidth, targetHeight);
                imageView.setTag(tag);
            }
            // The url becomes the task's nativeFilePath.
            executor.execute(new DecodeBitmapTask(imageView, tag, filePath,url, targetWidth, targetHeight, callback));
        } else {
            // A missing file, or no path and no url, is reported with a null bitmap and isHitCache
            // true, and no decode is queued.
            if (callback != null) {
                callback.onLoadComplete(imageView, null, filePath, true);
            }
        }
    }

    public void displayImage(ImageView imageView, String filePath,String url, int placeHolderId,
                             int targetWidth, int targetHeight, ImageLoadCallback callback) {
        // Goes through loadImage with no memoryKey, so the cache is checked before any placeholder
        // or decode.
        loadImage(imageView, filePath,url, placeHolderId, null, targetWidth, targetHeight, callback);
    }

    public void loadImage(ImageView imageView, String filePath,String url, int placeHolderId, String memoryKey,
                          int targetWidth, int targetHeight, ImageLoadCallback callback) {
        if (!TextUtils.isEmpty(filePath) || !TextUtils.isEmpty(url)) {
            // 加载图片
            Bitmap bitmap = getBitmap(filePath, targetWidth,targetHeight);
            Bitmap bitmap1 = null;
            if (bitmap==null && !TextUtils.isEmpty(url)){
                // The url is looked up raw, matching how DecodeBitmapTask stores a full-size url
                // decode.
                bitmap1 = getBitmap(url);
                bitmap = bitmap1;
            }

            if (bitmap != null) {
                if (callback != null) {
                    // A hit reports isHitCache true; without a callback the image is set on the
                    // view directly, so imageView must be non-null then.
                    callback.onLoadComplete(imageView, bitmap, filePath, true);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                displayImage(imageView, filePath,url, placeHolderId, memoryKey, targetWidth, targetHeight, callback);
            }
        } else {
            if (callback != null) {
                callback.onLoadComplete(imageView, null, filePath, true);
            }
        }
    }

    public void loadBitmapAsync(String filePath, int targetWidth, int targetHeight, @NonNull ImageLoadCallback callback) {
        // @NonNull is not enforced here, so a null callback is only logged and nothing is loaded.
        if (callback == null){
            LogUtils.info("没传回调接口");
        }else{
            // 加载图片
            Bitmap bitmap = getBitmap(filePath, targetWidth, targetHeight);
            if (bitmap != null) {
                if (callback != null) {
                    callback.onLoadComplete(null, bitmap, filePath, true);
                }
            } else {
                executor.execute(new LoadBitmapTask(filePath, targetWidth, targetHeight, callback));
            }
        }

    }


    public interface ImageLoadCallback {
        void onLoadComplete(ImageView imageView, Bitmap bitmap, String filePath, boolean isHitCache);
    }

    private class LoadBitmapTask implements Runnable {
        private String key;
        private Bitmap bitmap;
        private int reqWidth;
        private int reqHeight;
        private ImageLoadCallback callback;
        private boolean fromMemory;

        public LoadBitmapTask(String key, int reqWidth, int reqHeight, ImageLoadCallback callback) {
            this.key = key;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback==null){
                LogUtils.info("没传回调接口");
            }else{
                // 先从内存缓存中获取
                bitmap = getBitmap(key, reqWidth, reqHeight);
                // 没有则从磁盘中获取
                if (bitmap == null) {
                    // RGB_565 uses 2 bytes per pixel instead of 4 but drops alpha.
                    bitmap = BitmapUtils.decodeSampledFile(key, Bitmap.Config.RGB_565, reqWidth, reqHeight);
                } else {
                    fromMemory = true;
                }
                // 存入内存缓存
                if (bitmap != null) {
                    // A memory hit is put back too, which makes it the most recently used entry.
                    String newKey = BitmapCache.buildCacheKey(key, reqWidth, reqHeight);
                    putBitmap(newKey, bitmap);
                }

                // 在主线程回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap and fromMemory fields are read after the post; the view
                        // argument is always null for this task, and the key is the file path.
                        callback.onLoadComplete(null, bitmap, key, fromMemory);
                    }
                });
            }
        }
    }

    /**
     * 解析Bitmap线程任务
     */
    private class DecodeBitmapTask implements Runnable {
        private ImageView imageView;
        private Object tag;
        private String filePath;
        /**
         * Holds the url argument of displayImage, which is tried as a local path.
         */
        private String nativeFilePath;
        private int width;
        private int height;
        private Bitmap bitmap;
        private ImageLoadCallback callback;

        public DecodeBitmapTask(ImageView imageView, Object tag,String filePath, String nativeFilePath,
                                int width, int height, ImageLoadCallback callback) {
            this.imageView = imageView;
            this.tag = tag;
            this.filePath = filePath;
            this.nativeFilePath = nativeFilePath;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A view re-tagged before the task started gets no decode; the callback, if any,
            // receives null with isHitCache false.
            if (tag != null && imageView != null && !tag.equals(imageView.getTag())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoadComplete(imageView, null, filePath, false);
                        }
                    }
                });
                return;
            }
            if (!TextUtils.isEmpty(nativeFilePath)){
                try{
                    // The url is decoded as a file path at full size, with no sampling or EXIF
                    // rotation; a failed decode leaves bitmap null, and filePath is tried next.
                    bitmap = BitmapFactory.decodeFile(nativeFilePath);
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (bitmap!=null){
                // 存入内存缓存
                putBitmap( nativeFilePath, bitmap);
            }else if (!TextUtils.isEmpty(filePath)) {
                // 把解析bitmap放在子线程
                bitmap = BitmapUtils.decodeSampledFile(filePath, Bitmap.Config.RGB_565, width, height);
                // 存入内存缓存
                if (bitmap != null) {
                    // The bitmap is stored under the sized key, the key that loadImage's first
                    // lookup uses.
                    String newKey = BitmapCache.buildCacheKey(filePath, width, height);
                    putBitmap(newKey, bitmap);
                }
            }
            // 在主线程设置图片
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // A callback gets the result with no tag check, so it must itself handle a
                        // view that was re-bound during the decode.
                        callback.onLoadComplete(imageView, bitmap, filePath, false);
                    } else {
                        // The tag is compared again because the view may have been re-bound while
                        // decoding; a stale result is cached but not shown.
                        if (bitmap != null && tag != null && imageView != null && tag.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }
}
