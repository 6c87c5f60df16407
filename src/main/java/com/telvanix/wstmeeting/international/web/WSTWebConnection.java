/*
 * Routes HTTPS requests through the parent HWWebConnection with a single-thread dispatcher and
 * supplies a shared SSLSocketFactory for requests. The factory is built once from a bundled asset:
 * its bytes are XORed with a key string from resources, split into two keystore blobs and handed
 * to SslHelper with a password string also from resources. WebTaskDispatcher queues each request
 * as an SslFetchTask on its executor; the task fills in the factory before running the inherited
 * HttpRequest logic, which is given the dispatcher's Handler.
 */
package com.telvanix.wstmeeting.international.web;

import android.content.Context;
import android.os.Handler;

import com.telvanix.wstmeeting.international.R;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.manager.AppManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.callback.HttpRequest;
import com.jalvavik.net.http.HttpTaskLauncher;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.HttpUtil;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.SslHelper;
import com.jalvavik.net.http.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

public class WSTWebConnection extends HWWebConnection
{
    /**
     * Stays null until detectLanguage succeeds; after that every task reuses the same instance.
     */
    private static SSLSocketFactory sslSocketFactory;

    public WSTWebConnection()
    {
        // One worker thread means queued requests run one after another in submission order.
        super(new WebTaskDispatcher(1));
        LogUtils.log("WSTWebConnection");
    }

    @Override
    public void enqueueSecure(String url, SSLSocketFactory sslSocketFactory, HttpTypes.HttpMethod method, List<QueryParam> headerParam, List<QueryParam> commonParam, List<QueryParam> param, int timeoutInSeconds, StringCallback callback)
    {
        // Only forwards to the parent, so behaviour is the inherited one.
        super.enqueueSecure(url, sslSocketFactory, method, headerParam, commonParam, param, timeoutInSeconds, callback);
    }

    private static class WebTaskDispatcher implements HttpTaskLauncher
    {
        private ExecutorService executor;
        private Handler handler;

        public WebTaskDispatcher(int threads)
        {
            executor = Executors.newFixedThreadPool(threads);
            // A Handler built with no Looper argument binds to the constructing thread's Looper,
            // so this connection must be created on a thread that has one, such as the main
            // thread, or the constructor throws.
            handler = new Handler();
        }

        @Override
        public void execute(StringCallback callback, String baseUrl, SSLSocketFactory sslSocketFactory, HttpTypes.HttpMethod method, List<QueryParam> headerParam, List<QueryParam> commonParam, List<QueryParam> param, int timeoutInSeconds)
        {
            executor.execute(new SslFetchTask(handler, callback, baseUrl, sslSocketFactory, method, headerParam, commonParam, param, timeoutInSeconds));
        }
    }

    public static class SslFetchTask extends HttpRequest
    {

        public SslFetchTask(Handler handler, StringCallback callback, String baseUrl, SSLSocketFactory sslSocketFactory, HttpTypes.HttpMethod method, List<QueryParam> headerParam, List<QueryParam> commonParam, List<QueryParam> param, int timeoutInSeconds)
        {
            super(handler, callback, baseUrl, sslSocketFactory, method, headerParam, commonParam, param, timeoutInSeconds);
        }

        @Override
        public void run()
        {
            // Build the shared factory lazily on the worker thread; a request enqueued without
            // its own factory runs with it
            if (WSTWebConnection.sslSocketFactory == null)
            {
                // detectLanguage throws a RuntimeException when the factory cannot be built, so
                // the failure surfaces on the worker thread and super.run is never reached.
                WSTWebConnection.sslSocketFactory = detectLanguage();
            }
            if (sslSocketFactory == null)
            {
                sslSocketFactory = WSTWebConnection.sslSocketFactory;
            }
            super.run();
        }
    }

    private static synchronized SSLSocketFactory detectLanguage()
    {
        // Rechecked under the class lock so tasks that raced past the unlocked check in run build
        // the factory only once.
        if (sslSocketFactory == null)
        {
            InputStream input = null;
            try
            {
                Context context = AppManager.getInstance().getAppContext();
                String XOR_KEY = context.getString(R.string.xor_key);
                String CERTIFICATE_KEY = context.getString(R.string.certificate_key);
                input = context.getResources().getAssets().open("wstsk_ver");
                byte[] bytes = new byte[input.available()];
                input.read(bytes);
                // 异或
                xorBytes(bytes, XOR_KEY.getBytes("utf-8"));
                // 还原两个证书
                // 合并后的证书data
                byte[] wstK = new byte[2100 - 463];
                // The first 2100 - 463 = 1637 bytes go to the bks blob and the next 5185 - 463 =
                // 4722 to the PKCS12 blob; a decoded buffer shorter than 6359 bytes makes
                // arraycopy throw, which the catch below logs.
                byte[] wstP12 = new byte[5185 - 463];
                System.arraycopy(bytes, 0, wstK, 0, wstK.length);
                System.arraycopy(bytes, wstK.length, wstP12, 0, wstP12.length);
                // Both blobs are opened with the same CERTIFICATE_KEY password string.
                sslSocketFactory = SslHelper.createSslSocketFactory("PKCS12", new ByteArrayInputStream(wstP12), CERTIFICATE_KEY, "bks", new ByteArrayInputStream(wstK), CERTIFICATE_KEY);
            }
            catch (Exception e)
            {
                // Errors are only logged here; the null check after the finally turns them into a
                // RuntimeException for the caller.
                LogUtils.log("WSTWebConnection, mSslSocketFactory 生成失败:" + e);
            }
            finally
            {
                // Closes the asset stream on success and failure alike.
                HttpUtil.closeQuietly(input);
            }
        }
        if (sslSocketFactory == null)
        {
            throw new RuntimeException("mSslSocketFactory == null");
        }
        return sslSocketFactory;
    }

    private static void xorBytes(byte[] bytes, byte[] keyBytes)
    {
        int bl = bytes.length;
        int kl = keyBytes.length;
        for (int i = 0; i < bl; i++)
        {
            // i % kl repeats the key cyclically, so with a 3-byte key, index 3 uses key byte 0
            // again; applying the same XOR twice restores the input.
            bytes[i] = (byte) (bytes[i] ^ keyBytes[i % kl]);
        }
    }

}
