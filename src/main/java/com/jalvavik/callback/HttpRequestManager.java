/*
 * Funnels HTTP requests into a HttpTaskLauncher. Every convenience method builds a list of
 * QueryParam body parameters and calls enqueue, which forwards to enqueueSecure; that runs the
 * onPrepareParams hook and then hands everything to the dispatcher. The convenience methods always
 * pass null URL and multiple-parameter lists and a null socket factory, with a retry count of 0
 * unless requestWithRetry is used. The dispatcher is the only state and is fixed at construction;
 * every constructor except the injecting one creates a ThreadPoolRequestDispatcher.
 */
package com.jalvavik.callback;

import android.content.Context;

import com.jalvavik.net.http.HttpTaskLauncher;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class HttpRequestManager {

    /**
     * Receives every request; it is set once by a constructor and never replaced.
     */
    private HttpTaskLauncher dispatcher;

    public HttpRequestManager() {
        // Defaults to one worker thread and no context.
        this(HttpTypes.ClientType.DEFAULT, 1, null);
    }

    /**
     * Uses the supplied launcher as is, so the pool size clamp and client type choice do not
     * apply.
     */
    public HttpRequestManager(HttpTaskLauncher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public HttpRequestManager(HttpTypes.ClientType clientType, int poolSize) {
        this(clientType, poolSize, null);
    }

    public HttpRequestManager(HttpTypes.ClientType clientType, int poolSize, Context context) {
        // Clamps the pool size so the fixed thread pool gets at least one thread, e.g. 0 or -3
        // becomes 1.
        if (poolSize < 1) poolSize = 1;
        // Both branches create the same dispatcher type with the same pool size, so clientType
        // does not change which dispatcher is built.
        switch (clientType) {
            case HTTP_URL:
                dispatcher = new ThreadPoolRequestDispatcher(poolSize);
                break;

            default:
                dispatcher = new ThreadPoolRequestDispatcher(poolSize);
                break;
        }
    }

    public void post(String url, StringCallback callback) {
        this.enqueue(url, HttpTypes.HttpMethod.POST, null, null,
                new ArrayList<QueryParam>(), 0, callback);
    }

    public void request(String url, HttpTypes.HttpMethod method, StringCallback callback) {
        this.enqueue(url, method, null, null, new ArrayList<QueryParam>(), 0, callback);
    }

    public void postWithParam(String url, QueryParam queryParam, StringCallback callback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(queryParam);
        this.enqueue(url, HttpTypes.HttpMethod.POST, null, null, params, 0, callback);
    }

    public void requestWithParam(String url, HttpTypes.HttpMethod method, QueryParam queryParam, StringCallback callback) {
        // A null queryParam yields a null body list, unlike postWithParam, and that null reaches
        // onPrepareParams and the dispatcher.
        List<QueryParam> params = null;
        if (queryParam != null) {
            params = new ArrayList<>();
            params.add(queryParam);
        }
        this.enqueue(url, method, null, null, params, 0, callback);
    }

    public void postWithParams(String url, Map<String, String> requestParams, StringCallback callback) {
        this.requestWithRetry(url, HttpTypes.HttpMethod.POST, requestParams, 0, callback);
    }


    public void requestWithParams(String url, HttpTypes.HttpMethod method, Map<String, String> requestParams,
                                  StringCallback callback) {
        this.requestWithRetry(url, method, requestParams, 0, callback);
    }

    public void postWithList(String url, List<QueryParam> requestParams, StringCallback callback) {
        this.enqueue(url, HttpTypes.HttpMethod.POST, null, null, requestParams, 0, callback);
    }

    public void requestWithList(String url, HttpTypes.HttpMethod method, List<QueryParam> requestParams,
                                StringCallback callback) {
        this.enqueue(url, method, null, null, requestParams, 0, callback);
    }

    public void requestWithRetry(String url, HttpTypes.HttpMethod method, Map<String, String> requestParams,
                                 int retryCount, StringCallback callback) {
        // Each map entry becomes one QueryParam in the map's key iteration order; a null map
        // yields an empty list rather than null.
        List<QueryParam> params = new ArrayList<>();
        if (requestParams != null) {
            for (String key : requestParams.keySet()) {
                params.add(new QueryParam(key, requestParams.get(key)));
            }
        }
        this.enqueue(url, method, null, null, params, retryCount, callback);
    }

    public void enqueue(String url,
                        HttpTypes.HttpMethod method,
                        List<QueryParam> urlParams,
                        List<QueryParam> multipleParams,
                        List<QueryParam> bodyParams,
                        int retryCount,
                        StringCallback callback) {
        // Plain requests are sent with a null SSLSocketFactory.
        enqueueSecure(url, null, method, urlParams, multipleParams, bodyParams, retryCount, callback);
    }

    public void enqueueSecure(String url,
                              SSLSocketFactory sslSocketFactory,
                              HttpTypes.HttpMethod method,
                              List<QueryParam> urlParams,
                              List<QueryParam> multipleParams,
                              List<QueryParam> bodyParams,
                              int retryCount, StringCallback callback) {
        // Runs on the caller's thread before dispatch, so an override can add or change body
        // parameters in place; it may receive null from requestWithParam, postWithList or
        // requestWithList.
        onPrepareParams(bodyParams);
        dispatcher.execute(callback, url, sslSocketFactory, method, urlParams, multipleParams,
                bodyParams, retryCount);
    }

    /**
     * Hook for subclasses; the default leaves the parameters untouched.
     */
    protected void onPrepareParams(List<QueryParam> bodyParams) {

    }

}
