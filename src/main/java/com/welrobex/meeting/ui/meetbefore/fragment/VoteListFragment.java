/*
 * Pages the votes of one state for a conference from MeetingApi.queryVotes into a VoteAdapter
 * list, with pull-to-refresh and a load-more footer, and opens a detail screen, a web page or the
 * submit screen when an item is tapped. Subclasses pick the state through getListState. The host
 * must be a VoteListActivity, which supplies the department, user and time filters, the loading
 * indicator and cross-tab reload marking. The conference and user come from the arguments in
 * onActivityCreated, which also starts the first load. Results from the submit or detail screens
 * remove the handled item and mark tabs for reload.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.App;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.entity.VoteDetailBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.ListLoadFragment;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.VoteInfoActivity;
import com.welrobex.meeting.ui.meetbefore.VoteListActivity;
import com.welrobex.meeting.ui.meetbefore.VoteSubmitActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.VoteAdapter;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.callback.Callback;

import java.util.List;

/**
 *
 * 会前 - 投票列表
 */

public class VoteListFragment extends ListLoadFragment {

    /**
     * Set by the cast in onAttach, so attaching this fragment to any other activity throws a
     * ClassCastException.
     */
    private VoteListActivity listActivity;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView noDataLogo;
    private TextView noDataInfo;

    /**
     * Set through setNeedReload and consumed by the next onVisible or onActivityCreated, each of
     * which resets it before reloading.
     */
    private boolean needReload;
    private UserInfoBean userInfo;
    private ConfInfoBean confInfo;
    /**
     * The last tapped vote. Result handling removes it from the adapter, and it is cleared when
     * the vote has not opened yet.
     */
    private VoteBean selectedVote;
    private VoteAdapter adapter;

    private View noDataView;

    /**
     * State codes sent to queryVotes to filter the list; STATE_SUBMITTED is also passed to the
     * host as the tab to reload and scroll to.
     */
    public static final int STATE_UNVOTED = 1;
    public static final int STATE_SUBMITTED = 2;
    public static final int STATE_OVERDUE = 3;
    public static final int STATE_ALL = 4;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listActivity = (VoteListActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            // confInfo supplies the conference id for queries, and both beans are forwarded to the
            // detail screen under other keys.
            confInfo = getArguments().getParcelable("Parcelable");
            userInfo = getArguments().getParcelable("Parcelable2");
        }

        // Both branches reload with a cleared screen and data; the branch only resets needReload
        // so that the next onVisible does not load a second time.
        if (needReload) {
            needReload = false;
            reload(true, true);
        }else{
            reload(true, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vote_list;
    }

    @Override
    protected void initView() {

        refreshLayout = findView(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = findView(R.id.mListView);
        adapter = new VoteAdapter(listActivity);
        adapter.setListener(adapterListener);

        attachLoadFooter(listView);
        listView.setAdapter(adapter);

        noDataLogo = findView(R.id.ivNoDataLogo);
        noDataInfo = findView(R.id.tvNoDataInfo);
        noDataLogo.setImageResource(R.drawable.conf_list_nodata);
        noDataView = findViewById(R.id.llNoData);
    }

    @Override
    protected void onLoadMore() {
        // Loading more keeps the current items, so their count becomes the offset of the next
        // page.
        reload(true, false);
    }

    /**
     * Subclasses override this with their tab title.
     */
    public String getListTitle() {
        return "";
    }

    public int getListState() {
        return STATE_UNVOTED;
    }


    /**
     * openDetail is true from the item's more button and false from a tap on the row itself.
     */
    public void selectVote(VoteBean vote, boolean openDetail) {
        selectedVote = vote;
        openVoteDetail(openDetail);
    }

    private void openVoteDetail(final boolean openDetail){
        if (selectedVote != null) {
            listActivity.showLoadingData();
            // The id is turned into a string by concatenation because the query takes the id as
            // text.
            MeetingApi.getInstance().queryVoteDetailV2(selectedVote.getId() +"", new Callback<VoteDetailBean>() {
                @Override
                public void onResult(VoteDetailBean data) {
                    // The loading indicator is hidden before data is checked, so a null result
                    // only dismisses it and opens nothing.
                    listActivity.hideLoading();
                    if (data != null) {
                        if (openDetail) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Parcelable2", userInfo);
                            bundle.putParcelable("Parcelable3", confInfo);
                            startActivityForResult4(VoteListActivity.REQUEST_DETAIL,VoteInfoActivity.class,null,data,bundle, selectedVote.getUserName(), 0);
                        }else{
                            // A vote with a URL is shown as a web page instead of the submit
                            // screen, and isVote picks which title string the page gets.
                            if(data.getVote() != null && !TextUtils.isEmpty(data.getVote().getUrl())){
                                int title = data.getVote().isVote() ? R.string.vote_vote_detail : R.string.vote_multi_detail;
                                // The user id is appended with "&", which assumes the URL already
                                // has a query string: "...?id=7" becomes "...?id=7&userId=" plus
                                // the uid.
                                PageNavigator.openWebPage((ActivityNavigator) getActivity(),data.getVote().getUrl()+"&userId="+ SessionManager.getInstance().getUid(), App.getAppContext().getResources().getString(title));
                            }else {
                                // 投票开始时间晚于当前时间时，提示尚不能投票
                                if(data.getVote() != null) {
                                    // Both times use the same pattern; if either fails to parse
                                    // and gives null, the start check is skipped and the submit
                                    // screen opens.
                                    TimeItem newTimeTem = TimeItem.parseWithSeconds(data.getNewTime(),"yyyy-MM-dd HH:mm:ss");
                                    TimeItem startTimeTem = TimeItem.parseWithSeconds(data.getVote().getStartTime(),"yyyy-MM-dd HH:mm:ss");
                                    // Compares against the server's time from the response, not
                                    // the device clock: a start one hour after newTime shows the
                                    // toast and opens nothing.
                                    if(startTimeTem != null && newTimeTem != null && startTimeTem.toDate().getTime() > newTimeTem.toDate().getTime()){
                                        showToast(R.string.vote_submit_time);
                                        // Cleared so that a later activity result cannot remove a
                                        // vote that was never opened.
                                        selectedVote = null;
                                        return;
                                    }
                                }
                                startActivityForResult6(VoteListActivity.REQUEST_SUBMIT, VoteSubmitActivity.class, data);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled screens leave the list untouched.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case VoteListActivity.REQUEST_SUBMIT:
                    if(data != null){
                        handleResult(data);
                    }
                    break;
                case VoteListActivity.REQUEST_DETAIL:
                    if(data != null){
                        handleResult(data);
                    }else{
                        if(listActivity != null){
                            // A detail result without data still asks the host to mark tabs for
                            // reload with -1, the same value used after a mode 1 result.
                            listActivity.markForReload(-1);
                        }
                    }
                    break;
            }
        }
    }

    private void handleResult(Intent data){
        // Mode 1 removes the selected vote in any tab. Otherwise the vote is removed only in the
        // unvoted tab when the returned id matches: selected id 15 and returned 15 remove it, then
        // reload and show the submitted tab.
        VoteBean vote = data.getParcelableExtra("Parcelable");
        int mode = data.getIntExtra("Mode",0);
        if(mode == 1){
            adapter.removeItem(selectedVote);
            listActivity.markForReload(-1);
        }else if(getListState() == STATE_UNVOTED && vote != null && selectedVote != null && vote.getId() == selectedVote.getId()){
            adapter.removeItem(selectedVote);
            listActivity.markForReload(STATE_SUBMITTED);
            listActivity.scrollToTab(STATE_SUBMITTED);
        }
    }

    /**
     * Lets the host request a fresh load the next time this tab becomes visible.
     */
    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        if (needReload) {
            needReload = false;
            // Clears the data but passes clearScreen false, so the full-screen loading state is
            // not set.
            reload(false, true);
        }
    }


    /**
     * With clearData the load state and items are reset, so paging restarts at offset 0. The
     * filters are read from the host on each call.
     */
    public void reload(boolean clearScreen, boolean clearData) {
        if (clearData) {
            resetLoadState();
            adapter.clearItems(true);
        }

        // A null filter, or an empty time string, is sent as an empty string.
        String deptId = listActivity.getDeptFilter() != null ? listActivity.getDeptFilter().getDeptId() : "";
        String userId = listActivity.getUserFilter() != null ? listActivity.getUserFilter().getUserId() : "";
        String startTime = !TextUtils.isEmpty(listActivity.getStartTimeFilter()) ? listActivity.getStartTimeFilter() : "";
        String endTime = !TextUtils.isEmpty(listActivity.getEndTimeFilter()) ? listActivity.getEndTimeFilter() : "";
        requestList(clearScreen, deptId, userId, startTime, endTime);
    }

    private void requestList(final boolean clearScreen, String deptId, String userId, String startTime, String endTime) {
        // A request is dropped while another is still loading.
        if (loading) {
            return;
        }

        if (clearScreen) {
            // Load state 1 is set only when the screen is cleared; the response sets 0, and 2
            // after a short page.
            setLoadState(1);
        }

        // The offset is the current item count and the limit is pageSize: with 20 items loaded and
        // pageSize 20 the request starts at offset 20.
        MeetingApi.getInstance().queryVotes(getListState(), confInfo != null ? confInfo.getLogConfID() : "", deptId, userId, startTime, endTime, adapter.getCount(), pageSize, new Callback<List<VoteBean>>() {

            @Override
            public void onResult(List<VoteBean> votes) {
                refreshLayout.setRefreshing(false);
                // The refresh spinner and load state are reset even when the result is null.
                setLoadState(0);

                if (votes != null) {
                    page += 1;

                    adapter.addItems(votes);
                    adapter.notifyDataSetChanged();

                    // A page shorter than pageSize sets state 2: with pageSize 20, a response of 7
                    // votes does this.
                    if (votes.size() < pageSize) {
                        setLoadState(2);
                    }

                    if (votes.size() < pageSize) {
                        setLoadState(2);
                    }
                }

                // The empty view also shows after a null response when no items were loaded
                // earlier.
                setNoDataVisible(adapter.getCount() == 0);
            }

        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh always reloads from the first page with a cleared screen.
            reload(true, true);
        }
    };

    private VoteAdapter.VoteListener adapterListener = new VoteAdapter.VoteListener() {
        @Override
        public void onRootClicked(int position) {
            // A row tap goes to the web page or submit path, and the more button opens the detail
            // screen.
            selectVote((VoteBean) adapter.getItem(position), false);
        }

        @Override
        public void onMoreClicked(int position) {
            selectVote((VoteBean) adapter.getItem(position), true);
        }
    };

}
