/*
 * Wraps every request in an encrypted envelope before sending it. The real target URL and the body
 * parameters, serialized to JSON, are each encrypted. They are sent with the original method name
 * as POST form values to a fixed relay endpoint on the server host held in PrefsStore. Header and
 * route parameters pass through unchanged. Callers use the inherited API as usual, and only the
 * transport changes.
 */
package com.welrobex.meeting.connect.api;

import com.welrobex.meeting.PrefsStore;
import com.jalvavik.crypto.AesCipher;
import com.jalvavik.callback.HttpRequestManager;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.HttpUtil;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 沃音乐服务请求
 */

public class WoMusicRequest extends HttpRequestManager implements ApiConfig {
    /**
     * A single static cipher, keyed with ENCRYPTION_KEY, is shared by every instance.
     */
    private static final AesCipher encryptor = new AesCipher(ENCRYPTION_KEY);

    @Override
    public void enqueue(String url, HttpTypes.HttpMethod method, List<QueryParam> headerParams, List<QueryParam> routeParams, List<QueryParam> bodyParams, int timeout, final StringCallback callback) {
        List<QueryParam> valueList = new ArrayList<>();
        // Only the target URL and the body travel encrypted. The method name is added in plain
        // form below.
        String encodedUrl = encryptor.encryptString(url);
        valueList.add(new QueryParam(URL_PARAM, encodedUrl));
        String jsonString = HttpUtil.paramsToJson(bodyParams);
        String encodedParams = encryptor.encryptString(jsonString);
        valueList.add(new QueryParam(PARAM_NAME, encodedParams));
        switch (method) {
            case GET:
                valueList.add(new QueryParam(REQUEST_METHOD_PARAM, METHOD_GET));
                break;
            case POST:
                valueList.add(new QueryParam(REQUEST_METHOD_PARAM, METHOD_POST));
                break;
            case POST_JSON:
                valueList.add(new QueryParam(REQUEST_METHOD_PARAM, METHOD_POST_JSON));
                break;
            // Any other method sends nothing. The callback gets null right away and the request is
            // dropped.
            default:
                callback.onResult(null);
                return;
        }
        // The relay is always called with POST, whatever the wrapped method was. The host comes
        // from PrefsStore at call time, so a server change applies to the next request.
        super.enqueue(String.format(WO_MUSIC_URL_FORMAT, PrefsStore.getInstance().getServer()), HttpTypes.HttpMethod.POST, headerParams, routeParams, valueList, timeout, callback);
    }
}
