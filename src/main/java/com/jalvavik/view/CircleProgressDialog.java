/*
 * Shows a dialog centred on screen that holds a circular progress bar from the
 * dialog_circle_progress layout, and passes progress values to that bar. Both constructors call
 * initViews. initViews sets the content view before findViewById looks up the bar, and setProgress
 * then hands its value unchanged to the bar found there.
 */
package com.jalvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.view.CircleProgressBar;

/**
 * 圆形进度对话框
 *
 */
public class CircleProgressDialog extends Dialog {

    TextView messageView;
    private CircleProgressBar progressBar;

    /**
     * Constructor
     * @param context
     */
    public CircleProgressDialog(Context context) {
        super(context, R.style.SimpleProgressDialogStyle);
        initViews();
    }

    /**
     * Constructor
     * @param context
     * @param theme
     */
    public CircleProgressDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    /**
     * Initialize the layout
     */
    public void initViews() {
        setContentView(R.layout.dialog_circle_progress);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        progressBar = (CircleProgressBar) findViewById(R.id.progress);
    }

    /**
     * set progress
     * @param progress
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }
}
