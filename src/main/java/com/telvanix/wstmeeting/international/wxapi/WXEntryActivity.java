/*
 * Receives callbacks from the WeChat Open SDK: each incoming intent, whether it creates the
 * activity or reaches an existing one, is passed to WeChatUtil's handler with this activity as the
 * event handler. Requests and responses are only logged, then the activity finishes, so it never
 * stays on screen.
 */
package com.telvanix.wstmeeting.international.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welrobex.meeting.l.WeChatUtil;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.display.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WeChatUtil.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Calling setIntent first makes getIntent return the new intent rather than the one that
        // started the activity.
        setIntent(intent);
        WeChatUtil.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req)
    {
        LogUtils.log("onReq");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        LogUtils.log("onResp, baseResp.errCode" + baseResp.errCode);
        // Every errCode falls to the default branch, so success and failure both just close the
        // activity.
        switch (baseResp.errCode)
        {
            default:
                finish();
                break;

        }
    }
}
