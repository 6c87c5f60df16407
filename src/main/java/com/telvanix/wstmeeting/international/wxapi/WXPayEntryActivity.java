/*
 * Receives WeChat Open SDK callbacks, handing each launching or new intent to WeChatUtil with this
 * activity as the handler. Responses of type 5 are kept in static SessionManager fields, a flag
 * set and the response stored, for other code to pick up. Every response ends the activity, and
 * requests are ignored.
 */
package com.telvanix.wstmeeting.international.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.welrobex.meeting.l.WeChatUtil;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.display.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity  implements IWXAPIEventHandler
{
    private final static String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WeChatUtil.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent first so getIntent hands the new intent, not the original one, to the handler.
        setIntent(intent);
        WeChatUtil.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        LogUtils.info("onPayFinish, errCode = " + baseResp.errCode);
        // Any response type other than 5 closes the activity without recording anything.
        if (baseResp.getType() != 5)
        {
            finish();
        }
        else
        {
            // Both values are static, so a later type-5 response overwrites an earlier one that
            // has not yet been read.
            SessionManager.enabled = true;
            SessionManager.wxResponse = baseResp;
            finish();
        }
    }
}
