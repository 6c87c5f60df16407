/*
 * Shows a message with an optional title, a checkbox and one confirm button that dismisses the
 * dialog and then calls the given listener. The checkbox state is not read here; callers reach it
 * through getCheckBox, for example inside the confirm listener.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.view.ScreenSizedDialog;

public class TipsWithCheckBoxDialog extends ScreenSizedDialog {
    private TextView titleView;
    private TextView contentView;
    private CheckBox checkBox;
    private TextView confirmButton;

    public TipsWithCheckBoxDialog(Context context, String title,
                                  String content, String confirmText, View.OnClickListener listener) {
        super(context, R.layout.dialog_hw_tips_2, R.style.CustomProgressDialog);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        checkBox = (CheckBox) findViewById(R.id.cbDontTips);
        confirmButton = (TextView) findViewById(R.id.btn1);

        // Only null hides the title; an empty string leaves the view visible with empty text.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        contentView.setText(content);
        if (confirmText != null) {
            // Null keeps the layout's confirm text.
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsWithCheckBoxDialog.this.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }
}
