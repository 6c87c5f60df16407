/*
 * Lets the user pick one company colleague from the address list and hands that user back to the
 * screen that started this one. onCreate sets the title from the launching intent, wires up the
 * search box and the presenter, then starts an asynchronous load. The load callback keeps only
 * entries filtered to the "company" join channel, drops the entry whose user id equals the session
 * uid, and renders through filterUsers. userItems is the full candidate list shared by the load
 * callback, the search watcher and the clear button, and filterUsers always derives the shown rows
 * from it rather than from the previous result. Tapping a row returns that row's UserInfoBean
 * under the "Parcelable" extra with RESULT_OK and closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class SelectEnterpriseUserActivity extends BaseActivity {
    private EditText searchInput;
    private View clearButton;
    private MailListPresenter mailListPresenter;
    /**
     * Starts as an empty list so filterUsers can run before the load returns; typing during
     * loading just binds nothing.
     */
    private List<MailListUserItem> userItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_enterprise_user);
        applyThemeStatusBar();
        readIntentExtras();
        initViews();
        loadUsers();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The title comes from the "String" extra; when the extra is absent, null is passed on to
        // setTitleText.
        String title = intent.getStringExtra("String");
        setTitleText(title);
    }

    private void initViews() {
        searchInput = findViewOf(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchInput.addTextChangedListener(searchWatcher);
        mailListPresenter = new MailListPresenter(this);
        mailListPresenter.setItemClickListener(itemListener);
        mailListPresenter.setAdapterEmptyInfo(null);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the text also fires searchWatcher, which hides this button and
                // re-filters; the explicit filterUsers call then binds the full list again.
                searchInput.setText("");
                filterUsers();
            }
        });
    }

    private void loadUsers() {
        showLoadingData();
        MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {
            @Override
            public void onResult(List<UserInfoBean> users) {
                hideLoading();
                // A null result only hides the loading indicator and leaves the list as it was.
                if (users != null) {
                    //拿到公司用户
                    userItems = MailListPresenter.filterByJoinChannel(users, "company");

                    //剔除自己
                    MailListUserItem deleteElement = null;
                    // Only the first entry matching the current uid is taken, and it is removed
                    // after the loop, because removing inside a for-each would throw
                    // ConcurrentModificationException.
                    for (MailListUserItem item : userItems) {
                        if (TextUtils.equals(SessionManager.getInstance().getUid(), item.getUserInfo().getUserId())) {
                            deleteElement = item;
                            break;
                        }
                    }
                    if (deleteElement != null) {
                        userItems.remove(deleteElement);
                    }
                    // Re-applies whatever search text was typed while loading, so the new list
                    // arrives already filtered.
                    filterUsers();
                }
            }
        });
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
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterUsers();
        }
    };

    private void filterUsers() {
        // Trimmed, so a query of only spaces shows the whole list.
        String searchKey = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            //显示原来列表
            mailListPresenter.bindMailList(userItems);
        } else {
            //显示搜索的列表
            List<MailListUserItem> filterUser = new ArrayList<>();
            for (MailListUserItem item : userItems) {
                // The name matches as a case-sensitive substring, but the title must equal the
                // whole key ignoring case; key "li" matches name "Ali" and title "LI", not name
                // "Li" or title "lin".
                if (item.getName().contains(searchKey) || item.getTitle().equalsIgnoreCase(searchKey)) {
                    filterUser.add(item);
                }
            }
            mailListPresenter.bindMailList(filterUser);
        }
    }

    private OnPositionChangedListener itemListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            // The lookup goes through the presenter because after a search the row position need
            // not be an index into userItems.
            UserInfoBean userInfoBean = mailListPresenter.getUserInfoAt(position);
            Intent intent = new Intent();
            intent.putExtra("Parcelable", userInfoBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
