/*
 * A two-step password change screen, both steps held in one layout. Next compares the typed
 * current password with the one kept in PrefsStore and, on a match, swaps the first panel for the
 * second. Save checks the new password against a regex resource, or a minimum length when that
 * regex is empty, then checks the confirmation and sends the change through ImManager. On success
 * auto-login is turned off and a notice dialog is shown; closing it logs out and returns to
 * LoginActivity. Both buttons share one click listener that dispatches by view id.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImLogoutController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelCallback;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.util.UiUtils;

public class ChangePwdActivity extends BaseActivity {
	
	private LinearLayout llCurrentPwd;
	private EditText editCurrentPwd;
	private LinearLayout llSettingPwd;
	private EditText editNewPwd;
	private EditText editAgainNewPwd;
	
	/**
	 * Set from the first field on each Next click; it is only read inside onNextClick.
	 */
	private String currentPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd2);
		this.enableStatusBar();
		
		initViews();
	}

	private void initViews() {
		setTitleResource(R.string.change_pwd);
		
		llCurrentPwd = (LinearLayout) findViewById(R.id.llCurrentPwd);
		editCurrentPwd = (EditText) findViewById(R.id.editCurrentPwd);
		findViewById(R.id.btnNext).setOnClickListener(clickListener);
		
		llSettingPwd = (LinearLayout) findViewById(R.id.llSettingPwd);
		editNewPwd = (EditText) findViewById(R.id.editNewPwd);
		editAgainNewPwd = (EditText) findViewById(R.id.editAgainNewPwd);
		findViewById(R.id.btnSave).setOnClickListener(clickListener);
	}
	
	/**
	 * There are three outcomes: empty input shows a toast, a mismatch shows a different toast and
	 * stays on step one, and a match retitles the screen and shows the new-password panel.
	 */
	private void onNextClick() {
		currentPwd = editCurrentPwd.getText().toString();
		if (TextUtils.isEmpty(currentPwd)) {
			showToast(R.string.chair_pwd_empty);
			
		} else {
			String pwd = PrefsStore.getInstance().getUserPwd();
			// A stored password of null never equals the input here, because the empty case was
			// already rejected above.
			if (TextUtils.equals(currentPwd, pwd)) {
				setTitleResource(R.string.set_new_pwd);
				llCurrentPwd.setVisibility(View.GONE);
				llSettingPwd.setVisibility(View.VISIBLE);
			} else {
				showToast(R.string.pwd_old_wrong);
			}
		}
	}
	
	private void onSaveClick() {
		resetTitleFocus();
		
		String pwd = editNewPwd.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			showToast(R.string.pwd_new);
			
		} else {
			// A non-empty regex takes priority and the length rule is skipped. String.matches
			// needs the whole input to match, so with a regex of [a-z]+ the input abc1 is
			// rejected.
			String regex = getString(R.string.strong_user_pwd_regex);
			if (!TextUtils.isEmpty(regex)) {
				if (!pwd.matches(regex)) {
					showToast(R.string.user_password_rules);
					return;
				}
				
		    } else {
				// Used only when the regex resource is empty. With a minimum of 8, a 7-character
				// password is rejected and the method returns early.
				int minLength = getResources().getInteger(R.integer.min_user_pwd_length);
				if (pwd.length() < minLength) {
					showToast(R.string.new_pwd_all_of_six);
					return;
				}
		    }
			
			// The confirmation is looked at only after the new password has passed the rule check,
			// so rule errors are reported first.
			String again = editAgainNewPwd.getText().toString();
			if (TextUtils.isEmpty(again)) {
				showToast(R.string.pwd_confirm);
				
			} else if (!TextUtils.equals(pwd, again)) {
				showToast(R.string.pwd_diff);
				
			} else {
				changePassword(pwd);
			}
		}
	}
	
	public void changePassword(String newPwd) {
		// The listener is handed to the loading indicator before the request exists. The request
		// returned by changePassword is attached to it afterwards.
		CancelKeyListener keyListener = new CancelKeyListener();
		showLoadingData(keyListener);
		
		keyListener.setRequest(ImManager.getInstance().changePassword(newPwd, new ResultCallback<String>() {
    	@Override
		public void onResult(boolean success, int resultCode, String resultString) {
    		// Loading is hidden before either branch, so a failure leaves the form usable for
    		// another try.
    		hideLoading();
			if (success) {
				showSuccessDialog();
				
			} else {
				showToast(ErrorMessages.getErrorMessage(getApplicationContext(), resultCode));
			}
    	}
    }));
	}
	
	private void showSuccessDialog() {
    	// Auto-login is switched off as soon as the change succeeds, before the user responds to
    	// the dialog.
    	PrefsStore.getInstance().setAutoLogin(false);
    	
		Resources resources = getResources();
		String message = resources.getString(R.string.pwd_success_relogin);
		String action = resources.getString(R.string.i_already_know);
		// Logout is tied to the dialog's dismissal rather than to its button, so however the
		// dialog closes, logout follows.
		UiUtils.showCustomDialog(this, true, message, action, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				logout();
			}
		});
	}
	
	/**
	 * LoginActivity is reached by two routes: the cancel callback logs out of IM locally and
	 * navigates, or the logout request succeeds. A failed request only shows a toast.
	 */
	private void logout() {
		CancelKeyListener keyListener = new CancelKeyListener();
		keyListener.setCancelCallback(new CancelCallback() {
			@Override
			public void onCancel() {
				ImManager.getInstance().logout();
				
				startActivity(LoginActivity.class);
				// Starts the login screen first, then asks AppManager to finish every tracked
				// activity except LoginActivity.
				AppManager.getInstance().finishAllExcept(LoginActivity.class);
			}
        });
		
		showLoadingData(R.string.is_logout_ing, keyListener);
		keyListener.setRequest(ImLogoutController.getInstance().logout(
				new ResultCallback() {
			@Override
			public void onResult(boolean success, int resultCode, Object object) {
				hideLoading();
				if (success) {
					startActivity(LoginActivity.class);
					AppManager.getInstance().finishAllExcept(LoginActivity.class);
					
				} else {
					showToast(ErrorMessages.getErrorMessage(getApplicationContext(), resultCode));
				}
			}
		}));
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnNext:
				onNextClick();
                break;
			case R.id.btnSave:
				onSaveClick();
                break;
			}
		}
	};
}
