package com.jalvavik.net.http;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class SslHelper {
	public static final String KEYSTORE_BKS = "bks";
	/**
	 * Type names that callers pass as keyStoreType or trustStoreType to KeyStore.getInstance.
	 */
	public static final String KEYSTORE_PKCS12 = "PKCS12";

	/**
	 * 获取https socket连接工厂
	 * 
	 * @param slaskey
	 *            密钥库的密码，也用作密钥的密码
	 */
	public static SSLSocketFactory createSslSocketFactory(String keyStoreType, InputStream keyStream, String slaskey,
			String trustStoreType, InputStream trustStream, String trust) {

		SSLContext sslContext = null;
		SSLSocketFactory factory = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);// 密钥库
			KeyStore trustKeyStore = KeyStore.getInstance(trustStoreType);// 信任库
			// 用密钥库文件和密码加载
			try {
				// The same slaskey password opens the key store and later unlocks its private keys
				// in kmf.init.
				keyStore.load(keyStream, slaskey.toCharArray());
				trustKeyStore.load(trustStream, trust.toCharArray());
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			} finally {
				// Both streams are closed here whether or not loading succeeded, so callers must
				// not reuse them.
				HttpUtil.closeQuietly(keyStream);
				HttpUtil.closeQuietly(trustStream);
			}

			// 创建TrustManagerFactory实例
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());
			trustManagerFactory.init(trustKeyStore);
			// 创建KeyManagerFactory实例
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			kmf.init(keyStore, slaskey.toCharArray());
			sslContext = SSLContext.getInstance("TLS");
			// The key managers supply this side's certificate, and the trust managers decide which
			// peer certificates are accepted.
			sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
			factory = sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (KeyManagementException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (KeyStoreException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (UnrecoverableKeyException e) {
			ThrowableExtension.printStackTrace(e);
		}

		// This is null when one of the caught security exceptions occurs, so callers must check
		// for null.
		return factory;
	}

}
