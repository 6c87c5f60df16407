package com.welrobex.meeting.payment;

import android.content.Context;

import com.jalvavik.base.ActivityNavigator;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrobex.meeting.R;

/**
 * Hands a prepaid order of the wallet page to WeChat; WeChat answers through WXPayEntryActivity.
 */
public class WxPayManager {
    private static WxPayManager instance;
    private final Context context;
    private final IWXAPI api;

    public static synchronized WxPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayManager(context.getApplicationContext());
        }
        return instance;
    }

    private WxPayManager(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.WX_APP_ID), true);
    }

    /** False when WeChat is not installed; the navigator, if any, then says so. */
    public boolean checkWxAvailable(ActivityNavigator navigator) {
        boolean installed = api.isWXAppInstalled();
        if (!installed && navigator != null) {
            navigator.showToast(R.string.no_wechat_tips);
        }
        return installed;
    }

    /** False when WeChat refuses the request, so no answer will come. */
    public boolean payWithParams(String prepayId, String nonceStr, String timestamp, String sign) {
        PayReq req = new PayReq();
        req.appId = context.getString(R.string.WX_APP_ID);
        req.partnerId = context.getString(R.string.WX_PARTNER_ID);
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.sign = sign;
        return api.sendReq(req);
    }
}
