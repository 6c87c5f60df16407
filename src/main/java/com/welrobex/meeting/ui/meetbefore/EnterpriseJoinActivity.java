/*
 * Lets a user join an organization by typing its ID, after first fetching the current user; only a
 * non-null user keeps the screen open. The submit button is enabled only while the trimmed ID is
 * non-empty. A click runs submit, which, for a user whose status is 1, first cancels the pending
 * application through the API and only then calls joinCompany. Each network step shows the loading
 * indicator and hides it in its callback. A successful join reports RESULT_OK to the caller and
 * closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

/**
 * 加入企业
 */
public class EnterpriseJoinActivity extends BaseActivity {

    private EditText compIdEdit;
    private Button submitButton;

    /**
     * Filled only by loadUserInfo's callback; submit reads its status to decide whether a cancel
     * comes first.
     */
    private UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_join);
        applyThemeStatusBar();
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        setTitleResource(R.string.join_organ);
        compIdEdit = findViewOf(R.id.etCompId);
        submitButton = findViewById(R.id.btnSubmit);
        compIdEdit.addTextChangedListener(compIdWatcher);
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * A null user closes the screen, because submit would have nothing to choose the join path
     * from.
     */
    private void loadUserInfo() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();
                if (result != null) {
                    userInfo = result;
                } else {
                    finish();
                }
            }
        });
    }

    private void submit() {
        // status 1: a pending application has to be cancelled before joining another organ
        if (userInfo.getUserStatus() == 1) {
            showLoadingData();
            MeetingApi.getInstance().cancelUserApply(new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    hideLoading();
                    // RESULT_OK is set as soon as the cancel succeeds, so the caller receives it
                    // even if the join that follows fails; a false result stops here without
                    // joining.
                    if (result) {
                        SessionManager.getInstance().setLoaded(true);
                        setResult(Activity.RESULT_OK);
                        joinCompany();
                    }
                }
            });
        } else {
            joinCompany();
        }
    }

    private void joinCompany() {
        // The ID is sent untrimmed; only the enabling check in compIdWatcher trims it.
        String compId = compIdEdit.getText().toString();
        showLoadingData();
        MeetingApi.getInstance().joinOrgan(compId, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // A false result just hides the loader, keeping the screen open so the user can
                // edit the ID and retry.
                if (result) {
                    showToast(R.string.operation_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    private TextWatcher compIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming keeps the button disabled for input made only of spaces, such as "   ".
            String compId = compIdEdit.getText().toString().trim();
            submitButton.setEnabled(compId.length() > 0);
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submit();
                    break;
            }
        }
    };

}
