/*
 * Extends HttpRequestManager so requests carry four extra entries: a fixed x-requested-with value,
 * the application id, the version name and a language tag. The id, version and language are each
 * computed on first use and kept in static fields shared by every instance and thread of the app.
 * resetLanguage clears only the language, so the next request recomputes it from the current
 * default locale. enqueue builds the full URL from the session's web root, while sendWithHeaders
 * sends the given URL as it is.
 */
package com.welrobex.meeting.connect.web;

import android.content.Context;

import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.SessionManager;
import com.jalvavik.callback.HttpRequestManager;
import com.jalvavik.net.http.HttpTaskLauncher;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HWWebConnection extends HttpRequestManager
{
	private static String cachedApplicationId;
	private static String cachedApplicationVersion;
	private static String cachedLanguage;

	public HWWebConnection()
	{
		super();
	}

	public HWWebConnection(HttpTaskLauncher paramHttpTaskLauncher)
	{
		super(paramHttpTaskLauncher);
	}

	public HWWebConnection(HttpTypes.ClientType paramClientType, int paramInt)
	{
		super(paramClientType, paramInt);
	}

	public HWWebConnection(HttpTypes.ClientType paramClientType, int paramInt, Context paramContext)
	{
		super(paramClientType, paramInt, paramContext);
	}

	/**
	 * Maps the default locale to one of three tags. A locale string containing "en" anywhere gives
	 * en_US. "zh_TW" has no "en" and starts with "zh_tw", so it gives zh_TW, as does any zh_
	 * locale with the #Hant script. "zh_TW_#Hans" is excluded by its script and falls through to
	 * zh_CN, which is also the result for every other locale.
	 */
	private static String detectLanguage()
	{
		String str = Locale.getDefault().toString();
		if (str != null)
		{
			if (str.toLowerCase().contains("en"))
				return "en_US";
			String lower = str.toLowerCase();
			if (lower.startsWith("zh_") && (lower.contains("#hant") || (!lower.contains("#hans") && (lower.startsWith("zh_tw") || lower.startsWith("zh_hk") || lower.startsWith("zh_mo")))))
				return "zh_TW";
		}
		return "zh_CN";
	}

	/**
	 * Read from the app's string resources on first use and then cached, so AppManager must
	 * already hold an app context by the first request.
	 */
	public static String getApplicationId()
	{
		if (cachedApplicationId == null)
			cachedApplicationId = AppManager.getInstance().getAppContext().getResources().getString(R.string.application_id);
		return cachedApplicationId;
	}

	public static String getApplicationVersion()
	{
		if (cachedApplicationVersion == null)
			cachedApplicationVersion = AppManager.getVersionName(AppManager.getInstance().getAppContext());
		return cachedApplicationVersion;
	}

	private static String getLanguage()
	{
		if (cachedLanguage == null)
			cachedLanguage = detectLanguage();
		return cachedLanguage;
	}

	/**
	 * Call after the locale changes. The next getLanguage call, made by addCommonHeaders, rebuilds
	 * the cached tag.
	 */
	public static void resetLanguage()
	{
		cachedLanguage = null;
	}

	/**
	 * Appends rather than replaces, so calling it twice on one list adds the four entries twice.
	 * The list must be non-null and modifiable.
	 */
	public static void addCommonHeaders(List<QueryParam> paramList)
	{
		paramList.add(new QueryParam("x-requested-with", "XMLHttpRequest"));
		paramList.add(new QueryParam("applicationId", getApplicationId()));
		paramList.add(new QueryParam("applicationVersion", getApplicationVersion()));
		paramList.add(new QueryParam("language", getLanguage()));
	}

	// Prefixes the relative path with the web root and attaches the common headers
	@Override
	public void enqueue(String paramString, HttpTypes.HttpMethod paramHttpMethod, List<QueryParam> paramList1, List<QueryParam> paramList2, List<QueryParam> paramList3, int paramInt, StringCallback paramStringCallback)
	{
		// The path is concatenated directly to the web root with no separator inserted, so one of
		// the two must already supply the slash.
		String str = SessionManager.getInstance().getWebUrl() + paramString;
		List<QueryParam> localArrayList = paramList2;
		// Only the second list gets the shared entries. A null second list is replaced by a new
		// one; otherwise the caller's list is modified in place.
		if (paramList2 == null)
			localArrayList = new ArrayList<QueryParam>();
		addCommonHeaders(localArrayList);
		super.enqueue(str, paramHttpMethod, paramList1, localArrayList, paramList3, paramInt, paramStringCallback);
	}

	/**
	 * Unlike enqueue, the URL is used unchanged, with no web root prefix. The caller's list goes
	 * in the base call's third list slot, the first slot is null and the int argument is 0.
	 */
	public void sendWithHeaders(String paramString, HttpTypes.HttpMethod paramHttpMethod, List<QueryParam> paramList, StringCallback paramStringCallback)
	{
		ArrayList<QueryParam> localArrayList = new ArrayList<QueryParam>();
		addCommonHeaders(localArrayList);
		super.enqueue(paramString, paramHttpMethod, null, localArrayList, paramList, 0, paramStringCallback);
	}
}
