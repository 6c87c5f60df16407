package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.CountBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetbefore.ConfInfoActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.meeting.ui.meetbefore.MeetControlListActivity;
import com.welrobex.meeting.ui.meetbefore.MeetLogActivity;
import com.welrobex.meeting.ui.meetbefore.MeetNumberInitiateActivity;
import com.welrobex.meeting.ui.meetbefore.MessageActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ConfInfoAdapter;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Meetings tab of the web home: the user's meetings and the demo rooms, the new-message count,
 * and the ways to start or join a meeting.
 */
public class MeetBeforeHomeFragment extends BaseFragment {
    private MeetBeforeWebActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private ConfInfoAdapter adapter;
    private View noDataView;
    private TextView messageCountView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llCreateConf:
                    activity.openCreateConf();
                    break;
                case R.id.llImmedConf:
                    activity.openSelectUsers();
                    break;
                case R.id.ivScan:
                    activity.startCaptureScan();
                    break;
                case R.id.llJoinConf:
                    openActivity(MeetNumberInitiateActivity.class);
                    break;
                case R.id.llMeetControl:
                    openActivity(MeetControlListActivity.class);
                    break;
                case R.id.llMeetLog:
                    // The minutes screen gets the user, as the scan does it loads one first.
                    if (activity.getCurrentUser() == null) {
                        activity.loadUserInfo();
                    } else {
                        openActivityWithExtra(MeetLogActivity.class, activity.getCurrentUser());
                    }
                    break;
                case R.id.ivMessage:
                    openActivity(MessageActivity.class);
                    break;
            }
        }
    };

    private ConfInfoAdapter.ConfInfoListener itemListener = new ConfInfoAdapter.ConfInfoListener() {
        @Override
        public void onItemClick(int position) {
            openActivityWithExtra(ConfInfoActivity.class, adapter.getItem(position));
        }

        @Override
        public void onMoreClick(int position) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetBeforeWebActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_before_home;
    }

    @Override
    protected void initView() {
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(R.string.app_name);

        messageCountView = findViewById(R.id.tvMessageCount);
        noDataView = findViewById(R.id.llNoData);
        refreshLayout = findViewById(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SessionManager.getInstance().setConfsLoaded(true);
                loadData();
            }
        });
        adapter = new ConfInfoAdapter(getContext());
        adapter.setListener(itemListener);
        ((ListView) findViewById(R.id.mListView)).setAdapter(adapter);

        int[] buttons = {R.id.llCreateConf, R.id.llImmedConf, R.id.ivScan, R.id.llJoinConf, R.id.llMeetControl,
                R.id.llMeetLog, R.id.ivMessage};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        activity.selectTab(0);
    }

    /**
     * Own meetings first, then the demo rooms. A failed query keeps the rows shown.
     */
    @Override
    protected void loadData() {
        MeetingApi.getInstance().queryMeetingList(new Callback<List<ConfInfoBean>>() {
            @Override
            public void onResult(final List<ConfInfoBean> meetings) {
                MeetingApi.getInstance().queryDemoRooms(new Callback<List<ConfInfoBean>>() {
                    @Override
                    public void onResult(List<ConfInfoBean> demoRooms) {
                        refreshLayout.setRefreshing(false);
                        if (meetings != null || demoRooms != null) {
                            List<ConfInfoBean> rows = new ArrayList<>();
                            if (meetings != null) {
                                rows.addAll(meetings);
                            }
                            if (demoRooms != null) {
                                rows.addAll(demoRooms);
                            }
                            adapter.setItems(rows);
                        }
                        noDataView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        MeetingApi.getInstance().queryNewMessageCount(new Callback<CountBean>() {
            @Override
            public void onResult(CountBean result) {
                int count = result != null ? result.getCount() : 0;
                messageCountView.setText(String.valueOf(count));
                messageCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
