/*
 * Shows a paged list of meeting minutes grouped under date captions, with screens for adding an
 * entry, filtering and viewing detail. The filter fields hold the current selection. Refresh, a
 * new page, a successful add and a new filter all rebuild the same loadLogList call from them,
 * with "" for each filter that is not set. Each request gets a serial number, so a response that
 * arrives after a newer request has started is dropped. Captions are extra MeetLog items that are
 * inserted whenever the message date changes from the previous item.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfType;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.MeetLog;
import com.welrobex.meeting.entity.MeetLogDetailBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseListUpPushLoadActivity;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetbefore.adapter.MeetLogAdapter;
import com.jalvavik.callback.Callback;
import com.jalvavik.helper.DateUtils;
import com.alvanex.Logger;

import java.util.Date;
import java.util.List;

/**
 * 会议纪要列表页
 */
public class MeetLogActivity extends BaseListUpPushLoadActivity {
    private SwipeMenuListView logListView;
    private MeetLogAdapter logAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView filterText;

    private UserInfoBean currentUser;

    /**
     * Written in showLogDetail; this class does not read it again.
     */
    private MeetLog selectedLog;

    /**
     * Captions say "today" only when an item's message date string equals this value exactly. It
     * is computed once, in initViews.
     */
    private String todayDate;

    public static final int REQUEST_ADD = 3;
    public static final int REQUEST_DETAIL = 4;
    public static final int REQUEST_FILTER = 5;

    private DeptInfoBean filterDept;
    private ConfType filterConfType;
    private String filterStartTime;
    private String filterEndTime;
    private UserInfoBean filterUser;
    /**
     * Incremented for every request; each callback compares its own copy with it to discard
     * outdated responses.
     */
    private int requestSerial;

    /*右上角按钮添加点击监听*/
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        /*右上角按钮添加点击监听*/
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                /*添加*/
                case R.id.tvAdd:
                    startActivityForResult6(REQUEST_ADD, MeetLogAddActivity.class, currentUser);
                    break;

                /*筛选*/
                case R.id.tvFilter:
                    /*是否为管理员*/
                    boolean administrator = currentUser != null && currentUser.isAdmin();

                    // Only filters that are set go into the bundle, so the filter screen receives
                    // the current choices and nothing for unset ones.
                    Bundle bundle = new Bundle();
                    if (filterDept != null) {
                        bundle.putParcelable("Depart", filterDept);
                    }
                    if (filterStartTime != null) {
                        bundle.putString("StartTime", filterStartTime);
                    }
                    if (filterEndTime != null) {
                        bundle.putString("EndTime", filterEndTime);
                    }
                    if (filterUser != null) {
                        bundle.putParcelable("User", filterUser);
                    }
                    if (filterConfType != null) {
                        bundle.putParcelable("Conf", filterConfType);
                    }
                    // The last argument is 1 for an administrator and 0 otherwise, including when
                    // currentUser is null.
                    startActivityForResult4(REQUEST_FILTER, FilterActivity.class, "1", currentUser, bundle, "", administrator ? 1 : 0);
                    break;
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
            // Paging and the load state are reset first. loadLogList sends nothing while loading
            // is true, and the next offset is the adapter's log count, which clearItems brings
            // back to the start.
            resetPaging();
            setLoadState(0);
            logAdapter.clearItems(true);
            loadLogList(filterDept != null ? filterDept.getDeptId() : "", filterUser != null ? filterUser.getUserId() : "", filterConfType != null ? filterConfType.getId() : "",
                    !TextUtils.isEmpty(filterStartTime) ? filterStartTime : "", !TextUtils.isEmpty(filterEndTime) ? filterEndTime : "");
        }
    };

    private OnPositionChangedListener logItemListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            MeetLog log = (MeetLog) logAdapter.getItem(position);
            showLogDetail(log);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_log);
        applyThemeStatusBar();
        readCurrentUser(getIntent());
        initViews();
        loadLogs();
    }

    private void readCurrentUser(Intent intent) {
        if (intent != null) {
            Bundle bundle;
            if ((bundle = intent.getExtras()) != null) {
                // The user may stay null if the Intent has no extras; the filter and add paths
                // then pass null on, and the add button keeps its layout visibility.
                currentUser = bundle.getParcelable("Parcelable");
            }
        }
    }

    private void initViews() {
        todayDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        setTitleResource(R.string.meet_log);
        logListView = (SwipeMenuListView) findViewOf(R.id.mListView);
        filterText = (TextView) findViewOf(R.id.tvFilter);

        logAdapter = new MeetLogAdapter(this);
        logAdapter.setSelectionListener(logItemListener);

        setupListView(logListView);
        logListView.setAdapter(logAdapter);
        refreshLayout = (SwipeRefreshLayout) findViewOf(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        resetPaging();

        findViewById(R.id.tvAdd /*右上角增加*/).setOnClickListener(toolbarClickListener);
        filterText.setOnClickListener(toolbarClickListener);

        if (currentUser != null) {
            // Only administrators see the add button.
            findViewById(R.id.tvAdd).setVisibility(currentUser.isAdmin() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and request codes with no branch such as REQUEST_DETAIL,
        // change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /*新增*/
                case REQUEST_ADD:
                    resetPaging();
                    logAdapter.clearItems(true);
                    // loadNextPage reads the current filters, so after an add the first page is
                    // reloaded with the same filtering.
                    loadNextPage();
                    break;

                case REQUEST_FILTER:
                    // Each filter is replaced by what the filter screen returned; an extra it
                    // leaves out becomes null, which clears that filter.
                    filterDept = data.getParcelableExtra("Depart");
                    filterConfType = data.getParcelableExtra("Conf");
                    filterStartTime = data.getStringExtra("StartTime");
                    filterEndTime = data.getStringExtra("EndTime");
                    filterUser = data.getParcelableExtra("User");
                    // The filter label is shown in the selected colour whenever at least one
                    // filter is set.
                    boolean isFilterAction = filterDept != null || filterStartTime != null || filterEndTime != null || filterUser != null || filterConfType != null;
                    filterText.setTextColor(getResources().getColor(isFilterAction ? R.color.title_bar_menu_text_select : R.color.title_bar_menu_text));

                    Logger.log("deptInfoBean:" + filterDept + "confType" + filterConfType
                            + "startTime:" + filterStartTime
                            + "endTime:" + filterEndTime
                            + "user:" + filterUser);

                    resetPaging();
                    logAdapter.clearItems(true);
                    loadLogList(filterDept != null ? filterDept.getDeptId() : "", filterUser != null ? filterUser.getUserId() : "", filterConfType != null ? filterConfType.getId() : "",
                            !TextUtils.isEmpty(filterStartTime) ? filterStartTime : "", !TextUtils.isEmpty(filterEndTime) ? filterEndTime : "");
                    break;
            }
        }
    }

    private void loadLogs() {
        loadLogList("", "", "", "", "");
    }

    private void loadLogList(String deptId, String userId, String confId, String start, String end) {
        // A call made while a request is running is ignored rather than queued.
        if (!loading) {
            setLoadState(1);
            final int serial = ++requestSerial;
            MeetingApi.getInstance().queryMinutesList(deptId, userId, confId,
                    start, end, logAdapter.getLogCount(), pageSize, new Callback<List<MeetLog>>() {
                        @Override
                        public void onResult(List<MeetLog> logList) {
                            // A response whose serial is older than the latest request is dropped,
                            // together with its state changes.
                            if (serial != requestSerial) {
                                return;
                            }
                            refreshLayout.setRefreshing(false);
                            setLoadState(0);
                            if (logList != null) {
                                for (MeetLog item : logList) {
                                    // Entries the adapter already holds are skipped, so
                                    // overlapping pages do not repeat rows.
                                    if (!logAdapter.containsLog(item)) {
                                        // A caption goes before an item when the list is empty or
                                        // the item's message date differs from that of the last
                                        // row. Example: two entries with the same date share one
                                        // caption, and a third entry with a new date gets its own
                                        // caption.
                                        boolean addCaption = logAdapter.getCount() == 0
                                                || !TextUtils.equals(item.getMessageDate(),
                                                        ((MeetLog) logAdapter.getItem(logAdapter.getCount() - 1)).getMessageDate());
                                        if (addCaption) {
                                            String itemDate = item.getMessageDate();
                                            String caption = (TextUtils.equals(todayDate, itemDate)
                                                    ? getString(R.string.today) : itemDate);
                                            MeetLog captionLog = new MeetLog();
                                            captionLog.setAndroidIsDate(true);
                                            // The caption takes the create time of the first item
                                            // under it, and its display text is set apart from the
                                            // message date.
                                            captionLog.setCreateTime(item.getCreateTime());
                                            captionLog.setAndroidDateStr(caption);
                                            logAdapter.addLog(captionLog);
                                        }
                                        logAdapter.addLog(item);
                                    }
                                }
                                logAdapter.notifyDataSetChanged();
                                // A short page, for example 7 items when pageSize is 10, switches
                                // to load state 2.
                                if (logList.size() < pageSize) {
                                    setLoadState(2);
                                }
                            }
                            // The count includes caption rows; a failed request keeps the existing
                            // rows, so the empty view appears only if nothing was loaded before.
                            setNoDataVisible(logAdapter.getCount() == 0);
                        }
                    });
        }
    }

    @Override
    protected void loadNextPage() {
        loadLogList(filterDept != null ? filterDept.getDeptId() : "", filterUser != null ? filterUser.getUserId() : "", filterConfType != null ? filterConfType.getId() : "",
                !TextUtils.isEmpty(filterStartTime) ? filterStartTime : "", !TextUtils.isEmpty(filterEndTime) ? filterEndTime : "");
    }

    /**
     * Fetches the full record by ID and opens the detail screen with it; a null log returns at
     * once, and a null detail only hides the loading indicator.
     */
    public void showLogDetail(final MeetLog log) {
        if (log == null) {
            return ;
        }
        selectedLog = log;

        showLoadingData();
        MeetingApi.getInstance().queryMinutesDetail(selectedLog.getId() + "",
                new Callback<MeetLogDetailBean>() {
                    @Override
                    public void onResult(MeetLogDetailBean data) {
                        hideLoading();
                        if (data != null) {
                            startActivityForResult6(REQUEST_DETAIL, MeetLogDetailActivity.class, data);
                        }
                    }
                });
    }
}
