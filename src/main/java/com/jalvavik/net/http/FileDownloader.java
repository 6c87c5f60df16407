package com.jalvavik.net.http;

import java.util.List;

/**
 * 网络文件下载
 */
public interface FileDownloader {
    /**
     * 下载
     */
    void download(FileTarget target, int responseCode, ResultCallback callback);

    /**
     * 批量下载
     * 
     * @param fileTargets
     *            下载事件集
     * @param threadCount
     *            线程数
     */
    void downloadAll(List<FileTarget> fileTargets, int threadCount, ResultCallback callback);

    /**
     * 取消
     */
    void cancel();
}
