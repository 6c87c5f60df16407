package com.jalvavik.net.http;

import java.util.List;

/**
 * 请求类的接口
 */
public interface HttpRequester {
    /**
     * http请求
     * 
     * @param  urlParams
     *             url中的参数
     * @param  headers
     *             请求头中的参数
     * @param  params
     *             表单参数
     * @param  connectTimeout
     *             连接超时时间，单位ms
     * @param  readTimeout
     *             读取超时时间，单位ms
     * @param  statusCallback
     *             请求结果
     */
    void request(String url, List<QueryParam> urlParams, List<QueryParam> headers, List<QueryParam> params, int connectTimeout, int readTimeout,
                    StatusCallback statusCallback);

    /**
     * 取消
     */
    void cancel();
}
