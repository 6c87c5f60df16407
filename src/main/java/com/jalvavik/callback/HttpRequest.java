/*
 * Performs one blocking HTTP GET or POST on the thread that calls run(), then posts the outcome to
 * a StringCallback through the supplied Handler. Params become a query string that is appended to
 * the URL for GET or sent as a form-encoded body for POST. Headers, cookies and an optional SSL
 * socket factory are applied before connecting. When both handler and callback are given, the
 * callback always runs, even after exceptions: it gets the body on status 200 and otherwise the
 * unset result, which is null on a fresh instance.
 */
package com.jalvavik.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.jalvavik.display.LogUtils;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequest implements Runnable {

    protected SSLSocketFactory       sslSocketFactory;
    private HttpTypes.HttpMethod     method;
    private List<QueryParam>         headers;
    private List<QueryParam>         params;
    private List<QueryParam>         cookies;
    private String                   url;
    private Handler                  handler;
    private StringCallback           callback;
    private String                   result;
    private int                      timeout;
    private final int                defaultTimeout = 10000;

    public HttpRequest(Handler handler, StringCallback callback, String url,
                       SSLSocketFactory sslSocketFactory, HttpTypes.HttpMethod method,
                       List<QueryParam> cookies, List<QueryParam> headers,
                       List<QueryParam> params, int timeout) {
        this.handler = handler;
        this.callback = callback;
        this.url = url;
        this.sslSocketFactory = sslSocketFactory;
        this.method = method;
        this.cookies = cookies;
        this.headers = headers;
        this.params = params;
        // A timeout of zero or less falls back to defaultTimeout. For example, 0 or -1 becomes
        // 10000.
        if (timeout <= 0) {
            this.timeout = defaultTimeout;
        } else {
            this.timeout = timeout;
        }
    }

    @Override
    public void run() {
        PrintWriter writer = null;
        HttpURLConnection conn = null;
        try {
            String query = com.jalvavik.net.http.HttpUtil.paramsToQueryString(params);
            if (method == HttpTypes.HttpMethod.GET) {
                // Only GET appends the query, and it rewrites the url field itself.
                url = com.jalvavik.net.http.HttpUtil.appendQuery(url, query);
            }
            LogUtils.logPrefixIw("surl:" + url);
            conn = HttpUtil.openConnection(url, timeout);
            // The factory is applied only to HTTPS connections. Plain HTTP ignores it.
            if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
                HttpsURLConnection connHttps = (HttpsURLConnection) conn;
                connHttps.setSSLSocketFactory(sslSocketFactory);
            }
            // Only POST sets the method explicitly. Otherwise the HttpURLConnection default of GET
            // applies.
            if (method == HttpTypes.HttpMethod.POST) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod(method.getMethod());
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            if (headers != null && headers.size() > 0) {
                for (QueryParam p : headers) {
                    // addRequestProperty keeps repeated names as separate values.
                    conn.addRequestProperty(p.getName(), p.getValue());
                }
            }
            if (cookies != null && cookies.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (QueryParam p : cookies) {
                    // For example, cookies a=1 and b=2 give "a=1;b=2;". setRequestProperty then
                    // replaces any Cookie header added from headers.
                    sb.append(p.getName()).append("=").append(p.getValue()).append(";");
                }
                conn.setRequestProperty("Cookie", sb.toString());
            }
            conn.connect();
            // The body is written after connect(). An empty query sends no body.
            if (method == HttpTypes.HttpMethod.POST && !TextUtils.isEmpty(query)) {
                writer = new PrintWriter(conn.getOutputStream());
                writer.write(query);
                writer.flush();
            }
            int statusCode = conn.getResponseCode();
            // Only status 200 reads the body. Other statuses are logged and leave result unset.
            if (statusCode == 200) {
                LogUtils.logPrefixIw("statusCode:" + statusCode);
                result = HttpUtil.readResponse(conn);
            } else {
                LogUtils.logError("statusCode:" + statusCode + ", url:" + url);
                HttpUtil.logError(conn);
            }
        } catch (MalformedURLException e) {
            LogUtils.logError(Arrays.toString(e.getStackTrace()));
        } catch (IOException e) {
            LogUtils.logError(Arrays.toString(e.getStackTrace()));
        } catch (Exception e) {
            LogUtils.logError(Arrays.toString(e.getStackTrace()));
        } finally {
            com.jalvavik.net.http.HttpUtil.closeQuietly(writer);
            if (conn != null) {
                conn.disconnect();
            }
            // Posting from finally makes the callback run on the handler's thread after errors as
            // well.
            if (handler != null && callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }
    }
}
