/*
 * Shows remote images in ImageViews by trying, in order, bitmapLoader's bitmap for the cache path,
 * the file at that path, and a sequential download queue. loadImage appends a LoadTask to pending
 * only when both local sources miss, then calls processNext. While loading is true, the head of
 * pending is the task in progress: loadNext reads its file or starts a download, and the download
 * listener's onDownloadFinished finishes that head task, removes it and moves on through
 * processNext. Each view is tagged with a cache key, so a view reused for another image is skipped
 * instead of overwritten.
 */
package com.jalvavik.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.image.BitmapCache;
import com.jalvavik.image.BitmapUtils;
import com.jalvavik.net.http.FileTarget;
import com.jalvavik.net.http.ResultCallback;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Passed to each FileDownloader created by download.
     */
    private final int timeoutMs = 15000;
    /**
     * Tasks waiting for a file load or download; while loading is true, its first element is the
     * task being worked on, and loadNext and onDownloadFinished both act on index 0.
     */
    private LinkedList<LoadTask> pending;
    /**
     * Set by loadNext when it takes the head task and cleared when that task is finished or
     * dropped, so a second loadNext cannot start while one is in flight.
     */
    private boolean loading = false;
    private ResultCallback listener = new ResultCallback() {

        @Override
        public void onComplete(int status, int contentLength, int totalReceived, String filePath) {
            // Status 1 finishes the head task as a success and -1 as a failure; any other status
            // is ignored, and the queue keeps waiting.
            switch (status) {
                case 1:
                    onDownloadFinished(true);
                    break;
                case -1:
                    onDownloadFinished(false);
                    break;
            }
        }
    };
    /**
     * A single thread, so downloads run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private com.jalvavik.image.ImageLoader bitmapLoader;
    private Context context;
    private static ImageLoader instance;

    private ImageLoader(Context context) {
        bitmapLoader = com.jalvavik.image.ImageLoader.getInstance();
        // Keeps the application context, so the singleton holds no reference to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        pending = new LinkedList<LoadTask>();
    }

    /**
     * Lazily created singleton. The first caller's application context is kept and later contexts
     * are ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void display(ImageView imageView, String url) {
        displayWithOptions(imageView, url, R.drawable.nullimage, false, null);
    }

    public void displayWithCallback(ImageView imageView, String url, LoadCallback callback) {
        displayWithOptions(imageView, url, R.drawable.nullimage, false, callback);
    }

    public void displayWithFade(ImageView imageView, String url, boolean fade) {
        displayWithOptions(imageView, url, R.drawable.nullimage, fade, null);
    }

    public void displayWithPlaceholder(ImageView imageView, String url, int placeholder) {
        displayWithOptions(imageView, url, placeholder, false, null);
    }

    public void displayWithOptions(ImageView imageView, String url, int placeholder,
                                   boolean fade, LoadCallback callback) {
        loadImage(imageView, url, placeholder, null, fade, 0, 0, callback);
    }

    public void displayWithSize(ImageView imageView, String url, String md5, int width, int height) {
        loadImage(imageView, url, R.drawable.nullimage, md5, false, width, height, null);
    }

    public void displayResized(ImageView imageView, String url, int maxWidth, int maxHeight, LoadCallback callback) {
        loadImage(imageView, url, R.drawable.nullimage, null, false, maxWidth, maxHeight, callback);
    }

    public void displayResizedWithPlaceholder(ImageView imageView, String url, int placeholder, int maxWidth, int maxHeight, LoadCallback callback) {
        loadImage(imageView, url, placeholder, null, false, maxWidth, maxHeight, callback);
    }


    public void loadImage(final ImageView imageView,
                          final String imageUrl,
                          int placeholder,
                          String md5,
                          final boolean fadeIn,
                          final int width,
                          final int height,
                          final LoadCallback callback) {
        // A null URL completes at once with a null bitmap and null size, and the view is left
        // untouched.
        if (imageUrl == null) {
            LogUtils.info("imageUrl为空");
            if (callback != null) {
                callback.onLoaded(imageView, null, null);
            }
            return;
        }
        String path = CacheManager.getInstance(context).getImagePath(imageUrl);
        // The view is tagged with a cache key built from path and size. Later callbacks compare
        // this tag with the view's current tag so a re-tagged view is not overwritten. The tag is
        // null when there is no view.
        final Object tag = imageView != null
                ? BitmapCache.buildCacheKey(path, width, height) : null;
        if (imageView != null) {
            imageView.setTag(tag);
        }
        // If this URL belongs to the head task already in progress, the view shows the placeholder
        // and the request waits behind it. processNext is not called here because the running task
        // advances the queue when it finishes.
        if (isPending(imageUrl)) {
            if (imageView != null) {
                imageView.setImageResource(placeholder);
            }
            pending.addLast(new LoadTask(tag, imageView, imageUrl, path, width, height, callback));
            return;
        }
        // On a hit, the view is set synchronously and fades only when fadeIn is true.
        Bitmap bitmap = bitmapLoader.getBitmap(path, width, height);
        if (bitmap != null) {
            if (imageView != null) {
                if (fadeIn) {
                    showBitmapWithFade(imageView, bitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
            deliverCallback(imageView, imageUrl, bitmap, callback);
        } else {
            // Not in memory: without a view queue a download, otherwise load from the local file first
            if (imageView == null) {
                pending.addLast(new LoadTask(tag, imageView, imageUrl, path, width, height, callback));
                processNext();
                return;
            }
            // Loads from the cached file. A bitmap found there fades in whenever the tag still
            // matches, whatever fadeIn says; a miss falls back to the download queue.
            bitmapLoader.loadImage(imageView, path, null, placeholder, md5, width, height,
                    new com.jalvavik.image.ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onLoadComplete(ImageView imageView,
                                                   Bitmap bitmap, String filePath, boolean fromCache) {
                            if (bitmap != null) {
                                if (tag != null && imageView != null && tag.equals(imageView.getTag())) {
                                    showBitmapWithFade(imageView, bitmap);
                                } else {
                                    if (imageView != null) {
                                        LogUtils.info("0:imageView.getTag() != tag, imageView.getTag():" + imageView.getTag() + ", tag:" + tag);
                                    }
                                }
                                deliverCallback(imageView, imageUrl, bitmap, callback);
                            } else {
                                pending.addLast(new LoadTask(tag, imageView, imageUrl, path, width, height, callback));
                                processNext();
                            }
                        }

                    });
        }

    }

    /**
     * Evicts the bitmap held for this URL and size and deletes the cached file, so the next load
     * of that URL must download it again.
     */
    public void preload(String imageUrl, int maxWidth, int maxHeight) {
        String path = CacheManager.getInstance(context).getImagePath(imageUrl);
        bitmapLoader.removeBitmap(path, maxWidth, maxHeight);
        FileUtil2.deleteFile(path);
    }

    /**
     * True only while a task is running and its URL equals imageUrl; tasks further back in the
     * queue do not count. A null imageUrl throws inside the try, which yields false.
     */
    public boolean isPending(String imageUrl) {
        try {
            if (loading && pending.size() > 0
                    && imageUrl.equals(pending.get(0).url)) {
                return true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }


    /**
     * Starts the head task unless one is already running: it reads the file at the task's path
     * and, on a miss, downloads the URL, leaving the rest to onDownloadFinished.
     */
    private void loadNext() {
        if (!loading) {
            loading = true;
        } else {
            return;
        }
        if (pending == null) {
            loading = false;
            return;
        }

        final LoadTask task = pending.get(0);
        if (task == null) {
            loading = false;
            if (pending.size() > 0) {
                pending.removeFirst();
            }
            processNext();
            return;
        }
        // A task whose view now carries a different tag is dropped without loading.
        if (task.tag != null && task.view != null && !task.tag.equals(task.view.getTag())) {
            pending.removeFirst();
            loading = false;
            processNext();
            return;
        }
        bitmapLoader.loadImage(task.view, task.path, null, 0, null, task.width, task.height, new com.jalvavik.image.ImageLoader.ImageLoadCallback() {

            @Override
            public void onLoadComplete(ImageView imageView, Bitmap bitmap, String filePath, boolean fromCache) {
                if (bitmap != null) {
                    if (task.tag != null && imageView != null && task.tag.equals(imageView.getTag())) {
                        showBitmapWithFade(imageView, bitmap);
                    } else {
                        if (imageView != null) {
                            LogUtils.info("1:imageView.getTag() != tag, imageView.getTag():" + imageView.getTag() + ", tag:" + task.tag);
                        }
                    }
                    deliverCallback(imageView, task.url, bitmap, task.callback);
                    // The head is removed only after delivery, and loading is cleared before
                    // processNext so the next loadNext call is not rejected.
                    pending.removeFirst();
                    loading = false;
                    processNext();
                } else {
                    // Leaves the task at the head with loading still true; the download listener
                    // finishes it.
                    download(task.url);
                }
            }
        });
    }

    /**
     * 下载网络图片，使用任务线程池进行管理
     */
    private void download(String url) {
        // Writes to the same cache path that loadImage and loadNext read from.
        String path = CacheManager.getInstance(context).getImagePath(url);
        FileTarget target = new FileTarget(url, path);
        executor.execute(new FileDownloader(target, timeoutMs, listener, false));
    }


    /**
     * 网络图片加载完成
     */
    private void onDownloadFinished(boolean success) {
        if (success) {
            // The head of pending is the task whose download just ended, because downloads are
            // only started for the head.
            final LoadTask task = pending.get(0);
            // A view re-tagged in the meantime drops the task; the early return keeps the
            // removeFirst below from running a second time.
            if (task.tag != null && task.view != null && !task.tag.equals(task.view.getTag())) {
                pending.removeFirst();
                loading = false;
                processNext();
                return;
            }
            // The task is captured for the callback, so the removeFirst below may run before this
            // callback without losing the task's data.
            bitmapLoader.loadImage(task.view, task.path, null, 0, null, task.width, task.height, new com.jalvavik.image.ImageLoader.ImageLoadCallback() {

                @Override
                public void onLoadComplete(ImageView imageView, Bitmap bitmap, String filePath, boolean fromCache) {
                    if (bitmap != null) {
                        if (task.tag != null && imageView != null && task.tag.equals(imageView.getTag())) {
                            showBitmapWithFade(imageView, bitmap);
                        } else {
                            if (imageView != null) {
                                LogUtils.info("2:imageView.getTag() != tag, imageView.getTag():" + imageView.getTag() + ", tag:" + task.tag);
                            }
                        }
                    } else {
                        LogUtils.info("downLoadEnd:Bitmap获取异常");
                    }
                    // Runs even when the bitmap is null; deliverCallback still reads the file size
                    // for the callback.
                    deliverCallback(imageView, task.url, bitmap, task.callback);
                }
            });
        } else {
            LogUtils.info("网络图片加载异常");
            LoadTask task = pending.get(0);
            // On a failed download, the callback gets a null bitmap and a null size.
            if (task != null && task.callback != null) {
                task.callback.onLoaded(task.view, null, null);
            }
        }
        pending.removeFirst();
        loading = false;
        processNext();
    }

    private void deliverCallback(ImageView imageView, String imageUrl, Bitmap bitmap, LoadCallback callback) {
        try {
            if (callback != null) {
                int dot = imageUrl.lastIndexOf(".");
                if (dot == -1) {
                    LogUtils.info("档案格式异常:" + imageUrl);
                } else {
                    String suffix = imageUrl.substring(dot);
                    String path = CacheManager.getInstance(context).getImagePath(imageUrl);
                    int[] size;
                    if (suffix.equalsIgnoreCase(".png")) {
                        size = BitmapUtils.getImageSize2(path);
                    } else {
                        size = BitmapUtils.getExifSize(path);
                    }
                    callback.onLoaded(imageView, bitmap, size);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("图片地址获取异常");
        }
    }

    private void showBitmapWithFade(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Fades from fully transparent to opaque over 300 ms after the bitmap is set.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        imageView.startAnimation(fadeIn);
    }

    /**
     * The only path into loadNext; an empty queue does nothing and leaves loading as it is.
     */
    private void processNext() {
        if (pending.size() > 0) {
            loadNext();
        }
    }

    /**
     * One queued request; tag is the cache key the view had when the request was made, or null
     * when there was no view.
     */
    private class LoadTask {

        Object tag;
        ImageView view;
        String url;
        String path;
        int width;
        int height;
        LoadCallback callback;

        public LoadTask(Object tag, ImageView view, String url, String path,
                        int width, int height, LoadCallback callback) {
            this.tag = tag;
            this.view = view;
            this.url = url;
            this.path = path;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }
    }

    /**
     * Called with a null bitmap and null size on failure; otherwise the size comes from
     * BitmapUtils reading the cached file.
     */
    public interface LoadCallback {
        void onLoaded(ImageView imageView, Bitmap bitmap, int[] size);
    }

}
