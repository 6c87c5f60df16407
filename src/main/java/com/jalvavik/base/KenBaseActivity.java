package com.jalvavik.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvavik.view.LoadingDialog;

import java.io.Serializable;

/**
 * 所有界面的基类：跳转(参数键见 ActivityNavigator)、提示、加载框、视图查找、软键盘、状态栏。
 */
public class KenBaseActivity extends FragmentActivity implements ActivityNavigator {

    private LoadingDialog loadingDialog;
    private DialogInterface.OnKeyListener loadingKeyListener;

    public Context getContext() {
        return this;
    }

    public Context getContext2() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAttachedContext() {
        return this;
    }

    // ------------------------------------------------------------------ 跳转

    public void startActivity(Class<?> cls, Serializable serializable, Parcelable parcelable, Bundle bundle,
                              String string, int mode) {
        startActivity(ActivityNavigator.buildIntent(this, cls, serializable, parcelable, bundle, string, mode));
    }

    public void startActivityForResult4(int requestCode, Class<?> cls, Serializable serializable,
                                        Parcelable parcelable, Bundle bundle, String string, int mode) {
        startActivityForResult(ActivityNavigator.buildIntent(this, cls, serializable, parcelable, bundle, string, mode), requestCode);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null, null, null, null, 0);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(cls, null, null, bundle, null, 0);
    }

    public void startActivity(Class<?> cls, Parcelable parcelable) {
        startActivity(cls, null, parcelable, null, null, 0);
    }

    public void startActivity(Class<?> cls, Serializable serializable) {
        startActivity(cls, serializable, null, null, null, 0);
    }

    public void launchActivity(Class<?> cls) {
        startActivity(cls);
    }

    public void navigateTo(Class<?> cls) {
        startActivity(cls);
    }

    public void startWithParcelable(Class<?> cls, Parcelable parcelable) {
        startActivity(cls, parcelable);
    }

    public void startConfActivity(Class<?> cls, Parcelable parcelable) {
        startActivity(cls, parcelable);
    }

    public void startActivityWithArgs(Class<?> cls, Bundle bundle) {
        startActivity(cls, bundle);
    }

    public void startActivityForResult(int requestCode, Class<?> cls) {
        startActivityForResult4(requestCode, cls, null, null, null, null, 0);
    }

    public void startActivityForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult4(requestCode, cls, null, null, bundle, null, 0);
    }

    public void startActivityForResult(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult4(requestCode, cls, null, parcelable, null, null, 0);
    }

    public void startActivityForResult(int requestCode, Class<?> cls, String string) {
        startActivityForResult4(requestCode, cls, null, null, null, string, 0);
    }

    public void startActivityForResult(int requestCode, Class<?> cls, int mode) {
        startActivityForResult4(requestCode, cls, null, null, null, null, mode);
    }

    public void startForResult(int requestCode, Class<?> cls) {
        startActivityForResult(requestCode, cls);
    }

    public void startForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult(requestCode, cls, bundle);
    }

    public void startForResult(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult(requestCode, cls, parcelable);
    }

    public void startForResult(int requestCode, Class<?> cls, String string) {
        startActivityForResult(requestCode, cls, string);
    }

    public void startForResult(int requestCode, Class<?> cls, Serializable serializable, Parcelable parcelable,
                               Bundle bundle, String string, int mode) {
        startActivityForResult4(requestCode, cls, serializable, parcelable, bundle, string, mode);
    }

    public void startForResultWithBundle(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult(requestCode, cls, bundle);
    }

    public void startActivityForResultWithBundle(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult(requestCode, cls, bundle);
    }

    public void startActivityForResult7(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult(requestCode, cls, bundle);
    }

    public void startForResultWithParcelable(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult(requestCode, cls, parcelable);
    }

    public void startActivityForResultWithData(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult(requestCode, cls, parcelable);
    }

    public void startActivityForResult6(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult(requestCode, cls, parcelable);
    }

    public void startForResultWithString(int requestCode, Class<?> cls, String string) {
        startActivityForResult(requestCode, cls, string);
    }

    public void startForResultWithText(int requestCode, Class<?> cls, String string) {
        startActivityForResult(requestCode, cls, string);
    }

    public void startForResultWithInt(int requestCode, Class<?> cls, int mode) {
        startActivityForResult(requestCode, cls, mode);
    }

    public void startActivityForResult2(int requestCode, Class<?> cls, int mode) {
        startActivityForResult(requestCode, cls, mode);
    }

    public void startActivityForResult8(int requestCode, Class<?> cls) {
        startActivityForResult(requestCode, cls);
    }

    // ------------------------------------------------------------------ 提示

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }

    public void showToastText(CharSequence text) {
        showToast(text);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showMessage(CharSequence text) {
        showToast(text);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** 企业(单位)功能：本版本提供创建、加入和管理单位，始终为 true */
    public boolean isEnterpriseEnabled() {
        return true;
    }

    // ------------------------------------------------------------------ 加载框

    /**
     * 显示加载框；keyListener 不为空时按返回键交给它(取消请求)。message 为空时只显示进度圈。
     */
    public void showLoadingData(String message, DialogInterface.OnKeyListener keyListener) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (keyListener != null) {
            loadingKeyListener = keyListener;
        }
        loadingDialog.setOnKeyListener(loadingKeyListener);
        loadingDialog.setMessage(message != null ? message : "");
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingData() {
        showLoadingData((String) null, null);
    }

    public void showLoading() {
        showLoadingData();
    }

    public void showLoadingData(int resId) {
        showLoadingData(getString(resId), null);
    }

    public void showLoadingText(int resId) {
        showLoadingData(resId);
    }

    public void showLoadingData(DialogInterface.OnKeyListener keyListener) {
        showLoadingData((String) null, keyListener);
    }

    public void showLoadingData(int resId, DialogInterface.OnKeyListener keyListener) {
        showLoadingData(getString(resId), keyListener);
    }

    public void showCancelableLoading(int resId, DialogInterface.OnKeyListener keyListener) {
        showLoadingData(resId, keyListener);
    }

    /** 给正在显示(或接着显示)的加载框设置返回键监听，加载框关闭时清除 */
    public void setCancelKeyListener(DialogInterface.OnKeyListener keyListener) {
        loadingKeyListener = keyListener;
        if (loadingDialog != null) {
            loadingDialog.setOnKeyListener(keyListener);
        }
    }

    public void setCallback(DialogInterface.OnKeyListener keyListener) {
        setCancelKeyListener(keyListener);
    }

    public void setCancelCallback(DialogInterface.OnKeyListener keyListener) {
        setCancelKeyListener(keyListener);
    }

    public void hideLoading() {
        loadingKeyListener = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ 视图、软键盘、状态栏

    public KenBaseActivity self() {
        return this;
    }

    public KenBaseActivity getBaseActivity() {
        return this;
    }

    public <T extends View> T findViewOf(int id) {
        return findViewById(id);
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /** 本版本的开放版：可注册，可创建、加入和管理单位，始终为 true */
    public boolean isActive() {
        return true;
    }

    /** 单位认证属于企业(单位)功能 */
    public boolean isOrganVerifyAvailable() {
        return isEnterpriseEnabled();
    }

    public void hideSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 状态栏透明，内容延伸到状态栏下面(由布局里的状态栏占位视图补上高度) */
    public void setStatusBarTranslucent(boolean translucent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (translucent) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /** 状态栏不透明，使用指定颜色 */
    public void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 监听软键盘：可见区域比根视图矮四分之一以上时视为弹出，状态变化时回调。
     */
    public void setCallback(final ActivityHelper.KeyboardListener listener) {
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                boolean nowShowing = root.getHeight() - visible.bottom > root.getHeight() / 4;
                if (nowShowing != showing) {
                    showing = nowShowing;
                    listener.onKeyboardChanged(showing);
                }
            }
        });
    }

    /** 把 fragment 放进本界面的 containerId 容器 */
    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
