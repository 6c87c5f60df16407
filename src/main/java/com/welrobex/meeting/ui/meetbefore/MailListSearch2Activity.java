/*
 * Filters the contact list fetched from MeetingApi as the user types, and offers a server account
 * lookup when no contact matches. loadUsers rebuilds allUsers from the result through
 * MailListPresenter.buildUniqueItems and refilters, and every text change also refilters, so the
 * list reflects the latest query over the latest data. When filtering leaves nothing, the lookup
 * row appears; tapping it calls searchAccount, which either opens the found user's profile or
 * shows a not-found notice or an error toast.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class MailListSearch2Activity extends BaseActivity {

    private View clearButton, resultLayout, notExistView;
    private TextView resultText;
    private EditText searchInput;
    private MailListPresenter searchAdapter;
    /**
     * Full contact list; loadUsers replaces it rather than mutating it, and each query filters it
     * into a fresh list.
     */
    private List<MailListUserItem> allUsers = new ArrayList<MailListUserItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list_search2);
        setStatusBarColor2(getResources().getColor(R.color.gray_bg));
        initViews();

        loadUsers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request code 11 refetches the contacts; other results are ignored,
        // including request 1 started by searchAccount.
        if (requestCode == 11) {
            loadUsers();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterUsers();
            // Any edit hides the not-found notice from an earlier lookup, since that notice
            // referred to the old query.
            setViewVisibility(notExistView, View.GONE);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCancel:
                    onBackPressed();
                    break;

                case R.id.ivClose:
                    // Clearing the text also triggers afterTextChanged, which hides the clear
                    // button and refilters.
                    searchInput.setText("");
                    filterUsers();
                    break;

                case R.id.llSearchResult:
                    searchAccount();
                    break;

                default:
                    break;
            }

        }
    };

    private void initViews() {
        setTitleResource(R.string.mail_list);
        searchInput = findViewOf(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchInput.addTextChangedListener(textWatcher);
        resultLayout = findViewById(R.id.llSearchResult);
        notExistView = findViewById(R.id.tvUserNotExist);
        resultText = findViewOf(R.id.tvSearchResult);
        searchAdapter = new MailListPresenter(this);
        searchAdapter.setAdapterEmptyInfo(null);
        searchAdapter.setEmptyInfo("");
        searchAdapter.setEmptyLogo(R.drawable.nullimage);
        findViewById(R.id.tvCancel).setOnClickListener(clickListener);
        resultLayout.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        showSoftInput(searchInput);
    }

    private void loadUsers() {
        showLoadingData();
        MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {
            @Override
            public void onResult(List<UserInfoBean> result) {
                hideLoading();

                // A null result leaves the previous list in place; the loading indicator is hidden
                // either way.
                if (result != null) {
                    allUsers = MailListPresenter.buildUniqueItems(result);

                    filterUsers();
                }
            }
        });
    }

    private void filterUsers() {
        // The query is trimmed, so whitespace alone counts as empty and shows the full list with
        // the lookup row hidden.
        String queryText = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(queryText)) {
            searchAdapter.bindMailList(allUsers);
            resultLayout.setVisibility(View.GONE);
        } else {
            List<MailListUserItem> resultItems = new ArrayList<>();
            for (MailListUserItem item : allUsers) {
                if (item.fuzzyQuery(queryText)) {
                    resultItems.add(item);
                }
            }
            searchAdapter.bindMailList(resultItems);

            // The lookup row appears only when a non-empty query matches no contact, and its label
            // echoes the query; for example, "abc" with no matches shows the find-account text
            // followed by ": abc".
            if (resultItems.size() > 0) {
                resultLayout.setVisibility(View.GONE);
                return;
            }
            resultLayout.setVisibility(View.VISIBLE);
            resultText.setText(getString(R.string.find_account_phone) + "：" + queryText);
        }
    }

    private void searchAccount() {
        // Uses the current trimmed text, which is non-empty whenever the lookup row is visible.
        String value = searchInput.getText().toString().trim();

        showLoadingData();
        MeetingApi.getInstance().searchFriend(value, false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();

                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Parcelable", result);
                    bundle.putInt("Mode", PersonalUserInfoActivity.MODE_SEARCH);
                    startActivityForResult7(1, PersonalUserInfoActivity.class, bundle);
                } else {
                    // On failure the reason is read from SessionManager's mode, not from the
                    // callback; the two codes marked below show the inline not-found notice
                    // instead of a toast.
                    int mode = SessionManager.getInstance().getMode();
                    if (mode == 9 || mode == 35) {// 用户不存在
                        resultLayout.setVisibility(View.GONE);
                        notExistView.setVisibility(View.VISIBLE);
                        return;
                    }

                    showToast(WebErrorMessages.getErrorMessage(getApplicationContext(), mode));
                }
            }
        });
    }
}
