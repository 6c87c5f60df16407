/*
 * Receives Huawei push callbacks. A new token is passed to ImManager.loginByToken. Pass-through
 * payloads are decoded as UTF-8 JSON, mapped into an IMJoinConfInfo and handed to
 * ImManager.handlePush. Notification-open and button-click events cancel the notification they
 * came from, and the push state is only logged.
 */
package com.welrobex.meeting.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.control.conferenceMng.IMJoinConfInfo;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.HuaweiPushBean;
import com.huawei.hms.support.api.push.PushReceiver;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.GsonFactory;

public class HuaweiPushRevicer extends PushReceiver {
    public final static String TAG = "PushMng";
    public static final String UPDATE_UI_ACTION = "action.updateUI";

    public HuaweiPushRevicer() {
        LogUtils.logPrefixIm("HuaweiPushRevicer()");
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged and takes no part in the login.
        String belongId = extras.getString("belongId");
        LogUtils.info("belongId为:" + belongId);

        LogUtils.logPrefixIm("华为Token为:" + token);

        // The login outcome is only logged; a failure leads to no retry here.
        ImManager.getInstance().loginByToken(token, new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object errorMsg) {
                LogUtils.logPrefixIm("updateToken，success:" + success + ", code:" + errorCode);
            }
        });
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // An UnsupportedEncodingException or any error from handlePush is caught by the outer
            // catch, and the method then returns false.
            String content = new String(msg, "UTF-8");
            LogUtils.info("收到PUSH透传消息,消息内容为:"+content);
            IMJoinConfInfo pushMsg = null;
            // If the JSON is malformed or selfTag is absent, the exception comes before pushMsg is
            // created, so it stays null and nothing is dispatched.
            try {
                HuaweiPushBean pushBean = GsonFactory.gson.fromJson(content,HuaweiPushBean.class);
                HuaweiPushBean.SelfTagBean selfTagBean = pushBean.getSelfTag();
                pushMsg = new IMJoinConfInfo();
                // The message type is narrowed to short, so values outside the short range wrap.
                pushMsg.wReceiveType = (short) selfTagBean.getHWMsgType();
                pushMsg.wConfID = selfTagBean.getCID();
                pushMsg.szDUName = selfTagBean.getDUName();
                pushMsg.szSUDispName = selfTagBean.getSUDispName();
                pushMsg.wIMID = selfTagBean.getSIMID();
                pushMsg.dwSrcUID = selfTagBean.getSUID();
                pushMsg.bAppType = selfTagBean.getSAppType();
                pushMsg.szCName = selfTagBean.getCName();
                pushMsg.TSd = selfTagBean.getTSd();
                pushMsg.szCPwd = selfTagBean.getCPwd();
                LogUtils.info(selfTagBean.toString());
            }catch (Exception e){
                // keep pushMsg as far as it was filled in
            }
            // True is returned only when parsing failed before the object was built. A dispatched
            // message, or an exception from handlePush, returns false.
            if(pushMsg == null) {
                return true;
            }

            ImManager.getInstance().handlePush(pushMsg, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        LogUtils.info("event为:"+event);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId defaults to 0, and 0 is skipped so no notification is
            // cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            LogUtils.info("收到通知栏消息点击事件,notifyId:"+notifyId);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        String pushMsg = extras.getString("pushMsg");
        // Passes the event on to the SDK's base handling after the local work.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.info("Push连接状态为:"+pushState);
    }

}
