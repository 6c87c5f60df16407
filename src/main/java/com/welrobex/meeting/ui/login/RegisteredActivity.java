/*
 * Shows the phone number and display name of an already registered account, passed in as a
 * Parcelable extra. The user can then go back to the caller asking either to log in or to retrieve
 * the password.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.helper.EditTextHelper;

public class RegisteredActivity extends BaseActivity {
	private VerificatPhoneBean.ResultBean resultBean;
    private TextView phoneView;
    private TextView userNameView;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogin:
                    // Result codes come from LoginWebActivity: RESULT_LOGIN is -4 and
                    // RESULT_GO_RETRIEVE_PASSWORD is -3, and no data intent is attached.
                    setResult(LoginWebActivity.RESULT_LOGIN);
                    finish();
                    break;
                case R.id.btnRetrievePwd:
                    setResult(LoginWebActivity.RESULT_GO_RETRIEVE_PASSWORD);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        applyThemeStatusBar();
        initViews();
		// Runs after initViews because it fills phoneView and userNameView.
		loadResultBean();
    }

    private void initViews() {
		setTitleText("");
        phoneView = (TextView) findViewOf(R.id.tvPhone);
        userNameView = (TextView) findViewOf(R.id.tvUserName);

        findViewById(R.id.btnLogin).setOnClickListener(clickListener);
        findViewById(R.id.btnRetrievePwd).setOnClickListener(clickListener);
    }

	private void loadResultBean() {
		resultBean = getIntent().getParcelableExtra("Parcelable");
        // Without the extra, a toast reports the problem and both text views stay empty.
        if (resultBean == null) {
            showToast("程序异常：resultBean == null");
        } else {
            phoneView.setText(EditTextHelper.formatGrouped(resultBean.getUserPhone(), 2));
            userNameView.setText(resultBean.getDisplayName());
        }
	}
}
