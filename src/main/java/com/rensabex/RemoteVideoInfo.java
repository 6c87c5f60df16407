/*
 * Records a remote video's width and height and whether a key frame has been received. It also
 * keeps a one-slot static cache: putToCache stores an instance, and getFromCache returns it once
 * and empties the slot, or builds a new default instance when the slot is empty. Equality looks
 * only at width and height.
 */
package com.rensabex;

/**
 * 远程视频分辨率信息结果；
 */
public class RemoteVideoInfo {

    /**
     * 视频宽度
     */
    private int mVideoWidth;
    /**
     * 视频高度
     */
    private int mVideoHeight;

    /**
     * 是否接收过关键帧
     */
    private boolean mRecvedIFrame;

    public RemoteVideoInfo() {

    }

    /**
     * The key-frame flag is left false here.
     */
    public RemoteVideoInfo(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public RemoteVideoInfo(int videoWidth, int videoHeight, boolean recvedIFrame) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mRecvedIFrame = recvedIFrame;
    }

    /**
     * Overwrites all three values, so an instance taken from the cache can be refilled in one
     * call.
     */
    public void setValue(int videoWidth, int videoHeight, boolean recvedIFrame) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mRecvedIFrame = recvedIFrame;
    }

    public int getmVideoHeight() {
        return mVideoHeight;
    }

    public void setmVideoHeight(int mVideoHeight) {
        this.mVideoHeight = mVideoHeight;
    }

    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public void setmVideoWidth(int mVideoWidth) {
        this.mVideoWidth = mVideoWidth;
    }

    public boolean ismRecvedIFrame() {
        return mRecvedIFrame;
    }

    public void setmRecvedIFrame(boolean mRecvedIFrame) {
        this.mRecvedIFrame = mRecvedIFrame;
    }

    @Override
    public boolean equals(Object o) {

        // Null or another type goes to Object.equals, which compares identity and so yields false
        // here.
        if (o == null || !(o instanceof RemoteVideoInfo) )
            return super.equals(o);

        // The key-frame flag is not compared, so 640x480 with a key frame equals 640x480 without
        // one.
        return ((RemoteVideoInfo)o).getmVideoWidth() == this.getmVideoWidth() && ((RemoteVideoInfo)o).getmVideoHeight() == this.getmVideoHeight();
    }

    @Override
    public String toString() {
        return "Width:" + mVideoWidth + ", Height:" + mVideoHeight;
    }

    /**
     * Holds at most one instance; a second putToCache replaces the first.
     */
    public static RemoteVideoInfo cacheRemoteVideoInfo;

    //取出缓存的对象并清空缓存，没有缓存时新建一个
    public static RemoteVideoInfo getFromCache() {
        RemoteVideoInfo result = null;
        if (cacheRemoteVideoInfo != null) {
            result = cacheRemoteVideoInfo;
            // The slot is cleared so that a later call does not return the same object.
            cacheRemoteVideoInfo = null;
        }
        if (result == null) {
            result = new RemoteVideoInfo();
        }
        return result;
    }

    public static void putToCache(RemoteVideoInfo info) {
        cacheRemoteVideoInfo = info;
    }
}
