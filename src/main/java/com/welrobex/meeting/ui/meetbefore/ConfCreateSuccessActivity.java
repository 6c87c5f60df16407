/*
 * Shown after a conference is created. It displays the conference id taken from the intent's
 * "Parcelable" extra, loads the current user, and hands both to a ConfShareCoordinator, which
 * performs the WeChat, QR code and copy-link sharing. initViews creates the coordinator first
 * because loadConfInfo, loadUserInfo and onResume all call it. Permission results are forwarded to
 * the most recently opened QR dialog. Finish closes the screen; Continue opens a fresh creation
 * screen and then closes this one.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.meetbefore.userlist.ConfShareCoordinator;
import com.jalvavik.callback.Callback;

public class ConfCreateSuccessActivity extends BaseActivity {
	
	private ConfInfoBean confInfo;
	private UserInfoBean userInfo;
	private TextView tvConfId;
	private TextView tvShareTitle;
	private ConfShareCoordinator shareHelper;
	/**
	 * Holds the dialog most recently returned by showQrCodeDialog, used only for forwarding
	 * permission results. It stays null until the QR option is tapped.
	 */
	private QrCodeDialog permissionDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_create_success);
		this.applyThemeStatusBar();
		
		initViews();
		
		loadConfInfo();
		
		loadUserInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		shareHelper.refresh();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, 
    		@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
        if (permissionDialog != null) {
        	permissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	private void initViews() {
		shareHelper = new ConfShareCoordinator(this);
		
		setTitleText("");
		
		tvConfId = findViewOf(R.id.tvConfId);
		
		tvShareTitle = findViewOf(R.id.tvShareTitle);
		tvShareTitle.setText(R.string.send_invite);
		
		findViewById(R.id.tvFinish).setOnClickListener(clickListener);
		findViewById(R.id.tvContinue).setOnClickListener(clickListener);
		
		findViewById(R.id.tvShareWechat).setOnClickListener(clickListener);
		findViewById(R.id.tvShareQrcode).setOnClickListener(clickListener);
		findViewById(R.id.tvShareLine).setOnClickListener(clickListener);
		// When the resource flag is false the WeChat option is hidden. Its click listener stays
		// attached, but the view cannot be tapped.
		if (!getResources().getBoolean(R.bool.have_wx_share)) {
			findViewById(R.id.tvShareWechat).setVisibility(View.GONE);
		}
	}
	
	private void loadConfInfo() {
		Intent intent = getIntent();
		confInfo = intent.getParcelableExtra("Parcelable");
		// Without conference info the id text stays unset and the coordinator gets no conference,
		// but the screen stays open.
		if (confInfo != null) {
			// Joins the label and the id with a full-width colon.
			tvConfId.setText(getString(R.string.conf_id) + "：" + confInfo.getConfId());
			shareHelper.setConfInfo(confInfo);
		}
	}

	private void loadUserInfo() {
		showLoadingData();
		MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
		@Override
		public void onResult(UserInfoBean object) {
			hideLoading();
			// Loading is hidden in both cases; a null user closes the screen.
			if (object != null) {
				userInfo = object;
				shareHelper.setUserInfo(userInfo);
			} else {
				finish();
			}
		}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tvFinish:
				finish();
				break;
			case R.id.tvContinue:
				// The new creation screen is started before this one finishes, so this screen does
				// not remain behind it in the back stack.
				startActivity(ConfCreateActivity.class);
				finish();
				break;
			case R.id.tvShareWechat:
				shareHelper.shareToWechat();
				break;
			case R.id.tvShareQrcode:
				permissionDialog = shareHelper.showQrCodeDialog();
				break;
			case R.id.tvShareLine:
				shareHelper.copyShareLink();
				break;
			}
		}
	};
}
