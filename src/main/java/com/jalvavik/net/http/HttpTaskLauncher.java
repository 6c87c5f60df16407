package com.jalvavik.net.http;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * 封装http请求
 */
public interface HttpTaskLauncher {
    /**
     * @param urlParam
     *            url中的参数
     * @param headerParams
     *            请求头中的参数
     */
    void execute(StringCallback stringCallback, String url, SSLSocketFactory sslSocketFactory, HttpTypes.HttpMethod method, List<QueryParam> urlParam,
                    List<QueryParam> formParams, List<QueryParam> headerParams, int responseCode);
}
