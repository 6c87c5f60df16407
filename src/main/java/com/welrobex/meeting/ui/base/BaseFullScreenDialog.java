/*
 * Full-screen dialog base that fills the window with the FullScreenDialog style and wires the
 * close button whenever content is set. It offers status-bar helpers and allows one showing
 * instance per dialog class through a static set of classes. show adds the class to the set, and
 * either a dismiss or detaching from the window removes it. Callers' dismiss listeners are chained
 * behind the internal listener so that removal still happens.
 */
package com.welrobex.meeting.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.display.DensityUtil;

import java.util.HashSet;

public class BaseFullScreenDialog extends Dialog {
    /**
     * Static, so the rule applies across every instance and keys on the runtime subclass.
     */
    private static HashSet<Class<?>> showingClasses = new HashSet<>();
    protected BaseActivity activity;
    private DialogInterface.OnDismissListener userDismissListener;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Always registered; it updates showingClasses first and then forwards to the caller's
     * listener.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            removeFromShowing();
            if (userDismissListener != null) {
                userDismissListener.onDismiss(dialog);
            }
        }
    };

    public BaseFullScreenDialog(@NonNull BaseActivity activity) {
        super(activity, R.style.FullScreenDialog);
        this.activity = activity;
        // super is called because the overridden setter only stores the caller's listener.
        super.setOnDismissListener(dismissListener);
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        // The close button can only be found after the content is in place, so binding follows
        // every setContentView.
        bindCloseButton();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        bindCloseButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //获取Window中的View
        final View decorView = window.getDecorView();
        //设置padding为0
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.dialogFullScreenWindowAnim);
        window.setAttributes(lp);
    }

    protected void bindCloseButton() {
        View btnClose = findViewById(R.id.leftBtn);
        if (btnClose != null) {
            btnClose.setOnClickListener(closeClickListener);
        }
    }

    protected void setTitleRes(int titleRes) {
        String title = activity.getResources().getString(titleRes);
        setTitleText(title);
    }

    protected void setTitleText(String text) {
        View view = findViewById(R.id.titleTv);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * From Lollipop on, content is laid out under a transparent status bar; KitKat falls back to
     * the translucent-status flag.
     */
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void adjustStatusBarHeight() {
        setStatusBarHeight(findViewById(R.id.statusBarBackground));
    }

    /**
     * Only changes the layout params field, so the new height takes effect on the next layout
     * pass.
     */
    protected void setStatusBarHeight(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.getLayoutParams().height = DensityUtil.getStatusBarHeight();
            } else {
                view.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * The spacer lookup needs the content view, so this should run after setContentView.
     */
    protected void initSystemBars() {
        setTransparentStatusBar();
        adjustStatusBarHeight();
    }

    @Override
    public void show() {
        // A second instance of a class that is already showing is silently not shown.
        if (!showingClasses.contains(getClass())) {
            super.show();
            showingClasses.add(getClass());
        }
    }

    private void removeFromShowing() {
        showingClasses.remove(getClass());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The window can be removed with its activity without a dismiss callback.
        removeFromShowing();
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Stores the listener instead of replacing the internal one, which keeps showingClasses up
        // to date.
        this.userDismissListener = listener;
    }
}
