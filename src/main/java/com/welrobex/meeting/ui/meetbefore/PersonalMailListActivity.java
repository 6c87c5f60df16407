/*
 * Lists the current user's personal contacts with a live search box. Loading is chained: the
 * current user is fetched and handed to PersonalInvitePresenter, then loadCommunications fills
 * userItems, and filterList binds either the full list or the matches to MailListPresenter. The
 * invite helper also receives activity and permission results, and it calls refreshListener when
 * an invite finishes, which reloads the list. userItems always holds the unfiltered list, so
 * search never loses entries.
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
import com.welrobex.meeting.ui.meetbefore.userlist.InviteCallback;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.PersonalInvitePresenter;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 联系人列表
 */
public class PersonalMailListActivity extends BaseActivity {

    private View noDataView;
    private View hasDataView;
    private MailListPresenter mailListView;
    private PersonalInvitePresenter contactHelper;
    private EditText searchEdit;
    private View clearSearchView;
    private UserInfoBean currentUser;
    /**
     * Replaced on each load and only read by filterList.
     */
    private List<MailListUserItem> userItems = new ArrayList<>();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is visible only while the text is non-empty, and every edit reapplies
            // the filter.
            clearSearchView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_mail_list);
        applyThemeStatusBar();
        initViews();
        // On recreation a saved user is reused and only the list is reloaded. A fresh start, or a
        // state saved before the user arrived, fetches the user first, because the invite helper
        // needs it before the list is shown.
        if (savedInstanceState != null) {
            currentUser = savedInstanceState.getParcelable("Parcelable");
            if (currentUser == null) {
                loadCurrentUser();
            } else {
                applyCurrentUser();
                loadMailList();
            }
        } else {
            loadCurrentUser();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
        // May be null if the user had not loaded yet. onCreate treats that case as a fresh start.
        save.putParcelable("Parcelable", currentUser);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The helper sees every result, before this activity checks for its own code 11, which
        // reloads the list.
        contactHelper.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 11) {
            loadMailList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        contactHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        setTitleResource(R.string.personal_mail_list);
        searchEdit = findViewOf(R.id.etSearch);
        clearSearchView = findViewById(R.id.ivClose);
        searchEdit.addTextChangedListener(searchWatcher);
        mailListView = new MailListPresenter(this);
        contactHelper = new PersonalInvitePresenter(this, refreshListener);

        noDataView = findViewById(R.id.llPersonalNoData);
        hasDataView = findViewById(R.id.llHaveData);

        // Both views stay hidden until the first list load decides which one applies.
        noDataView.setVisibility(View.GONE);
        hasDataView.setVisibility(View.GONE);

        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher, which refilters on its own.
                searchEdit.setText("");
                filterList();
            }
        });
    }

    private void loadCurrentUser() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {

            @Override
            public void onResult(UserInfoBean userInfoBean) {
                hideLoading();
                if (userInfoBean != null) {
                    currentUser = userInfoBean;
                    applyCurrentUser();
                    loadMailList();
                } else {
                    // Without a user the invite helper cannot be set up, so the screen closes.
                    finish();
                }
            }
        });
    }

    private void applyCurrentUser() {
        contactHelper.setUserInfo(currentUser);
    }

    private void loadMailList() {
        showLoadingData();
        MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {

            @Override
            public void onResult(List<UserInfoBean> list) {
                hideLoading();
                if (list != null) {
                    // The list returned by filterByJoinChannel with "personal" becomes the new
                    // full list. An empty result shows the no-data view and does not rebind the
                    // adapter. A null list closes the screen.
                    userItems = MailListPresenter.filterByJoinChannel(list, "personal");
                    if (userItems.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        hasDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        hasDataView.setVisibility(View.VISIBLE);
                        filterList();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    private void filterList() {
        // The text is trimmed, so whitespace alone counts as an empty search.
        String condition = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(condition)) {
            // The footer shows the total count, e.g. "12 contacts".
            mailListView.setAdapterEmptyInfo(getResources().getQuantityString(R.plurals.mail_list_num_tips, userItems.size(), userItems.size()));
            mailListView.bindMailList(userItems);
        } else {
            // While searching there is no count footer. Each item is matched with fuzzyQuery, and
            // matches keep their original order.
            mailListView.setAdapterEmptyInfo(null);
            List<MailListUserItem> filterList = new ArrayList<>();
            for (MailListUserItem item : userItems) {
                if (item.fuzzyQuery(condition, true)) {
                    filterList.add(item);
                }
            }
            mailListView.bindMailList(filterList);
        }
    }

    /**
     * Called by the invite helper when an invite finishes, so the list picks up the new contact.
     */
    private InviteCallback refreshListener = new InviteCallback() {

        @Override
        public void onInviteDone() {
            loadMailList();
        }
    };


}
