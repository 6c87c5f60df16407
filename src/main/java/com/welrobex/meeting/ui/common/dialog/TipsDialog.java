/*
 * Builds a one- or two-button tip dialog around a message. Every constructor funnels into the full
 * one, which sets the message, shows or hides each button, and shows the divider only when both
 * buttons are visible. A null button text keeps the layout's own text. Each button dismisses the
 * dialog before calling its optional listener.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.view.ScreenSizedDialog;

public class TipsDialog extends ScreenSizedDialog {
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private View buttonLine;

    /**
     * Shows only the right button, with the layout's default text.
     */
    public TipsDialog(Context context, String content,
                      View.OnClickListener rightButtonListener) {
        this(context, content, false, null, null, true, null, rightButtonListener);
    }

    /**
     * Shows both buttons with the layout's default texts.
     */
    public TipsDialog(Context context, String content,
                      View.OnClickListener leftButtonListener,
                      View.OnClickListener rightButtonListener) {
        this(context, content, true, null, leftButtonListener, true, null, rightButtonListener);
    }

    public TipsDialog(Context context, String content, String leftText,
                      View.OnClickListener leftButtonListener, String rightText,
                      View.OnClickListener rightButtonListener) {
        this(context, content, true, leftText, leftButtonListener, true, rightText, rightButtonListener);
    }

    public TipsDialog(Context context, String content,
                      boolean leftButtonVisible, String leftText,
                      View.OnClickListener leftButtonListener,
                      boolean rightButtonVisible, String rightText,
                      View.OnClickListener rightButtonListener) {
        super(context, R.layout.dialog_hw_tips_1, R.style.CustomProgressDialog);
        contentView = (TextView) findViewById(R.id.tvContent);
        leftButton = (TextView) findViewById(R.id.btn1);
        rightButton = (TextView) findViewById(R.id.btn2);
        buttonLine = findViewById(R.id.btnLine);

        contentView.setText(content);
        leftButton.setVisibility(leftButtonVisible ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(rightButtonVisible ? View.VISIBLE : View.GONE);
        buttonLine.setVisibility(leftButtonVisible && rightButtonVisible
                ? View.VISIBLE : View.GONE);

        // Null leaves the layout's text, while an empty string does blank the button.
        if (leftText != null) {
            leftButton.setText(leftText);
        }
        if (rightText != null) {
            rightButton.setText(rightText);
        }

        // Dismissing first means the listener runs after the dialog has closed, and a null
        // listener makes the button a plain close.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsDialog.this.dismiss();
                if (leftButtonListener != null) {
                    leftButtonListener.onClick(view);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsDialog.this.dismiss();
                if (rightButtonListener != null) {
                    rightButtonListener.onClick(view);
                }
            }
        });
    }

    /**
     * Exposed so callers can restyle or change a button after construction.
     */
    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }
}
