/*
 * Supplies page bitmaps for shared documents: pages whose file id passes ImageFileUtil.isAllZero
 * get a locally made white bitmap, others are read from their download path and, when that read
 * fails, fetched from the server and read again. Requests that miss the cache wait in a first-in,
 * first-out list and are served one at a time through the current field; every load or download
 * callback clears current and calls tryStart to begin the next. Downloads run as
 * ConnectionClient.DownloadDocTask on this class's own single-thread executor. Results go to a
 * BitmapLoadCallback with the document, the page index and a cached flag.
 */
package com.welrobex.meeting.connect.error2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.util.ImageFileUtil;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.image.ImageLoader;
import com.jalvavik.image.ImageLoader.ImageLoadCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从缓存或者服务器下载文档图片---service
 */
public class DocImageLoader {

    /**
     * Builds the cache dir, the name with '/' and '\' replaced by '_', then '_' and the page
     * number, then '_' and each file-id byte as signed decimal; e.g. name "a/b", page 3, id {1,-2}
     * gives <cache>/a_b_3_1-2. A null name is written as "null".
     */
    public static String buildDownloadPath(String fileName, byte[] mFileID, int nPageNum) {
        StringBuilder builder = new StringBuilder();
        String dir = CacheManager.getInstance(AppManager.getInstance().getAppContext())
                .getCacheDirectory();
        builder.append(dir).append(File.separator);
        String name = fileName == null ? null : fileName.replace('/', '_').replace('\\', '_');
        builder.append(name).append("_").append(nPageNum);
        if (mFileID != null) {
            builder.append("_");
            for (byte b : mFileID) {
                builder.append(b);
            }
        }
        return builder.toString();
    }

    private static DocImageLoader instance;

    /**
     * Requests that missed the cache, or came in while the same page was current, waiting in
     * arrival order.
     */
    private LinkedList<LoadRequest> pending = new LinkedList<>();
    /**
     * The request being served, or null when idle; callbacks that find it null only call tryStart.
     */
    private LoadRequest current;
    /**
     * Runs download tasks one at a time; null after release, which stops tryStart from starting
     * anything.
     */
    private ExecutorService executor;
    private ImageLoader imageLoader;

    private DocImageLoader() {
        executor = Executors.newFixedThreadPool(1);
        imageLoader = ImageLoader.getInstance();
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new DocImageLoader();
        }
    }

    public static DocImageLoader getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Clears the queue and the current request, stops the download thread and drops the singleton;
     * callbacks still in flight then find current null and report nothing.
     */
    public void release() {
        pending.clear();
        current = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        instance = null;
    }

    public void loadBitmap(DocItem docItem, int index, final int width, final int height, final BitmapLoadCallback callback) {
        LogUtils.logPrefixId("loadImage:index:" + index + "-" + docItem.toString());
        final DocDownloadItem downloadItem = new DocDownloadItem(docItem, index);
        // When this page is already the current request, it is queued directly instead of starting
        // a second read; pages are matched by their derived download paths.
        if (current == null || !TextUtils.equals(current.item.getPath(), downloadItem.getPath())) {
            if (ImageFileUtil.isAllZero(docItem.getFileID())) { //是否为白板图片
                Bitmap bitmap = imageLoader.getBitmap("whiteboardCacheKey");
                // The cached white bitmap is reused only while its recorded size, kept in
                // DocumentState's selected index and scroll offset, equals this page's picture
                // width and height; otherwise it is recycled and rebuilt.
                if (bitmap != null && (DocumentState.getInstance().getSelectedIndex() != docItem.getPicWidth()
                        || DocumentState.getInstance().getScrollOffset() != docItem.getPicHeight())) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                }
                if (bitmap == null) {
                    // An RGB_565 white canvas at the page's picture size; its size is recorded
                    // before it is cached under the fixed key.
                    bitmap = Bitmap.createBitmap(docItem.getPicWidth(), docItem.getPicHeight(), Bitmap.Config.RGB_565);
                    bitmap.eraseColor(Color.WHITE);
                    DocumentState.getInstance().setSelectedIndex(docItem.getPicWidth());
                    DocumentState.getInstance().setScrollOffset(docItem.getPicHeight());
                    imageLoader.putBitmap("whiteboardCacheKey", bitmap);
                }
                // The cached flag is true here whether the bitmap was reused or just built.
                callback.onLoaded(bitmap, downloadItem.getDocItem(), downloadItem.getIndex(), true);
            } else {
                //从磁盘读取缓存的图片，读取失败则排队从服务器下载
                imageLoader.loadBitmapAsync(downloadItem.getPath(), width, height, new ImageLoadCallback() {
                    @Override
                    public void onLoadComplete(ImageView v, Bitmap image, String path, boolean cached) {
                        if (image != null) {
                            callback.onLoaded(image, downloadItem.getDocItem(), downloadItem.getIndex(), cached);
                        } else {
                            enqueue(downloadItem, width, height, callback);
                        }
                    }
                });
            }
        } else {
            enqueue(downloadItem, width, height, callback);
        }
    }

    private void enqueue(final DocDownloadItem item, int width, int height, BitmapLoadCallback callback) {
        pending.add(new LoadRequest(item, width, height, callback));
        tryStart();
    }

    private void tryStart() {
        // Nothing starts after release because executor is then null.
        if (executor != null && pending.size() > 0) {
            startNext();
        }
    }

    private void startNext() {
        // Only one request is served at a time; while current is set, new entries wait until a
        // callback clears it.
        if (current == null && pending != null) {
            // tryStart has checked that the list is not empty, so removeFirst does not throw here.
            current = pending.removeFirst();
            if (current == null) {
                tryStart();
            } else {
                // This second read also finds a file that another request downloaded to the same
                // path since this one was queued.
                imageLoader.loadBitmapAsync(current.item.getPath(), current.width, current.height,
                        new ImageLoadCallback() {
                            @Override
                            public void onLoadComplete(ImageView v, Bitmap image, String path, boolean cached) {
                                // current is null here only if it was cleared, for example by
                                // release, while the read ran.
                                if (current == null) {
                                    tryStart();
                                } else {
                                    // A null image leads to a server download for the same item,
                                    // with current left set until that download ends.
                                    if (image != null) {
                                        current.callback.onLoaded(image, current.item.getDocItem(), current.item.getIndex(), cached);
                                        current = null;
                                        tryStart();
                                    } else {
                                        // 从服务器下载
                                        startDownload();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Every branch ends by clearing current and calling tryStart: on success the page is read from
     * its path again and handed over even if that read gives null, and on failure the callback
     * gets a null bitmap with cached false.
     */
    private void startDownload() {
        ConnectionClient.DownloadDocTask downloadTask = new ConnectionClient.DownloadDocTask(current.item, new ResultCallback<DocDownloadItem>() {
            @Override
            public void onResult(boolean st, int error, final DocDownloadItem data) {
                if (current == null) {
                    tryStart();
                } else if (st) {
                    imageLoader.loadBitmapAsync(current.item.getPath(), current.width,
                            current.height, new ImageLoadCallback() {
                                @Override
                                public void onLoadComplete(ImageView v, Bitmap image, String path, boolean cached) {
                                    if (current == null) {
                                        tryStart();
                                    } else {
                                        current.callback.onLoaded(image, current.item.getDocItem(), current.item.getIndex(), cached);
                                        current = null;
                                        tryStart();
                                    }
                                }
                            });
                } else {
                    current.callback.onLoaded(null, current.item.getDocItem(), current.item.getIndex(), false);
                    current = null;
                    tryStart();
                }
            }
        });
        // Executed directly rather than through ConnectionClient.enqueue, so that class's pending
        // list and timeout alarm do not apply; the task checks the manager itself.
        executor.execute(downloadTask);
    }

    /**
     * Holds what a queued request needs later: the item and its path, the target size passed to
     * ImageLoader, and where to deliver the result.
     */
    private class LoadRequest {
        DocDownloadItem item;
        int width;
        int height;
        BitmapLoadCallback callback;

        public LoadRequest(DocDownloadItem item, int width, int height,
                           BitmapLoadCallback callback) {
            this.item = item;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }
    }

    /**
     * bitmap may be null after a failed download; cached comes from ImageLoader or is true for
     * white pages.
     */
    public interface BitmapLoadCallback {
        void onLoaded(Bitmap bitmap, DocItem item, int index, boolean cached);
    }
}
