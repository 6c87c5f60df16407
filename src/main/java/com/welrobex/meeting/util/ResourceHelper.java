/*
 * Lazily created shared instance that reads plain or formatted string resources, returning null
 * unless the context passed is an Activity.
 */
package com.welrobex.meeting.util;

import android.app.Activity;
import android.content.Context;

public class ResourceHelper {
	
	public static ResourceHelper instance = null;
	
	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ResourceHelper getInstance(){
		if(null == instance){
			instance = new ResourceHelper();
		}
		return instance;
	}
	
	/**
	 * 从string中获取字符串，由context取当前local
	 * 
	 * @param context
	 *            上下文
	 * @param resourceId
	 *            资源id
	 * @return
	 */
	public String getString(Context context, int resourceId) {
		// An application or service context fails the instanceof check and gets null, so callers
		// must handle null.
		if (null != context && context instanceof Activity) {
			String result = context.getResources().getString(resourceId);
			return result;
		}
		return null;
	}

	/**
	 * 从string中获取字符串，由context取当前local
	 * 
	 * @param context
	 *            上下文
	 * @param resourceId
	 *            资源ID
	 * @param args
	 *            参数
	 * @return
	 */
	public String getFormattedString(Context context, int resourceId,
			Object... args) {
		if (null != context && context instanceof Activity) {
            return context.getResources().getString(resourceId,args);
		}
		return null;
	}

}
