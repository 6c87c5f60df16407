package com.jalvavik.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;

/**
 * 界面(Activity 或 Fragment)的跳转与提示。跳转时参数放在固定的键下，由目标界面读取：
 * "Serializable"、"Parcelable"、"String"、"Mode"(int)；Bundle 的内容直接并入 Intent 的 extras。
 */
public interface ActivityNavigator {

    <T extends View> T findViewById(int id);

    Context getContext();

    Context getContext2();

    Context getAttachedContext();

    Application getApplication();

    String getString(int resId);

    boolean isFinishing();

    /** 企业(单位)功能 */
    boolean isEnterpriseEnabled();

    void setViewVisibility(View view, int visibility);

    void showToast(int resId);

    void showToast(CharSequence text);

    void showMessage(CharSequence text);

    void startActivity(Class<?> cls);

    void startActivity(Class<?> cls, Bundle bundle);

    void navigateTo(Class<?> cls);

    void startActivityForResult(int requestCode, Class<?> cls);

    void startActivityForResult(int requestCode, Class<?> cls, String string);

    void startActivityForResult(int requestCode, Class<?> cls, Parcelable parcelable);

    void startActivityForResult7(int requestCode, Class<?> cls, Bundle bundle);

    void startForResult(int requestCode, Class<?> cls);

    void startForResult(int requestCode, Class<?> cls, String string);

    void startForResult(int requestCode, Class<?> cls, Bundle bundle);

    /** 按上面的键把参数放进 Intent；mode 总是放入，Bundle 自带的 "Mode" 优先 */
    static Intent buildIntent(Context context, Class<?> cls, Serializable serializable, Parcelable parcelable,
                              Bundle bundle, String string, int mode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("Mode", mode);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (serializable != null) {
            intent.putExtra("Serializable", serializable);
        }
        if (parcelable != null) {
            intent.putExtra("Parcelable", parcelable);
        }
        if (string != null) {
            intent.putExtra("String", string);
        }
        return intent;
    }
}
