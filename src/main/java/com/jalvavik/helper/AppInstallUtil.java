package com.jalvavik.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查手机上是否安装了某个应用。
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }
}
