/*
 * Shows a vote prompt that cannot be cancelled, with a radio group and up to two buttons. Every
 * constructor delegates to the full one, which sets title, button visibility and texts like the
 * other tip dialogs. The right button also records the vote choice in the clicked view's tag
 * before calling its listener, so that listener reads the choice from view.getTag().
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.view.ScreenSizedDialog;

public class VoteTipsDialog extends ScreenSizedDialog {
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private View buttonLine;
	private RadioGroup voteGroup;

	/**
	 * Shows only the right button, with the layout's default text.
	 */
	public VoteTipsDialog(Context context, String title,
			View.OnClickListener rightButtonListener) {
		this(context, title, false, null, null, true, null,
				rightButtonListener);
	}

	public VoteTipsDialog(Context context, String title,
			View.OnClickListener leftButtonListener,
			View.OnClickListener rightButtonListener) {
		this(context, title, true, null, leftButtonListener, true, null,
				rightButtonListener);
	}

	public VoteTipsDialog(Context context, String title, String leftText,
			View.OnClickListener leftButtonListener, String rightText,
			View.OnClickListener rightButtonListener) {
		this(context, title, true, leftText, leftButtonListener, true,
				rightText, rightButtonListener);
	}

	public VoteTipsDialog(Context context, String title, boolean leftButtonVisible,
                          String leftText, View.OnClickListener leftButtonListener,
                          boolean rightButtonVisible, String rightText,
                          final View.OnClickListener rightButtonListener) {
		super(context, R.layout.dialog_hw_tips_3, R.style.CustomProgressDialog);
		voteGroup = (RadioGroup) findViewById(R.id.rgVote);
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton = (TextView) findViewById(R.id.btn1);
		rightButton = (TextView) findViewById(R.id.btn2);
		buttonLine = findViewById(R.id.btnLine);

		// Back press and outside touch cannot close it, so the user must use a button.
		setCancelable(false);

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		leftButton.setVisibility(leftButtonVisible ? View.VISIBLE : View.GONE);
		rightButton.setVisibility(rightButtonVisible ? View.VISIBLE : View.GONE);
		buttonLine.setVisibility(leftButtonVisible && rightButtonVisible ?
				View.VISIBLE: View.GONE);

		if (leftText != null) {
			leftButton.setText(leftText);
		}
		if (rightText != null) {
			rightButton.setText(rightText);
		}

		// The left button sets no tag; it only closes and notifies.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VoteTipsDialog.this.dismiss();
				if (leftButtonListener != null) {
					leftButtonListener.onClick(view);
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VoteTipsDialog.this.dismiss();
				// The tag is written only when there is a listener to read it.
				if (rightButtonListener != null) {
					// Tag is "0" when rbVote is checked, otherwise "1"
					if (voteGroup != null && view != null) {
						// With no radio button checked, getCheckedRadioButtonId returns -1, which
						// also yields "1"; the tag is a String, not an Integer.
						view.setTag("" + (voteGroup.getCheckedRadioButtonId() == R.id.rbVote ? 0 : 1));
					}
					rightButtonListener.onClick(view);
				}
			}
		});
	}

	public TextView getLeftButton() {
		return leftButton;
	}

	public TextView getRightButton() {
		return rightButton;
	}
}
