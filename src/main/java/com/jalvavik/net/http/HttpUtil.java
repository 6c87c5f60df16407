/*
 * Static helpers for HTTP work: building URL-encoded query strings from maps or QueryParam lists
 * and attaching them to a URL, turning parameters into JSON, opening a URL in a browser, wiping
 * WebView cookies and finding the device's IPv4 address. The query and JSON builders return null,
 * not an empty string, for null or empty input. appendQuery skips empty params, so it can take
 * their output directly.
 */
package com.jalvavik.net.http;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.GsonFactory;

public class HttpUtil {

	/**
	 * A null argument is ignored, and an IOException is passed to ThrowableExtension.printStackTrace instead of being thrown.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * 拼接url和参数
	 * 
	 * @param params
	 *            key=value形式，多个参数以&拼接
	 */
	public static String appendQuery(String url, String params) {

		if (!TextUtils.isEmpty(params)) {
			StringBuilder s = new StringBuilder(url);
			if (url.contains("?")) {
				s.append("&");
			} else {
				s.append("?");
			}
			url = s.append(params).toString();
		}

		return url;
	}

	/**
	 * key-value参数转换成get方式url中参数 key=value&key=value&key=value
	 */
	public static String mapToQueryString(Map<String, String> map) {
		String queryString = null;
		if (null != map && map.size() != 0) {
			boolean first = true;
			StringBuilder content = new StringBuilder();
			// Pairs follow the map's own key order; URLEncoder applies form encoding, so a space
			// becomes "+", and a null value yields "key=".
			for (String key : map.keySet()) {
				if (first) {
					first = false;
				} else {
					content.append("&");
				}

				try {
					content.append(URLEncoder.encode(key, "UTF-8"));
					content.append("=");
					content.append(map.get(key) != null ? URLEncoder.encode(map.get(key), "UTF-8") : "");
				} catch (UnsupportedEncodingException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			queryString = content.toString();
		}
		return queryString;
	}

	/**
	 * 将参数转换成urlParams，参数1=参数值1&参数2=参数值2...
	 */
	public static String paramsToQueryString(List<QueryParam> params) {
		String queryString = null;
		if (params != null && params.size() != 0) {
			boolean first = true;
			StringBuilder sb = new StringBuilder();
			for (QueryParam param : params) {
				LogUtils.logPrefixIw(param.getName() + "=" + param.getValue());
				// The try covers one parameter at a time, so a failure while encoding one pair
				// drops only that pair.
				try {
					String name = param.getName();
					// Params with null or empty names are logged and left out, e.g. [(a,"1 2"),
					// ("",x), (b,null)] gives "a=1+2&b="; a list holding only nameless params
					// yields an empty string rather than null.
					if (null != name && name.length() > 0) {
						name = URLEncoder.encode(name, "UTF-8");
						String value = param.getValue();
						value = value != null ? URLEncoder.encode(value, "UTF-8") : "";
						if (first) {
							first = false;
						} else {
							sb.append("&");
						}
						sb.append(name);
						sb.append("=");
						sb.append(value);
					} else {
						LogUtils.info("key\u4e3anull");
					}
				} catch (UnsupportedEncodingException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			queryString = sb.toString();
		}

		return queryString;
	}

	/**
	 * 将集合中的参数转换成map后，再转换成json
	 */
	public static String paramsToJson(List<QueryParam> params) {
		String content = null;
		if (null != params && params.size() != 0) {
			// A HashMap does not keep list order and lets a later duplicate name replace an
			// earlier one, so [(a,1),(a,2)] serializes as {"a":"2"}.
			Map<String, String> map = new HashMap<String, String>();
			for (QueryParam param : params) {
				map.put(param.getName(), param.getValue());
			}
			content = GsonFactory.gson.toJson(map);
		}
		return content;
	}

	/**
	 * 在浏览器中打开
	 */
	public static void openInBrowser(Activity activity, String url) {
		if (TextUtils.isEmpty(url)) {
			LogUtils.info("url\u4e3a\u7a7a");
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			// Starting the view intent can fail, e.g. when no app handles the URI; that is logged
			// instead of thrown.
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				LogUtils.info("\u5f00\u542f\u6d4f\u89c8\u5668\u5931\u8d25");
			}
		}
	}

	/**
	 * 清空cookie
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void clearCookies(Context context) {
		// Creating the sync manager first is needed before CookieSyncManager.getInstance() below,
		// which throws on older releases if no instance exists.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// With a null callback the removal runs asynchronously and its outcome is not
			// reported; flush() below then writes the cookie store to disk.
			cookieManager.removeAllCookies(null);
		} else {
			cookieManager.removeAllCookie();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
				.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
					.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback IPv4 address in interface order, skipping
					// IPv6; null when there is none or the interfaces cannot be listed.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

}
