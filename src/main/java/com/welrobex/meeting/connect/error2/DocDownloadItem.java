/*
 * Pairs a document with a page index and, on first request, builds the local path where that page
 * is downloaded and later read, using DocImageLoader.buildDownloadPath.
 */
package com.welrobex.meeting.connect.error2;

import com.rensabex.doc.entity.DocItem;

/**
 * 文档某一页的下载项，按需生成其本地保存路径
 */

public class DocDownloadItem {

    private DocItem docItem;
    private int index;
    /**
     * Null until getPath or ensurePath first builds it, then fixed for this item.
     */
    private String path;
    public DocDownloadItem(DocItem docItem, int index) {
        this.docItem = docItem;
        this.index = index;
    }

    public DocItem getDocItem() {
        return docItem;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Read from the document on each call rather than stored here.
     */
    public byte[] getFileId() {
        return this.docItem.getFileID();
    }

    public String getPath() {
        // The unsynchronized check is backed by the synchronized re-check in ensurePath, so
        // concurrent first calls still build the path once.
        if (path == null) {
            ensurePath();
        }
        return path;
    }

    /**
     * 构造下载路径
     */
    public synchronized void ensurePath() {
        if (this.path == null) {
            this.path = DocImageLoader.buildDownloadPath(this.docItem.getName(), this.docItem.getFileID(), this.index);
        }
    }

    @Override
    public String toString() {
        return "DocDownloadBean{" +
                "docItem=" + docItem +
                ", index=" + index +
                ", path='" + path + '\'' +
                '}';
    }
}
