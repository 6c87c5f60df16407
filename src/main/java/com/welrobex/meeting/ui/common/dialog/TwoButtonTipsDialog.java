/*
 * Shows a titled message with up to two buttons in a dialog that back press and outside touch
 * cannot cancel, so users close it through its buttons. Every constructor delegates to the full
 * one, which sets texts, button visibility and the divider. Each button dismisses before calling
 * its optional listener.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.view.ScreenSizedDialog;

public class TwoButtonTipsDialog extends ScreenSizedDialog {
	private TextView titleView;
	private TextView contentView;
	private TextView firstButton;
	private TextView secondButton;
	private View buttonLine;

	/**
	 * The left button is shown but gets no listener, so it only closes the dialog.
	 */
	public TwoButtonTipsDialog(Context context, String title, String content,
                               View.OnClickListener rightButtonListener) {
		this(context, title, content, true, null, null, true, null,
				rightButtonListener);
	}

	/**
	 * Both buttons visible with custom texts; again only the right button has a listener.
	 */
	public TwoButtonTipsDialog(Context context, String title, String content, String leftText,
                               String rightText, View.OnClickListener rightButtonListener) {
		this(context, title, content, true, leftText, null, true, rightText,
				rightButtonListener);
	}

	/**
	 * Hides the left button, leaving a single right button with the given text.
	 */
	public TwoButtonTipsDialog(Context context, String title, String content, String rightText,
                               View.OnClickListener rightButtonListener) {
		this(context, title, content, false, null, null, true, rightText, rightButtonListener);
	}

	public TwoButtonTipsDialog(Context context, String title, String content,
                               boolean leftButtonVisible, String leftText,
                               View.OnClickListener leftButtonListener,
                               boolean rightButtonVisible, String rightText,
                               final View.OnClickListener rightButtonListener) {
		super(context, R.layout.dialog_hw_tips_4, R.style.CustomProgressDialog);
		contentView = (TextView) findViewById(R.id.tvContent);
		titleView = (TextView) findViewById(R.id.tvTitle);
		firstButton = (TextView) findViewById(R.id.btn1);
		secondButton = (TextView) findViewById(R.id.btn2);
		buttonLine = findViewById(R.id.btnLine);

		setCancelable(false);

		// Null or empty title and content keep whatever the layout holds.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		if (!TextUtils.isEmpty(content)) {
			contentView.setText(content);
		}

		firstButton.setVisibility(leftButtonVisible ? View.VISIBLE : View.GONE);
		secondButton.setVisibility(rightButtonVisible ? View.VISIBLE : View.GONE);
		// The divider between buttons appears only when both are visible.
		buttonLine.setVisibility(leftButtonVisible && rightButtonVisible ? View.VISIBLE : View.GONE);

		if (leftText != null) {
			firstButton.setText(leftText);
		}
		if (rightText != null) {
			secondButton.setText(rightText);
		}

		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TwoButtonTipsDialog.this.dismiss();
				if (leftButtonListener != null) {
					leftButtonListener.onClick(view);
				}
			}
		});
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TwoButtonTipsDialog.this.dismiss();
				if (rightButtonListener != null) {
					rightButtonListener.onClick(view);
				}
			}
		});
	}

	public TextView getFirstButton() {
		return firstButton;
	}

	public TextView getSecondButton() {
		return secondButton;
	}
}
