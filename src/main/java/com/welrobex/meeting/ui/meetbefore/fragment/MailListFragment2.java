/*
 * Shows the contact-list tab inside MeetBeforeWebActivity. It wires a MailListAdapter2 and a
 * MailListPresenter over the TitleListView, fetches contacts and the new-applicant count through
 * MeetingApi, and routes taps to the add, search, apply and enterprise screens. Two stale flags
 * control refetching: onPause sets both, and a non-null callback result clears each one, so
 * onVisible only hits the network after a pause or after an earlier failure. Pull-to-refresh and
 * IM message 1015 force a contacts reload whatever the flags say. initView must run before any
 * load, because the loads use refreshLayout, presenter and adapter.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.CountBean;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetbefore.AddUserActivity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseJoinGiveUp2Activity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseMailListActivity;
import com.welrobex.meeting.ui.meetbefore.MailListSearch2Activity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.meeting.ui.meetbefore.PersonalMailListActivity;
import com.welrobex.meeting.ui.meetbefore.PersonalNewApplyUsersActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.MailListAdapter2;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.welrobex.meeting.view.MySidebar;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.List;

/**
 * MeetBeforeWebActivity 中的通讯录页
 */
public class MailListFragment2 extends BaseFragment {
    /**
     * Set in onAttach by casting the host context, so attaching to any other activity throws
     * ClassCastException.
     */
    private MeetBeforeWebActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private View addUserView;
    private MailListPresenter presenter;
    private MailListAdapter2 adapter;
    /**
     * Starts true so the first onVisible fetches. It is cleared only when a non-null list arrives,
     * so a failed fetch is retried on the next visible pass.
     */
    private boolean contactsStale = true;
    private boolean countStale = true;
    /**
     * Written by sidebarListener and read by scrollListener, so pull-to-refresh stays off while
     * the user drags on the index sidebar.
     */
    private boolean sidebarDragging = false;

    private MySidebar.SidebarTouchListener sidebarListener =
            new MySidebar.SidebarTouchListener() {
        @Override
        public void onSectionTouch(int action, String contents) {
            // Action 1 sets the flag and action 3 clears it. Any other action leaves it unchanged,
            // so the flag stays true until a 3 arrives.
            switch (action) {
                case 1:
                    sidebarDragging = true;
                    break;

                case 3:
                    sidebarDragging = false;
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) { }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            View first = absListView.getChildAt(0);
            // Refresh is allowed only when the first row is at position 0 and its top sits flush
            // at 0. For example, firstVisibleItem 0 with a top of -12 keeps refresh disabled, so
            // the swipe scrolls the list instead. An empty list has no child, which also disables
            // refresh.
            boolean shouldEnable = !sidebarDragging && firstVisibleItem == 0
                    && first != null && first.getTop() == 0;
            // Compares first, so setEnabled is not called on every scroll callback.
            if (refreshLayout.isEnabled() != shouldEnable) {
                refreshLayout.setEnabled(shouldEnable);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Flags the session's contacts as dirty, then forces a fetch that ignores
            // contactsStale.
            SessionManager.getInstance().setContactsDirty(true);
            loadContacts(true);

            // This must be set before the call, because loadUserCount returns at once while
            // countStale is false.
            countStale = true;
            loadUserCount();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivAddUser:
                // The header add icon and the presenter's bottom button share this path.
                case R.id.tvBotton:
                    openActivity(AddUserActivity.class);
                    break;

                case R.id.llNewApply:
                    openActivity(PersonalNewApplyUsersActivity.class);
                    break;

                case R.id.llSearch:
                    openActivity(MailListSearch2Activity.class);
                    break;

                case R.id.llEnterpriseMailList:
                    openEnterprise();
                    break;

                case R.id.llPersonalMailList:
                    openActivity(PersonalMailListActivity.class);
                    break;

            }
        }
    };

    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean isLocal, Message msg, int arg1, int arg2,
                              int arg3, int arg4, int arg5) {
            switch (arg1) {
                // Only arg1 1015 is handled, and it forces a reload.
                case 1015:
                    loadContacts(true);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetBeforeWebActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with removeListener in onDestroyView, so IM messages no longer reach loadContacts
        // once the views it touches are gone.
        ImManager.getInstance().addListener(connectListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ImManager.getInstance().removeListener(connectListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mail_list_web2;
    }

    @Override
    protected void initView() {
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(R.string.mail_list);

        addUserView = findViewById(R.id.ivAddUser);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        TitleListView listView = (TitleListView) findView(R.id.mListView);
        // The adapter gets the same clickListener, so taps on rows inside the list go through the
        // same switch as the header views.
        adapter = new MailListAdapter2(getContext(), listView, clickListener);
        presenter = new MailListPresenter(this, adapter);
        presenter.setOnScrollListener(scrollListener);
        presenter.setEmptyInfo(getContext().getString(R.string.temporary_no_contacts));
        presenter.setBottomButtonVisible(true);
        presenter.setBottomButtonListener(clickListener);
        presenter.setSidebarListener(sidebarListener);

        addUserView.setOnClickListener(clickListener);
        //搜索框
        findViewById(R.id.llSearch).setOnClickListener(clickListener);
        // Offsets the empty-state view by 168dp converted to pixels, plus 2 pixels.
        findViewById(R.id.llNoData).setPadding(0, DensityUtil.dp2px(getAppContext(), 168.0F) + 2, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks both loads stale, so the next onVisible refetches contacts and the count.
        contactsStale = true;
        countStale = true;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        activity.selectTab(1);
        // Not forced, so this skips the request while the contacts are fresh.
        loadContacts(false);
        loadUserCount();
    }

    private void openEnterprise() {
        // With no user loaded, this only asks the activity to load one, and nothing opens until
        // the next tap. Status 1 opens the give-up screen for result code 1 with the company id.
        // Any other status opens the enterprise list.
        UserInfoBean currentUser = activity.getCurrentUser();

        if (currentUser == null) {
            activity.loadUserInfo();
        } else if (currentUser.getUserStatus() == 1) {
            openActivityForResult(1, EnterpriseJoinGiveUp2Activity.class, currentUser.getCompId());
        } else {
            openActivity(EnterpriseMailListActivity.class);
        }
    }

    private void loadContacts(boolean force) {
        if (!force && !contactsStale) {
            // Even when it skips the fetch, it clears the spinner so a refresh indicator is not
            // left showing.
            refreshLayout.setRefreshing(false);
            return;
        }

        MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {
            @Override
            public void onResult(List<UserInfoBean> items) {
                // The spinner keeps turning while MeetingApi still reports friends loading.
                if (!MeetingApi.getInstance().isFriendsLoading()) refreshLayout.setRefreshing(false);

                // A null list counts as failure: the list is left unchanged and contactsStale
                // stays true.
                if(items != null) {
                    contactsStale = false;
                    // The header count uses the size after buildUniqueItems, not items.size(). For
                    // example, 5 resulting items pick the plural form for 5 and format it with 5.
                    List<MailListUserItem> userItems = MailListPresenter.buildUniqueItems(items);
                    //设置搜索框下面的  N位联系人
                    presenter.setAdapterEmptyInfo(activity.getResources().getQuantityString(R.plurals.mail_list_num_tips, userItems.size(), userItems.size()));
                    presenter.bindMailList(userItems);
                }
            }
        });
    }

    private void loadUserCount() {
        // Returns without a request while the count is fresh.
        if (!countStale) {
            return;
        }

        MeetingApi.getInstance().queryNewUserCount(new Callback<CountBean>() {
            @Override
            public void onResult(CountBean item) {
                // A null result keeps countStale true, so the count is fetched again on the next
                // visible pass.
                if (item != null) {
                    countStale = false;
                    adapter.setUnreadCount(item.getCount());
                }
            }
        });
    }
}
