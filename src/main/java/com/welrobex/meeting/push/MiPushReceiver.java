/*
 * Handles Xiaomi push callbacks. Pass-through and arrived-notification messages carry a JSON
 * content string, and each known key is copied into an IMJoinConfInfo only when present. Parsed
 * pass-through messages go straight to ImManager.handlePush, while arrived notifications are first
 * routed by message type and conference id. A registration result yields the token from its first
 * command argument and logs in with it through ImManager.loginByToken. Clicks and command results
 * are only logged.
 */
package com.welrobex.meeting.push;

import android.content.Context;

import com.control.conferenceMng.IMCommonMsgInfo;
import com.control.conferenceMng.IMJoinConfInfo;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.jalvavik.display.LogUtils;
import com.alvanex.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mUserId;
    private static final String TAG = "PushMng";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.info("onReceivePassThroughMessage is called. " + message.toString());

        String content = message.getContent();

        IMJoinConfInfo pushMsg = null;
        try {
            // Content that is not valid JSON throws here, before pushMsg is assigned, so nothing
            // is dispatched. An exception from a later getInt or getString, such as a non-numeric
            // SUID, keeps the fields set so far and the message is still dispatched.
            JSONObject json = new JSONObject(content);
            pushMsg = new IMJoinConfInfo();

            // An absent key leaves the matching field untouched rather than failing.
            if(json.has("HWMsgType")) {
                // The cast to short wraps out-of-range values: 70000 becomes 4464.
                pushMsg.wReceiveType = (short) json.getInt("HWMsgType");
            }
            if(json.has("SUID")) {
                pushMsg.dwSrcUID = json.getInt("SUID");
            }
            if(json.has("SIMID")) {
                pushMsg.wIMID = (short) json.getInt("SIMID");
            }
            if(json.has("SAppType")) {
                pushMsg.bAppType = (short) json.getInt("SAppType");
            }
            if(json.has("DUID")) {
                pushMsg.dwDstUID = json.getInt("DUID");
            }
            if(json.has("CID")) {
                pushMsg.wConfID = json.getInt("CID");
            }
            if(json.has("LgType")) {
                pushMsg.LgType = (short) json.getInt("LgType");
            }
            if(json.has("CPwd")) {
                pushMsg.szCPwd = json.getString("CPwd");
            }
            if(json.has("TSd")) {
                pushMsg.TSd = json.getString("TSd");
            }
            if(json.has("DUName")) {
                pushMsg.szDUName = json.getString("DUName");
            }
            if(json.has("DUDispName")) {
                pushMsg.szDUDispName = json.getString("DUDispName");
            }
            if(json.has("SUDispName")) {
                pushMsg.szSUDispName = json.getString("SUDispName");
            }
            if(json.has("CName")) {
                pushMsg.szCName = json.getString("CName");
            }
        } catch (Exception e) {
            Logger.error("jane doe Exception:" + e);
        }

        Logger.info("jane doe pushMsg:" + pushMsg);
        // pushMsg is null only when the content could not be parsed as a JSON object.
        if(pushMsg == null) {
            return;
        }

        ImManager.getInstance().handlePush(pushMsg, false);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.info("onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.info("onNotificationMessageArrived is called. " + message.toString());
        // The same key-by-key mapping as for pass-through messages, with the same partial-fill
        // behaviour on errors.
        String content = message.getContent();

        IMJoinConfInfo pushMsg = null;
        try {
            JSONObject json = new JSONObject(content);
            pushMsg = new IMJoinConfInfo();

            if(json.has("HWMsgType")) {
                pushMsg.wReceiveType = (short) json.getInt("HWMsgType");
            }
            if(json.has("SUID")) {
                pushMsg.dwSrcUID = json.getInt("SUID");
            }
            if(json.has("SIMID")) {
                pushMsg.wIMID = (short) json.getInt("SIMID");
            }
            if(json.has("SAppType")) {
                pushMsg.bAppType = (short) json.getInt("SAppType");
            }
            if(json.has("DUID")) {
                pushMsg.dwDstUID = json.getInt("DUID");
            }
            if(json.has("CID")) {
                pushMsg.wConfID = json.getInt("CID");
            }
            if(json.has("LgType")) {
                pushMsg.LgType = (short) json.getInt("LgType");
            }
            if(json.has("CPwd")) {
                pushMsg.szCPwd = json.getString("CPwd");
            }
            if(json.has("TSd")) {
                pushMsg.TSd = json.getString("TSd");
            }
            if(json.has("DUName")) {
                pushMsg.szDUName = json.getString("DUName");
            }
            if(json.has("DUDispName")) {
                pushMsg.szDUDispName = json.getString("DUDispName");
            }
            if(json.has("SUDispName")) {
                pushMsg.szSUDispName = json.getString("SUDispName");
            }
            if(json.has("CName")) {
                pushMsg.szCName = json.getString("CName");
            }
        } catch (Exception e) {
            Logger.error("jane doe Exception:" + e);
        }

        Logger.info("jane doe pushMsg:" + pushMsg);
        if(pushMsg == null) {
            return;
        }

        // Routing: type 8 with CID 109 finishes the invite keyed by the notification title. Type 8
        // with any other CID becomes a common message built from the title and description. Every
        // other type goes to handlePush, as pass-through messages do.
        if(pushMsg.wReceiveType == 8) {
            if(pushMsg.wConfID == 109) {
                ImManager.getInstance().finishInviteByConfId(message.getTitle());
            } else {
                sendCommonMessage(pushMsg, message.getTitle(), message.getDescription());
            }
        } else {
            ImManager.getInstance().handlePush(pushMsg, false);
        }
    }

    /**
     * Reuses IMJoinConfInfo fields for a common message: CID becomes the message id, and DUName is
     * parsed as an integer into dwResv.
     */
    private void sendCommonMessage(IMJoinConfInfo pushMsg, String szTitle, String szContent) {
        IMCommonMsgInfo commonMsgInfo = new IMCommonMsgInfo();
        commonMsgInfo.setSzTitle(szTitle);
        commonMsgInfo.setSzContent(szContent);
        commonMsgInfo.setbAppType(pushMsg.bAppType);
        commonMsgInfo.setDwDstUID(pushMsg.dwDstUID);
        commonMsgInfo.setDwMsgID(pushMsg.wConfID);
        try {
            // A null or non-numeric DUName, such as "abc", makes parseInt throw, and dwResv is
            // then left unset while the rest of the message is still sent.
            commonMsgInfo.setDwResv(Integer.parseInt(pushMsg.szDUName));
        } catch (Exception e) {
            // ignore
        }
        commonMsgInfo.setDwSrcUID(pushMsg.dwSrcUID);
        commonMsgInfo.setSzTSD(pushMsg.TSd);
        commonMsgInfo.setwIMID(pushMsg.wIMID);

        ImManager.getInstance().handleIMCommonMsg(commonMsgInfo);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.info("onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.info("onReceiveRegisterResult is called. " + message.toString());
        LogUtils.info("onReceiveRegisterResult command:" + message.getCommand());
        LogUtils.info("onReceiveRegisterResult message.getResultCode():" + message.getResultCode());
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is null when the argument list is null or empty, and it is passed to
        // loginByToken as it is.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        LogUtils.logPrefixIm("小米Token为:" + cmdArg1);

        // The login outcome is only logged here.
        ImManager.getInstance().loginByToken(cmdArg1, new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object errorMsg) {
                LogUtils.logPrefixIm("updateToken，success:" + success + ", code:" + errorCode);
            }
        });
    }
}
