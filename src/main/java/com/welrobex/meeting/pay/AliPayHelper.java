/*
 * Runs an Alipay payment on a new background thread and hands the result back through the shared
 * handler from HandlerManager. The handler is fetched on the calling thread, while PayTask.payV2
 * blocks the worker thread. The parsed AliPayResult is then posted to the handler, so the callback
 * runs on that handler's thread.
 */
package com.welrobex.meeting.pay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.welrobex.meeting.entity.AliPayResult;
import com.welrobex.meeting.manager.HandlerManager;

import java.util.Map;

/**
 * 对外提供的支付宝支付工具类
 */
public class AliPayHelper {
    /**
     * @param activity    调用View对象所在的Activity
     * @param payInfo     支付订单参数
     * @param callback    支付结果回调
     */
    public static void payAsync(final Activity activity, final String payInfo, final PayCallback callback) {
        Handler handler = HandlerManager.getInstance().getHandler();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                final AliPayResult payResult = new AliPayResult(result);

                // 通过Handler回调结果
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = payResult.getResultStatus();
                        // success is true only for status "9000". TextUtils.equals treats a null
                        // status as no match, and the full result is passed either way.
                        callback.onPayResult(TextUtils.equals(resultStatus, "9000"), payResult);
                    }
                });
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
