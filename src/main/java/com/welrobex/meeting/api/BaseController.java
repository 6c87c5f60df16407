/*
 * Keeps listener lists keyed by event code, plus a catch-all list under -1, and fans each
 * dispatched event out first to the catch-all listeners and then to those registered for that
 * code. Registration, removal and dispatch all synchronize on the listener map, so they never
 * interleave. Subclasses call dispatchCallback to announce changes, and use the toast and context
 * helpers, which look up the top activity and app context through AppManager.
 */
package com.welrobex.meeting.api;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.manager.AppManager;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseController {

    /**
     * Listeners stored under this key receive every dispatched event, whatever its code.
     */
    private static final int ALL_EVENTS = -1;
    /**
     * Lists are created on the first add for a code and stay in the map after their last listener
     * is removed.
     */
    private Map<Integer, List<MessageListener>> listeners = new HashMap<Integer, List<MessageListener>>();
    /**
     * Refilled from the relevant list on every notify call, so listeners are called from a copy
     * and not from the live list.
     */
    private List<MessageListener> snapshot = new CopyOnWriteArrayList<MessageListener>();

    public Map<Integer, List<MessageListener>> getListeners() {
        return listeners;
    }

    public void setListeners(Map<Integer, List<MessageListener>> listeners) {
        // The given map replaces the current one, so registrations come from it from now on.
        this.listeners = listeners;
    }

    public void addListener(MessageListener listener) {
        addListener(ALL_EVENTS, listener);
    }

    /**
     * The contains check keeps one entry per listener per key, but a listener added both here and
     * through addListener(listener) is called twice for that code.
     */
    public void addListener(Integer event, MessageListener listener) {
        synchronized (listeners) {
            List<MessageListener> members = listeners.get(event);
            if (members == null) {
                members = new ArrayList<MessageListener>();
                listeners.put(event, members);
            }
            if (!members.contains(listener)) {
                members.add(listener);
            }
        }
    }

    /**
     * Removes only the catch-all registration; entries under specific codes stay.
     */
    public void removeListener(MessageListener listener) {
        removeListener(ALL_EVENTS, listener);
    }

    public void removeListener(Integer event, MessageListener listener) {
        synchronized (listeners) {
            List<MessageListener> members = listeners.get(event);
            if (members != null) {
                members.remove(listener);
            }
        }
    }

    /**
     * Example: dispatchCallback(1002) reaches catch-all listeners and then those added under 1002,
     * with a null Message and all four args 0.
     */
    public void dispatchCallback(int actionFlag) {
        LogUtils.info("MyHandlecallBack:" + actionFlag);
        dispatch(null, actionFlag, 0, 0, 0, 0);
    }

    /**
     * The map lock is held while listeners run; Java monitors are reentrant, so a listener may add
     * or remove on the same thread, while other threads wait until dispatch ends.
     */
    protected void dispatch(Message msg, int what, int arg1, int arg2, int arg3, int arg4) {
        synchronized (listeners) {
            List<MessageListener> members = listeners.get(ALL_EVENTS);
            notifyListeners(members, msg, what, arg1, arg2, arg3, arg4);

            members = listeners.get(what);
            notifyListeners(members, msg, what, arg1, arg2, arg3, arg4);
        }
    }

    private void notifyListeners(List<MessageListener> members, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {
        // Cleared even when members is null, so a code with no listeners calls nobody and leaves
        // no stale entries behind.
        snapshot.clear();
        if (members != null) {
            snapshot.addAll(members);
            for (MessageListener listener : snapshot) {
                // The success flag passed to listeners is always true.
                listener.onMessage(true, msg, what, arg1, arg2, arg3, arg4);
            }
        }
    }

    protected void showMessage(CharSequence message) {
        Activity topActivity = AppManager.getInstance().getTopActivity();
        // When the top activity is missing or not a KenBaseActivity, the message is dropped
        // silently.
        if (topActivity != null && topActivity instanceof KenBaseActivity) {
            ((KenBaseActivity) topActivity).showToast(message);
        }
    }

    protected void showMessageRes(int resId) {
        Activity topActivity = AppManager.getInstance().getTopActivity();
        if (topActivity != null && topActivity instanceof KenBaseActivity) {
            ((KenBaseActivity) topActivity).showToast(resId);
        }
    }

    protected Context getContext() {
        return AppManager.getInstance().getAppContext();
    }

    protected String getString(int resId) {
        return getContext().getResources().getString(resId);
    }
}
