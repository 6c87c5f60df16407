package com.jalvavik.cache;

import android.content.Context;
import android.os.Environment;

import com.alvanex.FileMd5Util;

import java.io.File;

/**
 * 应用缓存目录：外部存储可用时用应用的外部缓存目录，否则用内部缓存目录。
 * 取得存储权限后调用 resetCachePath(或 flush)重新选择目录。
 */
public class CacheManager {
    private static CacheManager instance;
    private final Context context;
    private String cacheDirectory;

    private CacheManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public synchronized void resetCachePath() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        cacheDirectory = dir.getPath();
    }

    public void flush() {
        resetCachePath();
    }

    public synchronized String getCacheDirectory() {
        if (cacheDirectory == null) {
            resetCachePath();
        }
        return cacheDirectory;
    }

    /** 缓存目录下名为 key 的文件路径 */
    public String getFilePathByKey(String key) {
        return getCacheDirectory() + File.separator + key;
    }

    /** 网络图片的本地缓存路径，文件名为 url 的 MD5 */
    public String getImagePath(String url) {
        return getFilePathByKey(FileMd5Util.getMd5(url));
    }
}
