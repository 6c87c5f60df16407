/*
 * Edits a single organization field. The field is chosen by the "Mode" extra, and the current
 * values come in as a CompInfoBean under "Parcelable". readIntent validates both extras before
 * initViews runs. applyModeToInput then sets the title, initial text, length limit and character
 * filter for that mode. A text watcher keeps the clear button and submit button in step with the
 * input. On submit, the text is put into a fresh CompInfoBean with only the chosen field set;
 * phone and email are trimmed and validated. The bean is sent through editCompany, and the page
 * closes with RESULT_OK when the call returns true.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.util.TextUtil;
import com.jalvavik.callback.Callback;
import com.jalvavik.helper.EditTextHelper;

/**
 * 企业组织信息修改页面
 *
 * 包含一个文本输入框、一个清除按钮、一个提交按钮
 */
public class EnterpriseEditInfoActivity extends BaseActivity {
    // 输入模式：修改名称、修改地址
    public static final int MODE_NAME = 1;
    /**
     * These values are what callers put into the "Mode" extra. 0 is reserved as the value read
     * when the extra is absent.
     */
    public static final int MODE_ADDRESS = 2;
    public static final int MODE_PHONE = 3;
    public static final int MODE_EMAIL = 4;
    public static final int MODE_INVOICE_TITLE = 5;
    public static final int MODE_TAX_NUMBER = 6;

    private int mode;                    // 当前输入模式
    /**
     * compInfo only supplies the initial text. submit sends a separate bean instead of this one.
     */
    private CompInfoBean compInfo;       // 组织信息对象

    private EditText inputView;          // 输入框
    private View clearView;              // 清除按钮
    private View submitView;             // 提交按钮

    // //////////////////////////////////////////////////////////////////////////// 生命周期 ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_edit_info);
        applyThemeStatusBar();

        readIntent();
    }

    // //////////////////////////////////////////////////////////////////////////// 页面启动 ////

    // 读取启动参数
    private void readIntent() {
        compInfo = getIntent().getParcelableExtra("Parcelable");
        mode = getIntent().getIntExtra("Mode", 0);
        // getIntExtra returns 0 when "Mode" is missing, so a missing mode or bean closes the page
        // before any view is bound.
        if (compInfo == null || mode == 0) {
            finish();
            return;
        }
        initViews();
    }

    // //////////////////////////////////////////////////////////////////////////// 初始化 ////

    private void initViews() {
        inputView = findViewOf(R.id.editText);
        clearView = findViewById(R.id.ivClose);
        submitView = findViewById(R.id.btnSubmit);

        inputView.setOnEditorActionListener(editorActionListener);
        // The text is filled before textWatcher is attached, so that initial setText does not run
        // the watcher. That is why the clear button's visibility is set by hand on the next line.
        applyModeToInput();
        clearView.setVisibility(inputView.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
        inputView.addTextChangedListener(textWatcher);
        clearView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
    }

    // 初始化输入框模式
    private void applyModeToInput() {
        int maxLength;
        switch (mode) {
            case MODE_NAME:
                setTitleResource(R.string.organ_name);
                inputView.setText(compInfo.getCompTrueName());
                maxLength = getResources().getInteger(R.integer.max_comp_name_length);
                break;
            case MODE_ADDRESS:
                setTitleResource(R.string.address_detail);
                inputView.setText(compInfo.getAddress());
                maxLength = getResources().getInteger(R.integer.max_address_length);
                break;
            case MODE_PHONE:
                setTitleResource(R.string.contact_information);
                inputView.setText(compInfo.getLianxrtel());
                // The phone length is a fixed 13, not a resource value.
                maxLength = 13;
                // The pattern matches every character other than digits and the hyphen.
                EditTextHelper.addRegexFilter(inputView, "[^0-9-]");
                break;
            case MODE_EMAIL:
                setTitleResource(R.string.email_address);
                inputView.setText(compInfo.getMail());
                maxLength = getResources().getInteger(R.integer.max_name_length);
                // The pattern matches every character other than ASCII letters, digits and the
                // characters @ . _ -.
                EditTextHelper.addRegexFilter(inputView, "[^a-zA-Z0-9@._-]");
                break;
            case MODE_INVOICE_TITLE:
                setTitleResource(R.string.invoice_title);
                inputView.setText(compInfo.getInvoiceTitle());
                maxLength = getResources().getInteger(R.integer.max_comp_name_length);
                break;
            case MODE_TAX_NUMBER:
                setTitleResource(R.string.tax_number);
                inputView.setText(compInfo.getTaxNumber());
                maxLength = getResources().getInteger(R.integer.max_tax_number_length);
                EditTextHelper.setUpperAlphanumeric(inputView);
                break;
            default:
                // An unknown non-zero mode finishes the page and returns before a length limit is
                // added.
                finish();
                return;
        }
        // Every known mode reaches this line with maxLength assigned.
        EditTextHelper.addMaxLengthWatcher(inputView, maxLength);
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

    // 校验更改提交按钮是否可用
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = inputView.getText().toString().length();
            // 更新叉叉按钮
            clearView.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            // 更新提交按钮
            boolean submitEnable = mode != MODE_NAME || length != 0;
            submitView.setEnabled(submitEnable);
        }
    };

    // //////////////////////////////////////////////////////////////////////////// 提交 ////

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose:
                    // Setting empty text goes through textWatcher, which hides this button and, in
                    // name mode, disables submit.
                    inputView.setText("");
                    break;
                case R.id.btnSubmit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    // 发起提交请求
    private void submit() {
        // 读取用户输入
        String text = inputView.getText().toString();
        // A new bean is sent with only the edited field set, not a modified copy of compInfo.
        CompInfoBean compInfoBean = new CompInfoBean();
        // 组织修改数据
        switch (mode) {
            case MODE_NAME:
                compInfoBean.setCompTrueName(text);
                break;
            case MODE_ADDRESS:
                compInfoBean.setAddress(text);
                break;
            case MODE_PHONE:
                // The phone is trimmed. An empty value passes so the phone can be cleared. A
                // non-empty value must pass either the mobile or the telephone check, or a toast
                // is shown and no request is made.
                String phone = text.trim();
                if (!TextUtils.isEmpty(phone)
                        && !TextUtil.isMobileNumber(phone)
                        && !TextUtil.isTelephoneNumber(phone)) {
                    showToast(R.string.please_check_phone);
                    return;
                }
                compInfoBean.setLianxrtel(phone);
                break;
            case MODE_EMAIL:
                // The email is trimmed. An empty value is accepted, and a non-empty value that
                // fails isEmail stops the submit with a toast.
                String email = text.trim();
                if (!TextUtils.isEmpty(email) && !TextUtil.isEmail(email)) {
                    showToast(R.string.please_check_email);
                    return;
                }
                compInfoBean.setMail(email);
                break;
            case MODE_INVOICE_TITLE:
                compInfoBean.setInvoiceTitle(text);
                break;
            case MODE_TAX_NUMBER:
                compInfoBean.setTaxNumber(text);
                break;
            default:
                finish();
                return;
        }
        showLoadingData();
        MeetingApi.getInstance().editCompany(compInfoBean, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                hideLoading();
                // On a false result only the loading indicator is hidden, and the page stays open
                // for another attempt.
                if (value) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
