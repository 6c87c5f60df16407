/*
 * Sends conference-list requests through a shared ConferenceRequester and keeps the returned
 * conferences in MeetingState. The requester is given callbackHandler at construction, so server
 * callbacks arrive as Messages whose bundle carries an event value and four int parameters. Those
 * values are logged and passed to the inherited dispatch. fetchConferenceList wraps the caller's
 * callback so the store is updated before the caller hears the result.
 */
package com.welrobex.meeting.api;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.connect.error.ConferenceRequester;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.jalvavik.display.LogUtils;

/**
 * 会议列表请求入口
 *
 */

public class ConferenceManager extends BaseController {
    private static volatile ConferenceManager instance;
    private ConferenceRequester requestClient;
    private MeetingState confInfoManager;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first creates the manager. That thread must have a looper, and dispatch runs on it.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bundle keys that are absent read as 0, so a message missing any parameter is still
            // dispatched, with zeros in those places.
            int value = msg.getData().getInt("event");
            int nParam1 = msg.getData().getInt("param1");
            int nParam2 = msg.getData().getInt("param2");
            int nParam3 = msg.getData().getInt("param3");
            int nParam4 = msg.getData().getInt("param4");
            LogUtils.logDebug(String.format("\u6536\u5230\u670d\u52a1\u5668\u56de\u8c03\uff1avalue:%d, param1:%d, param2:%d, param3:%d, param4:%d", value, nParam1, nParam2, nParam3, nParam4));
            dispatch(msg, value, nParam1, nParam2, nParam3, nParam4);
        }
    };

    /**
     * The synchronized second null check works with the volatile field so that concurrent first
     * calls to getInstance build only one manager.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new ConferenceManager();
        }
    }

    /**
     * 获取ConferenceManager实例
     *
     * @return 返回ConferenceManager实例
     */
    public static ConferenceManager getInstance() {
        if (instance == null) {
            initInstance();
        }

        return instance;
    }

    private ConferenceManager() {
        // The requester receives this instance's handler. This works because field initialisers,
        // including callbackHandler, run before the constructor body.
        requestClient = ConferenceRequester.getInstance(callbackHandler);
        confInfoManager = MeetingState.getInstance();
    }

    private boolean trySend(RequestTask request, ResultCallback callback) {
        boolean hasSameRequest = requestClient.hasMatching(request);
        if (hasSameRequest) {
            callback.onResult(false, 163843, null);
        }

        return hasSameRequest;
    }

    private void notifyError(int errorCode) {
        showMessage(ErrorMessages.getErrorMessage(AppManager.getInstance().getAppContext(), errorCode));
    }

    /**
     * 向指定的服务器发出获取会议列表请求
     *
     * @param callback 回调函数
     */
    public RequestTask fetchConferenceList(String userLogin, String confManager, int askType, String addr, int emConfStat, ResultCallback<ConfListBean> callback) {
        String addr2 = null;
        // With a null or empty addr, both stored addresses are used. When the caller supplies an
        // address, addr2 stays null and only that address goes into the request.
        if (TextUtils.isEmpty(addr)) {
            addr = PrefsStore.getInstance().getString("Address1");
            addr2 = PrefsStore.getInstance().getString("Address2");
        }

        ResultCallback<ConfListBean> listener = new ResultCallback<ConfListBean>() {
            @Override
            public void onResult(boolean success, int errorCode, ConfListBean userData) {
                // Conferences are stored only on success with a non-null list, and the loaded flag
                // is then set to false. A failure leaves the previously stored list untouched.
                if (success) {
                    if (userData != null && userData.getConferenceInfos() != null) {
                        confInfoManager.setConferences(userData.getConferenceInfos());
                        confInfoManager.setConferencesLoaded(false);
                    }
                }

                // The caller is always told, after any store update, with the same success flag,
                // code and data.
                callback.deliver(success, errorCode, userData);
            }
        };

        // emConfStat is narrowed to short, so values outside -32768..32767 wrap; for example,
        // 65537 becomes 1.
        ConferenceRequester.ConfListRequest request = new ConferenceRequester.ConfListRequest(userLogin, confManager, askType, addr, addr2, (short) emConfStat, listener);
        requestClient.submit(request);
        // The submitted request is returned so the caller can keep a handle on it.
        return request;
    }
}
