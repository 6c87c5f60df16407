/*
 * Pushes an unread count to the launcher icon badge. updateBadgeCount picks a route from
 * DeviceUtils.isHuawei(): either a call on the vendor launcher's badge content provider, or a
 * broadcast carrying the count, the package name and SPLASH_ACTIVITY_CLASS.
 */
package com.welrobex.meeting.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 桌面角标
 * Description: 第三方角标显示通用工具类
 * 
 */
public class BadgeUpdater {

    /**
     * 角标显示的页面，显示在主界面，将需要修改该值全部替换为主界面类名称
     * 注意：华为默认配置需要包名+类名全称
     */
    private static final String SPLASH_ACTIVITY_CLASS = "com.welrobex.meeting.ui.SplashActivity";

    /**
     * 桌面更新未读消息角标数
     */
    public static void updateBadgeCount(Context context,int count) {
        try {
            if(DeviceUtils.isHuawei()){

            	setHuaweiBadge(context, count);
				
            }else{
				
            	setDefaultBadge(context, count);
            }
        } catch (Exception e) {
			// A failure from either route, such as a launcher without the provider, is logged here
			// rather than thrown to the caller.
			ThrowableExtension.printStackTrace(e);
        }

    }

    private static void setHuaweiBadge(Context context,int count) {
        Bundle bundle = new Bundle();
        bundle.putString("package", context.getPackageName());
        bundle.putString("class", SPLASH_ACTIVITY_CLASS);
        bundle.putInt("badgenumber", count);
        // The provider call puts the package, the full activity class name and the count in the
        // Bundle extras of method change_badge.
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
    }

    private static void setDefaultBadge(Context context,int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", SPLASH_ACTIVITY_CLASS);
        context.sendBroadcast(intent);
    }
}
