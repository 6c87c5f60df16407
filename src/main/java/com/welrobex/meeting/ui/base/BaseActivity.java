/*
 * Base activity with shared screen helpers. It logs creation and passes saved state through
 * RepairStateBundle. It reports resume and pause to MobclickAgent and shows a pending invite on
 * resume unless refreshOnResume is off. It also provides title and status-bar spacer helpers,
 * default server addresses, a connectivity check, message dialogs and optional keyboard hiding on
 * outside touches. A set of DialogFragment classes lets each fragment class be shown only once
 * until it is removed again.
 */
package com.welrobex.meeting.ui.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.session.RepairStateBundle;
import com.welrobex.meeting.ui.login.LoginSetting2Activity;
import com.welrobex.meeting.util.DeviceUtils;
import com.welrobex.meeting.util.UiUtils;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

public class BaseActivity extends KenBaseActivity {

    /**
     * Subclasses set this to false to skip showPendingInvite in onResume.
     */
    protected boolean refreshOnResume = true;
    /**
     * Opt-in; when true, dispatchTouchEvent hides the keyboard on touches outside the focused
     * EditText.
     */
    protected boolean hideKeyboardOnTouch = false;
    /**
     * Holds one entry per DialogFragment class. Nothing here removes entries on dismiss, so
     * removeShownDialog must be called or that class can never be shown again.
     */
    private HashSet<Class<? extends DialogFragment>> shownDialogs = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("onCreate:" + getClass().toString());
        // savedInstanceState is null on a fresh start and holds the bundle written by
        // onSaveInstanceState after a re-creation.
        RepairStateBundle.restoreOnce(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RepairStateBundle.saveState(outState);
    }

    protected void setTitleResource(int textResId) {
        TextView tvTitle = (TextView) findViewOf(R.id.titleTv);
        if (tvTitle != null) {
            tvTitle.setText(textResId);
        }
    }

    protected void setTitleText(String text) {
        TextView tvTitle = (TextView) findViewOf(R.id.titleTv);
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
    }

    public void resetTitleFocus() {
        focusTitle(false);
    }

    /**
     * Moving focus to the title first takes it away from any input field before the keyboard is
     * hidden.
     */
    public void focusTitle(boolean keepInputFocus) {
        View titleFocusTag = findViewById(R.id.titleTv);
        if (titleFocusTag != null) {
            titleFocusTag.requestFocus();
            hideSoftInput(titleFocusTag);
        }
    }

    protected void setLeftButtonVisible(boolean isVisible) {
        View btnLeft = findViewById(R.id.leftBtn);
        if (btnLeft != null) {
            if(isVisible) {
                btnLeft.setVisibility(View.VISIBLE);
            } else {
                btnLeft.setVisibility(View.GONE);
            }
        }
    }

    public void titleBack(View view) {
        onBackPressed();
    }

    protected void applyStatusBarHeight() {
        View view = findViewById(R.id.statusBarBackground);
        setStatusBarHeight(view);
    }

    /**
     * From KitKat on, the spacer gets the status bar's height; earlier versions collapse it to 0.
     * requestLayout applies the new height.
     */
    protected void setStatusBarHeight(View view) {
        if(view != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.getLayoutParams().height = DensityUtil.getStatusBarHeight();
            } else {
                view.getLayoutParams().height = 0;
            }
            view.requestLayout();
        }
    }

    protected void collapseStatusBar() {
        View view = findViewById(R.id.statusBarBackground);
        collapseView(view);
    }

    protected void collapseView(View view) {
        if(view != null) {
            view.getLayoutParams().height = 0;
            view.requestLayout();
        }
    }

    protected void enableStatusBar() {
        setStatusBarVisible(true);
    }

    /**
     * Sets the translucent state and then resizes the spacer to match.
     */
    protected void setStatusBarVisible(boolean visible) {
        setStatusBarTranslucent(visible);
        applyStatusBarHeight();
    }

    /**
     * The status bar keeps the theme's own colour above the content, so the layout's status bar
     * spacer is not needed.
     */
    protected void applyThemeStatusBar() {
        setStatusBarTranslucent(false);
        collapseStatusBar();
    }

    /**
     * Clears the loading indicator and removes the spacer for screens that draw below the status
     * bar.
     */
    protected void initStatusBarLayout() {
        dismissLoading();
        collapseStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(refreshOnResume) {
            ImManager.getInstance().showPendingInvite();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Defaults are written only when both addresses are empty; if either one is set, both are kept
     * as they are.
     */
    protected void ensureDefaultAddress() {
        if(isAddressEmpty()) {
            PrefsStore store = PrefsStore.getInstance();
            store.putString("Address1", getString(R.string.default_address_2019_1));
            store.putString("Address2", getString(R.string.default_address_2019_2));
        }
    }

    protected boolean isAddressEmpty() {
        PrefsStore store = PrefsStore.getInstance();
        String address1 = store.getString("Address1");
        String address2 = store.getString("Address2");
        return TextUtils.isEmpty(address1) && TextUtils.isEmpty(address2);
    }

    /**
     * Returns true only when the network is connected and at least one address is set. With no
     * network, it shows a toast. With no address, it shows a toast and opens the settings screen.
     */
    protected boolean checkConnection() {
        boolean result = false;
        if (!DeviceUtils.isNetworkConnected(this)) {
            showToast(R.string.connect_error);
        } else {
            if(isAddressEmpty()) {
                showToast(R.string.ip_empty);
                launchActivity(LoginSetting2Activity.class);
            } else {
                result = true;
            }
        }
        return result;
    }

    public Dialog createMessageDialog(int resId) {
        return createMessageDialog(getResources().getString(resId));
    }

    public Dialog createMessageDialog(String message) {
        return createDialog(message, null);
    }

    public Dialog createDialog(int resId, View.OnClickListener listener) {
        return createDialog(getResources().getString(resId), listener);
    }

    /**
     * Returns null if showCustomDialog throws, so callers must handle a null dialog.
     */
    public Dialog createDialog(String message, View.OnClickListener listener) {
        Dialog dialog = null;
        try {
            dialog = UiUtils.showCustomDialog(this,  false, message, "", listener);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN so that each gesture is tested once.
        if (hideKeyboardOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v= getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false when the focus is null or not an EditText. Example: an EditText at (100, 200)
     * of size 300x50 counts as touched only for 100 < x < 400 and 200 < y < 250. A touch exactly
     * on an edge counts as outside.
     */
    private boolean isTouchOutside(View v, MotionEvent event){
        boolean result = false;
        if (v != null && (v instanceof EditText)) {

            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    public void showDialogFragment(Class<? extends DialogFragment> clazz) {
        showDialogFragment(clazz, (Bundle) null);
    }

    /**
     * Creates the fragment through its no-argument constructor and tags it with the class name. A
     * class already in shownDialogs is ignored. Reflection failures are only printed, and the
     * class is then not recorded.
     */
    public void showDialogFragment(Class<? extends DialogFragment> clazz, Bundle args) {
        try {
            if(!shownDialogs.contains(clazz)) {
                DialogFragment fragment = clazz.newInstance();
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), clazz.toString());
                shownDialogs.add(clazz);
            }
        } catch (InstantiationException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public HashSet<Class<? extends DialogFragment>> getShownDialogs() {
        return shownDialogs;
    }

    public void removeShownDialog(Class<? extends DialogFragment> target) {
        shownDialogs.remove(target);
    }

    /**
     * Uses isAssignableFrom, so passing a base class matches any shown subclass of it.
     */
    public boolean isDialogShowing(Class clazz) {
        boolean result = false;
        for (Class<? extends DialogFragment> existedClazz : shownDialogs) {
            if(clazz.isAssignableFrom(existedClazz)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
