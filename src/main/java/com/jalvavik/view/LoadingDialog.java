/*
 * Shows a dialog centred on screen with a progress bar and a message line, built from the
 * dialog_loading layout. Both constructors call initViews, which sets the content view before
 * looking up the bar and the text view by id, and setMessage writes straight into that text view.
 */
package com.jalvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrobex.meeting.R;

/**
 * A progress bar with message text
 *
 */
public class LoadingDialog extends Dialog{

    private ProgressBar progressBar;
    TextView messageView;

    /**
     * Constructor
     * @param context
     */
    public LoadingDialog(Context context) {
        super(context, R.style.SimpleProgressDialogStyle);
        initViews();
    }
    /**
     * Constructor
     * @param context
     * @param theme
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.dialog_loading);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Looked up here so that setMessage can change the text after the dialog is built.
        messageView = (TextView) findViewById(R.id.msgTv);
    }

    /**
     * 设置提示文字
     * @param message
     */
    public void setMessage(String message){
        messageView.setText(message);
    }

}
