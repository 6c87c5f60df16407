/*
 * Shows incoming friend and enterprise requests as a paged list where each row can be agreed to or
 * refused. Paging uses the loading flag, currentPage and pageSize inherited from
 * BaseListUpPushLoadActivity: loadApplyPage appends one page per call, and loadNextPage triggers
 * it. An action sends checkFriendRequest with "2" for agree or "3" for refuse. On success it
 * updates the row's status, sets RESULT_OK for the caller, and sends an IM notification whose type
 * and wording depend on whether the requester is personal or a company.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseListUpPushLoadActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ApplyUserAdapter;
import com.jalvavik.callback.Callback;

import java.util.List;

/**
 * 描述：  新的申请
 */

public class PersonalNewApplyUsersActivity extends BaseListUpPushLoadActivity {

    private ApplyUserAdapter adapter;
    private ListView listView;
    private UserInfoBean currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_new_apply_users);
        applyThemeStatusBar();
        initViews();
        // Both loads start together. An action tapped before currentUser arrives is ignored, and a
        // null user closes the screen.
        loadCurrentUser();
        loadApplyPage();
    }

    private void initViews() {
        setTitleResource(R.string.new_apply);
        listView = findViewOf(R.id.mListView);
        adapter=new ApplyUserAdapter(this,itemListener);
        setupListView(listView);
        listView.setAdapter(adapter);
        // Paging state is reset before the first loadApplyPage call reads currentPage.
        resetPaging();
    }

    private void loadCurrentUser() {
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {

            @Override
            public void onResult(UserInfoBean userInfoBean) {
                if (userInfoBean != null) {
                    currentUser = userInfoBean;
                } else {
                    finish();
                }
            }
        });
    }

    private void loadApplyPage() {
        // The loading flag blocks overlapping page requests. State 1 is set before the request and
        // 0 when it returns.
        if (!loading) {
            setLoadState(1);
            MeetingApi.getInstance().queryFriendRequests(currentPage, pageSize, new Callback<List<UserInfoBean>>() {

                @Override
                public void onResult(List<UserInfoBean> userInfoBeans) {
                    setLoadState(0);
                    if (userInfoBeans != null) {
                        // The page advances only on a non-null result, so a failed call leaves
                        // currentPage unchanged for the next attempt.
                        currentPage++;
                        adapter.addItems(userInfoBeans);
                        adapter.notifyDataSetChanged();
                        // A short page marks the end. For example, with pageSize 20 a reply of 7
                        // items sets state 2.
                        if (userInfoBeans.size() < pageSize) {
                            setLoadState(2);
                        }
                    }
                    // The empty view depends on the adapter's total count, so a failed later page
                    // keeps the rows already loaded.
                    setNoDataVisible(adapter.getCount() == 0);
                }
			});
        }
    }

    @Override
    protected void loadNextPage() {
        loadApplyPage();
    }

    private ApplyUserAdapter.ApplyActionListener itemListener = new ApplyUserAdapter.ApplyActionListener() {

        @Override
        public void onRefuse(final int position) {
            // Refuse sends action "3". Agree sends "2".
            UserInfoBean userInfo = (UserInfoBean) adapter.getItem(position);
            handleApply(userInfo, "3");
        }

        @Override
        public void onAgree(int position) {
            final UserInfoBean userInfo = (UserInfoBean) adapter.getItem(position);
            handleApply(userInfo, "2");
        }
    };

    private void handleApply(final UserInfoBean userInfo, final String action) {
        if (currentUser == null) {
            return;
        }
        showLoadingData();
        MeetingApi.getInstance().checkFriendRequest(userInfo.getUserId(), action, userInfo.getJoinChannel(), new Callback<Boolean>() {

            @Override
            public void onResult(Boolean aBoolean) {
                hideLoading();
                if (aBoolean) {
                    // RESULT_OK is set for either action, so the caller learns that something
                    // changed.
                    setResult(RESULT_OK);
                    if ("2".equals(action)) {
                        // Agreeing updates the row, flags a refresh in the session and adds the
                        // user to the friend cache. Personal requesters are then notified with
                        // type 101 using the current display name, and companies with 105 using
                        // the company true name.
                        userInfo.setApplyStatus("2");
                        adapter.notifyDataSetChanged();
                        SessionManager.getInstance().logRefreshWarning(true);
                        MeetingApi.getInstance().updateFriendCache(userInfo, userInfo.isPersonal(), true);
                        if (userInfo.isPersonal()) {
                            ImManager.getInstance().inviteUser(101, 0, getString(R.string.notification_title_friend),
                                    getString(R.string.notification_content_friend_pass, currentUser.getDisplayName()),
                                    userInfo.getUserId(), null);
                        } else if (userInfo.isCompany()) {
                            ImManager.getInstance().inviteUser(105, 0,
                                    getString(R.string.notification_title_enterprise), getString(R.string.notification_content_enterprise_pass,
                                            currentUser.getCompTrueName()), userInfo.getUserId(), null);
                        }
                    } else if ("3".equals(action)) {
                        // Refusing updates the row without touching the friend cache, then
                        // notifies with type 102 for personal or 106 for company requesters.
                        userInfo.setApplyStatus("3");
                        adapter.notifyDataSetChanged();
                        if (userInfo.isPersonal()) {
                            ImManager.getInstance().inviteUser(102, 0, getString(R.string.notification_title_friend),
                                    getString(R.string.notification_content_friend_refuse, currentUser.getDisplayName()),
                                    userInfo.getUserId(), null);
                        } else if (userInfo.isCompany()) {
                            ImManager.getInstance().inviteUser(106, 0,
                                    getString(R.string.notification_title_enterprise), getString(R.string.notification_content_enterprise_refuse,
                                            currentUser.getCompTrueName()), userInfo.getUserId(), null);
                        }
                    }
                }
            }
        });
    }

}
