package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeActivity;
import com.welrobex.meeting.ui.meetbefore.MeetInfoActivity;
import com.welrobex.meeting.ui.meetbefore.MeetNumberInitiateActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ConfListAdapter;
import com.rensabex.ConferenceInfo;
import com.jalvavik.base.BaseFragment;

import java.util.List;

/**
 * Meetings tab of the home screen without a web root: the conferences of the signed-in account
 * from the conference server. A row opens its info screen.
 */
public class ConfListFragment extends BaseFragment {
    private MeetBeforeActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private ConfListAdapter adapter;
    private View noDataView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetBeforeActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_list;
    }

    @Override
    protected void initView() {
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(R.string.app_name);
        noDataView = findViewById(R.id.llNoData);

        refreshLayout = findViewById(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConferences(true);
            }
        });
        adapter = new ConfListAdapter(getContext());
        ListView listView = findViewById(R.id.mListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openActivityWithExtra(MeetInfoActivity.class, adapter.getItem(position));
            }
        });
        findViewById(R.id.llJoinConf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MeetNumberInitiateActivity.class);
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        activity.checkTab(0);
    }

    @Override
    protected void loadData() {
        loadConferences(false);
    }

    /**
     * The sign-in already keeps the list, so only a pull asks the server again. The home
     * screen's loading view is closed by the first answer.
     */
    private void loadConferences(boolean force) {
        ConferenceController.getInstance().refreshConferences(force, new ResultCallback<List<ConferenceInfo>>() {
            @Override
            public void onResult(boolean success, int errorCode, List<ConferenceInfo> conferences) {
                activity.hideLoading();
                refreshLayout.setRefreshing(false);
                if (!success) {
                    showToast(ErrorMessages.getErrorMessage(getAppContext(), errorCode));
                }
                adapter.setItems(conferences);
                noDataView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
