/*
 * Holds one download job: the source URL, the full local path to write to, and whether an existing
 * file there may be replaced. Every constructor except the empty one funnels into the
 * three-argument one, and overwrite defaults to false unless it is given.
 */
package com.jalvavik.net.http;

import java.io.File;

public class FileTarget {
    private String url;
    private String filePath;
    private boolean overwrite;

    public FileTarget() {
    }

    /**
     * Joins directory and name with the platform separator without checking for one already
     * present, so "/sdcard/" plus "a.apk" gives "/sdcard//a.apk".
     */
    public FileTarget(String url, String dirPath, String fileName) {
        this(url, dirPath + File.separator + fileName, false);
    }

    /**
     * @param overwrite
     *            当文件存在时是否覆盖
     */
    public FileTarget(String url, String dirPath, String fileName, boolean overwrite) {
        this(url, dirPath + File.separator + fileName, overwrite);
    }

    public FileTarget(String url, String filePath) {
        this(url, filePath, false);
    }

    /**
     * @param overwrite
     *            当文件存在时是否覆盖
     */
    public FileTarget(String url, String filePath, boolean overwrite) {
        this.url = url;
        this.filePath = filePath;
        this.overwrite = overwrite;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
