package com.welrobex.meeting.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.meeting.R;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.display.DensityUtil;

/**
 * Full-screen dialog page of a BaseActivity. The content comes from getLayoutId and is set up in
 * initView; leftBtn goes back through titleBack. On dismiss the host may show this class again
 * (BaseActivity.showDialogFragment shows one per class). As an ActivityNavigator it finds views in
 * its own page, and the pages it opens for a result answer to it.
 */
public abstract class BaseDialogFragment extends DialogFragment implements ActivityNavigator {
    protected BaseActivity activity;
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        View backView = rootView.findViewById(R.id.leftBtn);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleBack();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity != null) {
            activity.removeShownDialog(getClass());
        }
    }

    protected void titleBack() {
        dismiss();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return rootView != null ? rootView.<T>findViewById(id) : null;
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected void setTitle(int resId) {
        setTitle(getString(resId));
    }

    protected void setTitle(String title) {
        TextView titleView = findViewById(R.id.titleTv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The status bar shows in the main colour above the page. */
    protected void setStatusBarMainColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getDialog().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_button_blue_1));
        }
    }

    /** The page reaches under a transparent status bar; its statusBarBackground view takes the bar's height. */
    protected void initStatusBar() {
        Window window = getDialog().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        View statusBar = findViewById(R.id.statusBarBackground);
        if (statusBar != null) {
            statusBar.getLayoutParams().height = DensityUtil.getStatusBarHeight();
        }
    }

    public Context getAppContext() {
        return activity.getApplicationContext();
    }

    @Override
    public Context getContext2() {
        return activity;
    }

    @Override
    public Context getAttachedContext() {
        return activity;
    }

    @Override
    public Application getApplication() {
        return activity.getApplication();
    }

    @Override
    public boolean isFinishing() {
        return activity == null || activity.isFinishing();
    }

    @Override
    public boolean isEnterpriseEnabled() {
        return activity.isEnterpriseEnabled();
    }

    @Override
    public void setViewVisibility(View view, int visibility) {
        activity.setViewVisibility(view, visibility);
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(CharSequence text) {
        Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(CharSequence text) {
        showToast(text);
    }

    @Override
    public void startActivity(Class<?> cls) {
        startActivity(cls, (Bundle) null);
    }

    @Override
    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(ActivityNavigator.buildIntent(activity, cls, null, null, bundle, null, 0));
    }

    /** Opens cls with mode under "Mode". */
    public void openActivity(Class<?> cls, int mode) {
        startActivity(ActivityNavigator.buildIntent(activity, cls, null, null, null, null, mode));
    }

    @Override
    public void navigateTo(Class<?> cls) {
        startActivity(cls);
    }

    private void startForResult(int requestCode, Class<?> cls, Parcelable parcelable, Bundle bundle, String string) {
        startActivityForResult(ActivityNavigator.buildIntent(activity, cls, null, parcelable, bundle, string, 0), requestCode);
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls) {
        startForResult(requestCode, cls, null, null, null);
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls, String string) {
        startForResult(requestCode, cls, null, null, string);
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls, Parcelable parcelable) {
        startForResult(requestCode, cls, parcelable, null, null);
    }

    @Override
    public void startActivityForResult7(int requestCode, Class<?> cls, Bundle bundle) {
        startForResult(requestCode, cls, null, bundle, null);
    }

    @Override
    public void startForResult(int requestCode, Class<?> cls) {
        startActivityForResult(requestCode, cls);
    }

    @Override
    public void startForResult(int requestCode, Class<?> cls, String string) {
        startActivityForResult(requestCode, cls, string);
    }

    @Override
    public void startForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult7(requestCode, cls, bundle);
    }
}
