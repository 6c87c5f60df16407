/*
 * Opens HttpsURLConnection objects for a URL, either with default settings or with a custom SSL
 * socket factory that trusts only the X.509 certificates read from a file or stream. The path
 * variant opens the file, delegates to the stream variant and closes the file; with no path it
 * falls back to a connection with default TLS settings. Each opener returns null for a null or
 * empty URL and otherwise returns the connection unconnected, so the caller sets method and
 * headers and then connects.
 */
package com.jalvavik.callback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtil {

    public static HttpsURLConnection openSecureConnection(String urlStr, int timeout) throws IOException {
        if (urlStr == null || urlStr.isEmpty()) {
            return null;
        }
        HttpsURLConnection connection;
        try {
            connection = (HttpsURLConnection) HttpUtil.openConnection(urlStr, timeout);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return connection;
    }


    /**
     * The path is trimmed before opening. The file can be closed right after the call because the
     * certificates are parsed and the SSL context is built inside openSecureConnectionFromStream.
     * A missing file surfaces as an IOException wrapping FileNotFoundException.
     */
    public static HttpsURLConnection openSecureConnectionFromPath(String urlStr, String crtFilePath) throws IOException {
        if (urlStr == null || urlStr.isEmpty()) {
            return null;
        }
        HttpsURLConnection connection;
        try {
            InputStream inputStream;
            if (crtFilePath != null && !crtFilePath.isEmpty()) {
                crtFilePath = crtFilePath.trim();
                inputStream = new FileInputStream(crtFilePath);
                try {
                    connection = openSecureConnectionFromStream(urlStr, inputStream);
                } finally {
                    inputStream.close();
                }
            } else {
                // With no certificate path the platform's default trust settings are kept; a
                // non-HTTPS URL is still wrapped in an IOException here.
                connection = (HttpsURLConnection) openPlainConnection(urlStr);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return connection;
    }


    /**
     * The stream is read but not closed, so the caller keeps ownership of it. No timeouts are set
     * here, unlike openSecureConnection.
     */
    public static HttpsURLConnection openSecureConnectionFromStream(String urlStr, InputStream inputStream) throws IOException {
        if (urlStr == null || urlStr.isEmpty()) {
            return null;
        }
        HttpsURLConnection connection;
        try {
            //创建URL对象
            URL url = new URL(urlStr.trim());
            //打开连接
            connection = (HttpsURLConnection) url.openConnection();
            // With a null stream the connection keeps the default socket factory.
            if (inputStream != null) {
                //使用 CertificateFactory 的 generateCertificates() 来生成 Certificate 对象，该方法接受一个证书的InputStream
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Collection<? extends Certificate> certificates = cf.generateCertificates(inputStream);
                //创建默认的keyStore
                String keyStoreType = KeyStore.getDefaultType();

                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with a null stream gives an empty key store, so it ends up holding only
                // the certificates added below.
                keyStore.load(null, null);
                //将证书添加到 KeyStore 中
                if (certificates != null) {
                    int i = 0;
                    for (Certificate certificate : certificates) {
                        // Aliases are the indexes "0", "1", ..., so every certificate in a bundle
                        // of several gets its own entry.
                        keyStore.setCertificateEntry(Integer.toString(i++), certificate);//支持设置多个信任的证书
                    }
                }

                //创建keyManagerFactory,对keyStore进行管理
                String algorithm = KeyManagerFactory.getDefaultAlgorithm();
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
                //用前面获得的keyStore对KeyManagerFactory进行初始化
                keyManagerFactory.init(keyStore, null);
                TrustManagerFactory trustManagerFactory = null;

                String trustAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                trustManagerFactory = TrustManagerFactory.getInstance(trustAlgorithm);
                // Trust managers built from this store accept a server chain only if it leads to
                // one of the loaded certificates; the platform's default authorities are not
                // included.
                trustManagerFactory.init(keyStore);

                //最终用生成的trustManagerFactory来创建一个SSLContext，并使用SSLContext建立SSLSocketFactory，最后给HttpsUrlConnection设置SSLSocketFactory。
                //利用KeyManager与TrustManager对SSLContext进行初始化
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
                //从上述SSLContext对象中得到SSLSocketFactory对象
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                //为当前的HttpsURLConnection对象进行设置
                connection.setSSLSocketFactory(ssf);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return connection;
    }

    public static HttpsURLConnection openPlainConnection(String urlStr) throws IOException {
        if (urlStr == null || urlStr.isEmpty()) {
            return null;
        }
        // Unlike the other openers this one does not wrap failures, so a non-HTTPS URL throws
        // ClassCastException directly.
        return (HttpsURLConnection) new URL(urlStr.trim()).openConnection();
    }


    static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
