/*
 * Handles two kinds of calls. Text messages go to Logger and are appended, with a timestamp, to a
 * log file chosen by tag. Integer state keys are pushed to every registered Observer through one
 * shared Observable, and that Observable marks itself changed on each notify so no key is dropped.
 */
package com.rensabex;

import com.alvanex.FileUtils;
import com.alvanex.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class CallJava {
    /**
     * Does nothing while Logger is disabled. Tag 1 writes to IM_JNI_LOG.txt and tag 2 to
     * TEST_LOG.txt; any other tag is logged but not saved.
     */
    public static void callJavaString(String msg, int tag) {
        if (Logger.isEnabled()) {
            Logger.log("jni==>------->" + msg + ", tag:" + tag);
            saveToSD(msg, tag);
        }
    }

    private static String path1 = null;
    private static String path2 = null;
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Holding the class lock here means file appends and the shared sdf formatter are used by one
     * caller at a time.
     */
    private static synchronized void saveToSD(String msg,int tag){
        String sdCardDir = getPath(tag);
        if(sdCardDir != null)
        FileUtils.writeText(sdf.format(new Date())+":"+msg + "\n", sdCardDir, true);
    }

    /**
     * Each tag's path is built and its directory ensured only on the first call for that tag; the
     * result is then cached in path1 or path2.
     */
    private static synchronized String getPath(int tag) {
        if(tag == 1){
            if (path1 == null) {
                String path = FileUtils.resolveExternalPath("Ken/log");
                FileUtils.ensureDirectory(path);
                path1 = path + File.separator + "IM_JNI_LOG.txt";
            }
            return path1;
        }else if(tag == 2){
            if (path2 == null) {
                String path = FileUtils.resolveExternalPath("Ken/log");
                FileUtils.ensureDirectory(path);
                path2 = path + File.separator + "TEST_LOG.txt";
            }
            return path2;
        }
        return null;
    }
    public static final int STATE_FREE_TRAFFIC_OPEN_SUCCESS = 0;
    public static final int STATE_FREE_TRAFFIC_OPEN_FAIL = 1;
    public static final int STATE_FREE_TRAFFIC_NOT_WHITE_LIST = 2;
    /**
     * Observable delivers only after setChanged, which is protected, so this subclass sets it on
     * every notify. As a result, repeated identical keys still reach observers.
     */
    private static Observable stateObservable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    // 该方法提供给jni调用
    public static void callJavaState(int key) {
        stateObservable.notifyObservers(key);
    }

    // 该方法供ui层注册
    public static void addStateObserver(Observer o) {
        stateObservable.addObserver(o);
    }

    public static void deleteStateObserver(Observer o) {
        stateObservable.deleteObserver(o);
    }
}
