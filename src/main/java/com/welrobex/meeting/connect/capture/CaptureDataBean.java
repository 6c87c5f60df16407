/*
 * Holds one captured frame's bytes, sizes, formats and metadata, and runs four separate static
 * pools of these beans. Each obtainFromPoolN first reuses a recycled bean from its list and
 * otherwise creates one while that pool's count is below its cap (3 for pool 1, 2 for the others).
 * When the cap is reached or pooling is off, it returns null. A reused bean keeps the field values
 * from its previous use, because obtain clears nothing. The counts track beans created, not beans
 * waiting in the lists, so only recycling or the decrement methods free up room.
 */
package com.welrobex.meeting.connect.capture;

import com.welrobex.meeting.entity.LiveBean;
import com.jalvavik.display.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class CaptureDataBean {
    private byte[] data;
    private int width;
    private int height;
    private int scaledWidth;
    private int scaledHeight;
    private int orientation;
    private int previewFormat;
    private int colorFormat;
    private int mode;
    private boolean frontCameraReverse;
    private boolean ready;
    private byte[] payload;
    private long timestampMillis;
    private String label;
    private LiveBean liveInfo;
    /**
     * Pools 2, 3 and 4 allow two beans each, and pool 1 allows three.
     */
    private static final int MAX_POOL3 = 2;
    private static List<CaptureDataBean> pool3 = new LinkedList<>();
    /**
     * Counts beans this pool has created and not yet written off, whether they are in the list or
     * held by a caller.
     */
    private static int pool3Count = 0;
    private static final int MAX_POOL1 = 3;
    private static List<CaptureDataBean> pool1 = new LinkedList<>();
    private static int pool1Count = 0;
    /**
     * Off by default and after resetPools; while off, every obtain returns null and every recycle
     * is ignored.
     */
    private static boolean poolEnabled = false;
    private static List<CaptureDataBean> pool2 = new LinkedList<>();
    private static final int MAX_POOL2 = 2;
    private static int pool2Count = 0;
    private static List<CaptureDataBean> pool4 = new LinkedList<>();
    private static final int MAX_POOL4 = 2;
    private static int pool4Count = 0;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public void setScaledWidth(int scaledWidth) {
        this.scaledWidth = scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public void setScaledHeight(int scaledHeight) {
        this.scaledHeight = scaledHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public void setPreviewFormat(int previewFormat) {
        this.previewFormat = previewFormat;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isFrontCameraReverse() {
        return frontCameraReverse;
    }

    public void setFrontCameraReverse(boolean frontCameraReverse) {
        this.frontCameraReverse = frontCameraReverse;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public LiveBean getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveBean liveInfo) {
        this.liveInfo = liveInfo;
    }

    public static void setPoolEnabled(boolean poolEnabled) {
        CaptureDataBean.poolEnabled = poolEnabled;
    }

    /**
     * Example: with pool1 empty and pool1Count already 3, this logs the cap message and returns
     * null.
     */
    public static CaptureDataBean obtainFromPool1() {
        CaptureDataBean bean = null;
        if (poolEnabled) {
            if (pool1.size() > 0) {
                // Removes from the head, so the oldest recycled bean is handed out first.
                bean = pool1.remove(0);
            }
            if (bean == null) {
                // Starting from empty, the first three calls create beans and raise the count to
                // 1, 2 and 3. A fourth call returns null unless a bean has been recycled in the
                // meantime.
                if (pool1Count < MAX_POOL1) {
                    bean = new CaptureDataBean();
                    ++pool1Count;
                    LogUtils.logPrefixIcd("创建一个CaptureDataBean对象");
                } else {
                    LogUtils.logPrefixIcd("CaptureDataBean 超过缓存最大数量");
                }
            }
        }
        return bean;
    }

    public static CaptureDataBean obtainFromPool2() {
        CaptureDataBean bean = null;
        if (poolEnabled) {
            if (pool2.size() > 0) {
                bean = pool2.remove(0);
            }
            if (bean == null) {
                if (pool2Count < MAX_POOL2) {
                    bean = new CaptureDataBean();
                    ++pool2Count;
                    LogUtils.logPrefixIcd("创建一个CaptureDataBean对象");
                } else {
                    LogUtils.logPrefixIcd("CaptureDataBean 超过缓存最大数量");
                }
            }
        }
        return bean;
    }

    public static CaptureDataBean obtainFromPool3() {
        CaptureDataBean bean = null;
        if (poolEnabled) {
            if (pool3.size() > 0) {
                bean = pool3.remove(0);
            }
            if (bean == null) {
                if (pool3Count < MAX_POOL3) {
                    bean = new CaptureDataBean();
                    ++pool3Count;
                    LogUtils.logPrefixIcd("创建一个CaptureDataBean对象");
                } else {
                    LogUtils.logPrefixIcd("CaptureDataBean 超过缓存最大数量");
                }
            }
        }
        return bean;
    }

    public static CaptureDataBean obtainFromPool4() {
        CaptureDataBean bean = null;
        if (poolEnabled) {
            if (pool4.size() > 0) {
                bean = pool4.remove(0);
            }
            if (bean == null) {
                if (pool4Count < MAX_POOL4) {
                    bean = new CaptureDataBean();
                    ++pool4Count;
                    LogUtils.logPrefixIcd("创建一个CaptureDataBean对象");
                } else {
                    LogUtils.logPrefixIcd("CaptureDataBean 超过缓存最大数量");
                }
            }
        }
        return bean;
    }

    public static void recycleToPool1(CaptureDataBean bean) {
        if (poolEnabled) {
            // There is no cap or duplicate check. A bean recycled twice sits in the list twice and
            // can be handed to two callers.
            pool1.add(bean);
        }
    }

    public static void recycleToPool2(CaptureDataBean bean) {
        if (poolEnabled) {
            // A bean recycled here does not change pool2Count, which no method except resetPools
            // can lower.
            pool2.add(bean);
        }
    }

    public static void recycleToPool3(CaptureDataBean bean) {
        if (poolEnabled) {
            pool3.add(bean);
        }
    }

    public static void recycleToPool4(CaptureDataBean bean) {
        if (poolEnabled) {
            pool4.add(bean);
        }
    }

    public static void decrementPool1Count() {
        // Lets a new bean be created in place of one that will not be returned. The count stops at
        // zero, so extra calls have no effect.
        if (pool1Count > 0) {
            --pool1Count;
        }
    }

    public static void decrementPool4Count() {
        if (pool4Count > 0) {
            --pool4Count;
        }
    }

    /**
     * Beans still held by callers are forgotten. Pooling must be turned back on before any obtain
     * returns a bean.
     */
    public static void resetPools() {
        pool1Count = 0;
        pool1.clear();
        pool2Count = 0;
        pool2.clear();
        pool3Count = 0;
        pool3.clear();
        pool4Count = 0;
        pool4.clear();
        poolEnabled = false;
    }
}
