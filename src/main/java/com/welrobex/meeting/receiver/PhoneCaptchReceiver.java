/*
 * Pulls a verification code out of an incoming SMS and hands it to a listener. The receiver is
 * built with a keyword the message must contain, a prefix that sits directly before the code, and
 * the code's length. onReceive decodes the broadcast PDUs, checks the first message body for the
 * keyword, and cuts out codeLength characters after the first occurrence of the prefix.
 */
package com.welrobex.meeting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class PhoneCaptchReceiver extends BroadcastReceiver {

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    //短信内容中验证码的固定前缀+验证码长度
    private String keyword;
    private String prefix;
    private int codeLength;
    private CaptchaListener listener;

    public PhoneCaptchReceiver(String keyword, String prefix, int codeLength, CaptchaListener listener) {
        this.keyword = keyword;
        this.prefix = prefix;
        this.codeLength = codeLength;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            //验证是否是短信广播
            if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");

                    // Every PDU is decoded, but only the body of messages[0] is examined below.
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    String bodyText = messages[0].getMessageBody();

                    if (bodyText ==null || !bodyText.contains(keyword)) {
                        return;
                    }

                    //截取出验证码
                    int startIndex = bodyText.indexOf(prefix);
                    if (startIndex > -1) {
                        // If the body ends before startIndex + prefix.length() + codeLength,
                        // substring throws and the catch below handles it.
                        String code = bodyText.substring(startIndex + prefix.length(), startIndex + prefix.length() + codeLength);
                        listener.onCaptchaReceived(code);
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public interface CaptchaListener {
        void onCaptchaReceived(String code);
    }
}
