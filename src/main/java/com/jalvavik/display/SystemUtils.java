package com.jalvavik.display;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Surface;
import android.view.WindowManager;

import com.welrobex.meeting.util.DeviceUtils;

import java.io.File;

/**
 * 系统相关工具：运行时权限、剪贴板、拍照/裁剪、屏幕方向等。
 */
public class SystemUtils {

    /**
     * 已有权限时返回 true；否则发起申请并返回 false，结果回到 activity 的 onRequestPermissionsResult。
     */
    private static boolean requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean requestWriteStoragePermission(Activity activity, int requestCode) {
        return requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        return requestWriteStoragePermission(activity, requestCode);
    }

    public static boolean requestCameraPermission(Activity activity, int requestCode) {
        return requestPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    public static boolean requestRecordAudioPermission(Activity activity, int requestCode) {
        return requestPermission(activity, Manifest.permission.RECORD_AUDIO, requestCode);
    }

    public static boolean requestPhoneStatePermission(Activity activity, int requestCode) {
        return requestPermission(activity, Manifest.permission.READ_PHONE_STATE, requestCode);
    }

    /** 打开本应用的系统设置页(用户拒绝权限后去手动开启) */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInBackground(Context context) {
        return DeviceUtils.isAppInBackground(context);
    }

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 当前屏幕旋转角度：0、90、180 或 270 */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private static MediaActionSound sShutterSound;

    public static void playShutterSound(Context context) {
        synchronized (SystemUtils.class) {
            if (sShutterSound == null) {
                sShutterSound = new MediaActionSound();
            }
            sShutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** 剪贴板中的文字，没有时返回 null */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** 锁屏时也显示并点亮屏幕(来电邀请) */
    public static void showOverKeyguard(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static Uri toUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".Fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** 调用系统相机拍照，照片存到 path，结果回到 onActivityResult(requestCode) */
    public static void takePicture(Activity activity, int requestCode, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(activity, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用系统裁剪，把 srcPath 按 aspectX:aspectY 裁成 outputX*outputY 存到 dstPath。
     * 没有能裁剪的应用时返回 false。
     */
    public static boolean cropImage(Activity activity, int requestCode, String srcPath, String dstPath,
                                    int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(toUri(activity, new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(activity, new File(dstPath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
