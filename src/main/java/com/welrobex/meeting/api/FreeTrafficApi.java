/*
 * Calls two HTTP GET endpoints of a free-traffic service, one for service nodes and one for the
 * user's usage detail, through one shared request client held by a lazily built singleton. Each
 * call sends the app key from string resources, plus the call number when one is given. It hands
 * the JSON reply to a callback. parseResult first reads the reply as a return-code bean, and only
 * on success does parseClass parse it again into the target bean. Any failure yields null for the
 * caller and, when showDialog is true, puts a message on screen.
 */
package com.welrobex.meeting.api;

import android.text.TextUtils;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.api.WoMusicRequest;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.NodesBean;
import com.welrobex.meeting.entity.PayloadListBean;
import com.welrobex.meeting.entity.WoRetuenCodeBean;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.GsonFactory;
import com.jalvavik.callback.Callback;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FreeTrafficApi extends BaseController {
    /**
     * Volatile, so a thread that reads a non-null value in getInstance also sees the fully built
     * object.
     */
    private static volatile FreeTrafficApi instance;

    private WoMusicRequest requestClient;
    /**
     * Re-checks under the class lock, so two threads that both see null in getInstance still
     * create only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new FreeTrafficApi();
        }
    }

    public static FreeTrafficApi getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private FreeTrafficApi() {
        requestClient = new WoMusicRequest();
    }

    /**
     * Same as parseResult(result, true), so failures are shown to the user.
     */
    private WoRetuenCodeBean parseResult(String result) {
        return parseResult(result, true);
    }

    /**
     * Always returns a bean: a null reply gets code -9000, an empty one -9001 and a reply Gson
     * cannot read -9002. This lets callers call isSuccess without a further null check in those
     * cases.
     */
    private WoRetuenCodeBean parseResult(String result, boolean showDialog) {
        WoRetuenCodeBean woRetuenCodeBean;
        if (result == null) {
            woRetuenCodeBean = new WoRetuenCodeBean(-9000);
        } else if (result.length() == 0) {
            woRetuenCodeBean = new WoRetuenCodeBean(-9001);
        } else {
            try {
                woRetuenCodeBean = GsonFactory.gson.fromJson(result, WoRetuenCodeBean.class);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                woRetuenCodeBean = new WoRetuenCodeBean(-9002);
            }
        }

        // The message comes from WebErrorMessages for the return code. If that lookup gives an
        // empty string, the text "error:<code> - <description>" is shown instead.
        if (showDialog && !woRetuenCodeBean.isSuccess()) {
            LogUtils.logPrefixIw("description:" + woRetuenCodeBean.getDescription());
            String errorMessage = WebErrorMessages.getErrorMessage(getContext(), woRetuenCodeBean.getReturnCode());
            showMessage(TextUtils.isEmpty(errorMessage) ? (CharSequence) ("error:" + woRetuenCodeBean.getReturnCode() + " - " + woRetuenCodeBean.getDescription()) : (CharSequence) errorMessage);
        }
        return woRetuenCodeBean;
    }

    private <T> T parseType(String result, Type type) {
        return parseType(result, type, true);
    }

    /**
     * Parses the same JSON twice: first as the return-code bean to check success, then as the
     * requested type. Returns null if the code is not a success or the second parse throws. Only
     * in the second case does it show the -9002 message, and only when showDialog is true.
     */
    private <T> T parseType(String result, Type type, boolean showDialog) {
        WoRetuenCodeBean woRetuenCodeBean = parseResult(result, showDialog);
        if (woRetuenCodeBean.isSuccess()) {
            try {
                return GsonFactory.gson.fromJson(result, type);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                if (showDialog) {
                    showMessage((CharSequence) WebErrorMessages.getErrorMessage(getContext(), -9002));
                }
            }
        }
        return null;
    }

    private <T> T parseClass(String result, Class<T> t) {
        return parseClass(result, t, true);
    }

    /**
     * Class-based twin of parseType, and the one both public queries use.
     */
    private <T> T parseClass(String result, Class<T> t, boolean showDialog) {
        WoRetuenCodeBean woRetuenCodeBean = parseResult(result, showDialog);
        if (woRetuenCodeBean.isSuccess()) {
            try {
                return GsonFactory.gson.fromJson(result, t);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                if (showDialog) {
                    showMessage((CharSequence) WebErrorMessages.getErrorMessage(getContext(), -9002));
                }
            }
        }
        return null;
    }


    /**
     * 3.6 查询免流API服务节点
     */
    public void queryServiceNodes(String callNumber, final Callback<NodesBean> nodeCallback) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String json) {
                LogUtils.logPrefixIw("3.6 查询免流API服务节点:" + json);
                // nodesBean is null when the reply is empty, unreadable or not a success, and the
                // callback still receives it, so implementers must handle null.
                NodesBean nodesBean = parseClass(json, NodesBean.class);
                nodeCallback.onResult(nodesBean);
            }
        };
        List<QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new QueryParam("appkey", getString(R.string.wo_app_key)));
        // The call number is optional: a null or empty value leaves the parameter out of the
        // query.
        if (!TextUtils.isEmpty(callNumber)) {
            queryParams.add(new QueryParam("callNumber", callNumber));
        }
        String url = "https://api.10155.com/freeTraffic/serviceNodes";
        requestClient.requestWithList(url, HttpTypes.HttpMethod.GET, queryParams, callback);
    }

    /**
     * 3.7 查询用户免流流量信息
     */
    public void queryDataUsage(String callNumber, final Callback<PayloadListBean> yeCallback) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String json) {
                LogUtils.logPrefixIw("3.7 查询用户免流流量信息:" + json);
                // As in queryServiceNodes, a failed reply reaches the callback as null after any
                // error message has been shown.
                PayloadListBean payloadListBean = parseClass(json, PayloadListBean.class);
                yeCallback.onResult(payloadListBean);
            }
        };
        List<QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new QueryParam("appkey", getString(R.string.wo_app_key)));
        if (!TextUtils.isEmpty(callNumber)) {
            queryParams.add(new QueryParam("callNumber", callNumber));
        }
        String url = "https://api.10155.com/freeTraffic/detail";
        requestClient.requestWithList(url, HttpTypes.HttpMethod.GET, queryParams, callback);
    }
}
