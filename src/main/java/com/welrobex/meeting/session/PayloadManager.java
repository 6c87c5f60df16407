/*
 * Holds process-wide payload state in one lazily created instance: a ready flag, a selected id, a
 * pending id, string lists grouped by key and the current PayloadListBean. Setting the payload
 * logs it and notifies registered observers through an Observable whose notifyObservers marks
 * itself changed first, so each setPayload call reaches them, including the setPayload(null) made
 * by reset. Observers join and leave through addObserver and removeObserver; the constructor runs
 * reset before any observer can exist.
 */
package com.welrobex.meeting.session;

import com.welrobex.meeting.entity.PayloadListBean;
import com.jalvavik.display.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 载体管理类
 *
 */
public class PayloadManager {

    private boolean ready;

    /** 当前选中的载体ID */
    private String selectedId;

    private String pendingId;

    /** 按键分组的载体列表 */
    private Map<String, List<String>> listsByKey = new HashMap<String, List<String>>();

    /**
     * 载体列表
     *
     * @return
     */
    public List<String> getListByKey(String key) {
        // Returns the stored list itself, or null when nothing was put under this key.
        return listsByKey.get(key);
    }

    public void putList(String key, List<String> list) {
        // A second put under the same key replaces the earlier list.
        listsByKey.put(key, list);
    }

    /** 载体对象 */
    private PayloadListBean payload;


    /** 变更通知类 */
    private Observable payloadObservable = new Observable() {

        // java.util.Observable delivers nothing unless its changed flag is set, and setChanged is
        // protected, so it is set here; without it, the super call would skip every observer.
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };

    /** 单件 */
    private static volatile PayloadManager instance;

    /**
     * 同步创建单件类
     */
    private static synchronized void createInstance() {
        // Checked again under the class lock, so two threads that both saw null in getInstance
        // still end up with one instance.
        if (instance == null) {
            instance = new PayloadManager();
        }
    }

    /**
     * 返回单件实例
     */
    public static PayloadManager getInstance() {
        // The unlocked check avoids taking the lock once the volatile field holds the instance.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private PayloadManager() {
        // Runs before any observer can register, so the notification from setPayload(null) reaches
        // no one here.
        reset();
    }

    /**
     * 复位各项参数
     */
    public void reset() {
        ready = false;
        selectedId = null;
        listsByKey.clear();
        pendingId = null;
        // Goes through setPayload rather than assigning the field, so observers hear that the
        // payload was cleared.
        setPayload(null);
    }

    /**
     * 是否就绪
     *
     * @return
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 设定是否就绪
     *
     * @param ready
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }


    // ========================================================================
    // 当前选择的载体

    /**
     * 得到当前选中的载体ID
     *
     * @return
     */
    public String getSelectedId() {
        return selectedId;
    }

    /**
     * 设定当前选中的载体ID
     *
     * @param selectedId
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }


    // ========================================================================
    // 待处理的载体

    /**
     * 待处理的载体id
     *
     * @return
     */
    public String getPendingId() {
        return pendingId;
    }

    /**
     * 设定待处理的载体id
     *
     * @param pendingId
     */
    public void setPendingId(String pendingId) {
        this.pendingId = pendingId;
    }



    // ========================================================================
    // 载体对象

    /**
     * 载体对象
     *
     * @return
     */
    public PayloadListBean getPayload() {
        return payload;
    }

    /**
     * 设定载体对象
     *
     * @param payload
     */
    public void setPayload(PayloadListBean payload) {
        LogUtils.info("setPayloadListBean:" + payload);
        this.payload = payload;
        // Observers are called on the calling thread after the field is assigned, so a getPayload
        // call inside an observer already sees the new value.
        payloadObservable.notifyObservers();
    }


    // ========================================================================
    // 观察者控制

    /**
     * 增加观察者
     *
     * @param observer
     */
    public void addObserver(Observer observer) {
        payloadObservable.addObserver(observer);
    }

    /**
     * 删除观察者
     *
     * @param observer
     */
    public void removeObserver(Observer observer) {
        payloadObservable.deleteObserver(observer);
    }
}
