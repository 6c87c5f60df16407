/*
 * Runs each HTTP request as an HttpRequest on a fixed-size thread pool and gives every task the
 * same Handler. The Handler comes from the no-argument constructor, so it is tied to the Looper of
 * the thread that builds the dispatcher, and that thread must have one.
 */
package com.jalvavik.callback;

import android.os.Handler;

import com.jalvavik.net.http.HttpTaskLauncher;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

public class ThreadPoolRequestDispatcher implements HttpTaskLauncher {

    private ExecutorService executor;
    private Handler handler;

    public ThreadPoolRequestDispatcher(int poolSize) {
        executor = Executors.newFixedThreadPool(poolSize);
        handler = new Handler();
    }

    @Override
    public void execute(StringCallback callback,
                        String url,
                        SSLSocketFactory sslSocketFactory,
                        HttpTypes.HttpMethod method,
                        List<QueryParam> urlParams,
                        List<QueryParam> multipleParams,
                        List<QueryParam> bodyParams,
                        int retryCount) {
        // Returns immediately; the request runs on a pool thread, or waits in the executor's queue
        // while all threads are busy.
        executor.execute(new HttpRequest(handler, callback, url, sslSocketFactory, method, urlParams, multipleParams, bodyParams, retryCount));
    }

}
