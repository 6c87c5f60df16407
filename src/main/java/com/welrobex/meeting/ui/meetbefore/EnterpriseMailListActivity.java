/*
 * Shows the members of the user's company with a live search, or a no-company view when the user
 * is in none. onCreate reads the mode, builds the views and presenters, then gets the user from
 * the saved state or from the API. updateView chooses the view and title and, for a company
 * member, loads the mail list. The loaded list is filtered on each search change and handed to
 * MailListPresenter for display. EnterpriseEntryPresenter receives the user, activity results and
 * permission results, and its invite callback reloads the user, which rebuilds the whole screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.EnterpriseEntryPresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.InviteCallback;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.RequestCodes;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业通信录
 */
public class EnterpriseMailListActivity extends BaseActivity {

    /**
     * Values of the "Mode" intent extra; any value other than MODE_MY_ORGAN behaves like
     * MODE_ENTERPRISE.
     */
    public static final int MODE_ENTERPRISE = 0;
    public static final int MODE_MY_ORGAN = 1;
    private int mode;

    private View noCompView;
    private View haveCompView;
    private EditText searchInput;
    private View clearButton;

    private MailListPresenter mailListPresenter;
    private EnterpriseEntryPresenter entryPresenter;

    /**
     * Starts empty so that filterUserList can run before the list loads, for example from the
     * clear button, binding an empty list with a count of 0.
     */
    private List<MailListUserItem> userItems = new ArrayList<>();

    private UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_mail_list);
        applyThemeStatusBar();
        readMode();
        initViews();
        // On recreation a saved user is restored without a network call, and a missing one is
        // loaded again; updateView still reloads the mail list if the user is in a company.
        if (savedInstanceState == null) {
            loadUserInfo();
        } else {
            userInfo = savedInstanceState.getParcelable("Parcelable");
            if (userInfo == null) {
                loadUserInfo();
            } else {
                entryPresenter.setUserInfo(userInfo);
                updateView();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user is saved under the same "Parcelable" key that onCreate reads, so a recreated
        // screen skips the user request.
        outState.putParcelable("Parcelable", userInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees every result first; REQUEST_PERSONAL_INFO also reloads the list, whatever
        // the result code.
        entryPresenter.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.REQUEST_PERSONAL_INFO) {
            loadMailList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        entryPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void readMode() {
        mode = getIntent().getIntExtra("Mode", MODE_ENTERPRISE);
    }

    /**
     * Must run before the user is loaded or restored, because both paths use entryPresenter and
     * the views set up here.
     */
    private void initViews() {
        if (mode == MODE_MY_ORGAN) {
            setTitleResource(R.string.my_organ);
            // In MODE_MY_ORGAN the llNoOrgan view is hidden here, and nothing in this class shows
            // it again.
            findViewById(R.id.llNoOrgan).setVisibility(View.GONE);
        } else {
            setTitleResource(R.string.enterprise_mail_list);
        }
        noCompView = findViewById(R.id.svNoComp);
        haveCompView = findViewById(R.id.llHaveComp);
        searchInput = findViewOf(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchInput.addTextChangedListener(searchWatcher);
        mailListPresenter = new MailListPresenter(this);
        // refreshListener is passed here, so a completed invite triggers a full user reload.
        entryPresenter = new EnterpriseEntryPresenter(this, refreshListener);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires searchWatcher, which hides this button.
                searchInput.setText("");
                filterUserList();
            }
        });
    }

    private void loadUserInfo() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();
                if (result != null) {
                    userInfo = result;
                    entryPresenter.setUserInfo(userInfo);
                    updateView();
                } else {
                    // A null user closes the screen, since both the view choice and the entry
                    // presenter depend on it.
                    finish();
                }
            }
        });
    }

    /**
     * A company member gets the company name as the title; otherwise the mode title from initViews
     * is set again, so a reload that finds no company drops the company title.
     */
    private void updateView() {
        boolean isInComp = userInfo.isInComp();
        if (isInComp) {
            setTitleText(userInfo.getCompTrueName());
            noCompView.setVisibility(View.GONE);
            haveCompView.setVisibility(View.VISIBLE);
            loadMailList();
        } else {
            if (mode == MODE_MY_ORGAN) {
                setTitleResource(R.string.my_organ);
            } else {
                setTitleResource(R.string.enterprise_mail_list);
            }
            noCompView.setVisibility(View.VISIBLE);
            haveCompView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from updateView and after REQUEST_PERSONAL_INFO; each call replaces userItems rather
     * than adding to it.
     */
    private void loadMailList() {
        showLoadingData();
        MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {
            @Override
            public void onResult(List<UserInfoBean> result) {
                hideLoading();
                if (result != null) {
                    // Only the items that MailListPresenter.filterByJoinChannel returns for the
                    // "company" channel are kept, and a null result closes the screen.
                    userItems = MailListPresenter.filterByJoinChannel(result, "company");
                    filterUserList();
                } else {
                    finish();
                }
            }
        });
    }

    private void filterUserList() {
        String searchWords = searchInput.getText().toString().trim();
        // Blank or whitespace-only search shows every user with a count line, e.g. "12 members".
        if (TextUtils.isEmpty(searchWords)) {
            mailListPresenter.setAdapterEmptyInfo(getResources().getQuantityString(R.plurals.mail_list_num_tips_organ, userItems.size(), userItems.size()));
            mailListPresenter.bindMailList(userItems);
        } else {
            // While searching, the count line is cleared and a fresh list is built each time, so
            // userItems itself is never narrowed; typing "an" and then deleting it shows the full
            // list again.
            mailListPresenter.setAdapterEmptyInfo(null);
            List<MailListUserItem> filterItems = new ArrayList<>();
            for (MailListUserItem userItem : userItems) {
                if (userItem.fuzzyQuery(searchWords)) {
                    filterItems.add(userItem);
                }
            }
            mailListPresenter.bindMailList(filterItems);
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button follows the raw length, so "  " shows it even though the trimmed search
            // then lists everyone.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterUserList();
        }
    };

    private InviteCallback refreshListener = new InviteCallback() {
        @Override
        public void onInviteDone() {
            loadUserInfo();
        }
    };

}
