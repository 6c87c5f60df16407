/*
 * Collects a name for a new organization and creates it through MeetingApi.addCompany. The submit
 * button is enabled only while the agreement box is checked and the trimmed name meets a minimum
 * length. Both the text watcher and the checkbox listener re-evaluate this through
 * updateSubmitState. The signed-in user is loaded at start, and both the agreement link and the
 * submit path read it. If the user's status is 1, a cancelUserApply request must succeed before
 * creation starts. A successful creation marks the session loaded, sets a static tab index on
 * MeetBeforeWebActivity, opens the success page and finishes with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserIdBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.jalvavik.callback.Callback;
import com.jalvavik.helper.EditTextHelper;

/**
 * 企业组织创建界面
 * <p>
 * 包含一个输入框、复选框、文本按钮、提交按钮
 */
public class EnterpriseCreateActivity extends BaseActivity {
    private EditText nameEdit;         // 输入框
    private CheckBox agreementBox;     // 协议复选框
    private TextView agreementView;    // 用户协议按钮
    private View submitView;           // 提交按钮

    private UserInfoBean currentUser;  // 当前登陆用户

    // //////////////////////////////////////////////////////////////////////////// 生命周期 ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_create);
        applyThemeStatusBar();

        initViews();
        loadCurrentUser();
    }

    // //////////////////////////////////////////////////////////////////////////// 初始化 ////

    private void initViews() {
        setTitleResource(R.string.create_organ);
        nameEdit = findViewOf(R.id.etName);
        agreementBox = findViewOf(R.id.cbAgreement);
        agreementView = findViewOf(R.id.tvAgreement);
        // Paint.setFlags replaces every existing flag, so anti-aliasing is turned back on in the
        // next line after the underline flag is set.
        agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementView.getPaint().setAntiAlias(true);
        submitView = findViewById(R.id.btnSubmit);

        nameEdit.addTextChangedListener(nameWatcher);
        // The character filter is installed after nameWatcher, so the watcher still sees every
        // accepted change.
        EditTextHelper.setChineseAlphanumericOnly(nameEdit);
        nameEdit.setOnEditorActionListener(editorActionListener);
        agreementBox.setOnCheckedChangeListener(agreementCheckListener);
        agreementView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
    }

    // 读取当前登录用户信息
    private void loadCurrentUser() {
        showLoadingData();
        // The loaded user is needed later by the agreement link URL and by submit's status check.
        // A null result closes the page.
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean value) {
                hideLoading();
                if (value != null) {
                    currentUser = value;
                } else {
                    finish();
                }
            }
        });
    }

    // //////////////////////////////////////////////////////////////////////////// 输入内容监听器 ////

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 输入法回车键：重置焦点
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                resetTitleFocus();
                return true;
            }
            return false;
        }
    };

    // 文本变化监听器：校验字符串长度
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-checks the submit state, so deleting characters below the minimum
            // disables the button again.
            updateSubmitState();
        }
    };

    // 协议复选框监听器
    private CompoundButton.OnCheckedChangeListener agreementCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking or unchecking the agreement applies the same rule as a text change, so
            // either control can enable or disable submit.
            updateSubmitState();
        }
    };

    // 校验更改提交按钮是否可用
    private void updateSubmitState() {
        // Leading and trailing spaces are ignored. With a minimum of 2, the input " a " trims to
        // "a" of length 1 and stays disabled, while "ab" with the box checked enables submit.
        boolean submitEnable = agreementBox.isChecked() && nameEdit.getText().toString().trim().length() >= getResources().getInteger(R.integer.min_name_length);
        submitView.setEnabled(submitEnable);
    }

    // //////////////////////////////////////////////////////////////////////////// 提交 ////

    // 点击事件监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submit();
                    break;
                case R.id.tvAgreement:
                    // The agreement URL is built from currentUser and opened with the agreement_1
                    // string as the page title.
                    PageNavigator.openWebPage(EnterpriseCreateActivity.this, MeetingApi.getUserAgreementUrl(currentUser), getString(R.string.huawang_agreement_1));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses between cancelling a pending request first and creating the organization directly.
     */
    private void submit() {
        // 先取消申请
        if (currentUser.getUserStatus() == 1) {
            showLoadingData();
            MeetingApi.getInstance().cancelUserApply(new Callback<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    hideLoading();
                    if (value) {
                        // 创建组织
                        SessionManager.getInstance().setLoaded(true);
                        setResult(RESULT_OK);
                        createCompany();
                    }
                }
            });
            // Returning here stops the direct createCompany call below from also running, so in
            // this branch creation starts only from the cancel callback.
            return;
        }
        // 创建组织
        createCompany();
    }

    // 创建组织
    private void createCompany() {
        // The name is trimmed the same way as in updateSubmitState, so the sent value is the one
        // that passed the length check.
        String name = nameEdit.getText().toString().trim();
        showLoadingData();
        MeetingApi.getInstance().addCompany(name, new Callback<UserIdBean>() {
            @Override
            public void onResult(UserIdBean value) {
                hideLoading();
                if (value != null) {
                    // pendingTabIndex is a static field shared with MeetBeforeWebActivity. It is
                    // set before the success page starts.
                    MeetBeforeWebActivity.pendingTabIndex = 1;
                    SessionManager.getInstance().setLoaded(true);
                    startActivity(EnterpriseCreateSuccess2Activity.class);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
