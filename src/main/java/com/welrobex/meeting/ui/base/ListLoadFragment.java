package com.welrobex.meeting.ui.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.jalvavik.base.BaseFragment;

/**
 * Paged list page, the fragment form of BaseListUpPushLoadActivity: a loading footer under the
 * list, and onLoadMore when the list stops scrolling with the footer in view.
 */
public abstract class ListLoadFragment extends BaseFragment implements AbsListView.OnScrollListener {

    protected int pageSize = 10;
    protected int page;
    protected boolean loading;
    private boolean loadEnd;

    private ListView listView;
    private View loadingView;
    private View loadEndView;
    private int lastVisibleItem;

    protected abstract void onLoadMore();

    protected void attachLoadFooter(ListView listView) {
        this.listView = listView;
        View footer = getLayoutInflater().inflate(R.layout.layout_loading, listView, false);
        loadingView = footer.findViewById(R.id.ll_loading);
        loadEndView = footer.findViewById(R.id.ll_load_end);
        setLoadState(0);
        listView.addFooterView(footer);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (lastVisibleItem == listView.getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE
                && !loading && !loadEnd) {
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /** Starts paging again from the first page; the loading flag stays as it is. */
    protected void resetLoadState() {
        page = 1;
        lastVisibleItem = 0;
        loadEnd = false;
    }

    /** 0 idle, 1 loading (footer shows), 2 the last page is in (no more loads until reset). */
    protected void setLoadState(int state) {
        loading = state == 1;
        if (state == 2) {
            loadEnd = true;
        }
        setViewVisibility(loadingView, state == 1 ? View.VISIBLE : View.GONE);
        setViewVisibility(loadEndView, state == 2 ? View.VISIBLE : View.GONE);
    }

    protected void setNoDataVisible(boolean visible) {
        setViewVisibility(findViewById(R.id.llNoData), visible ? View.VISIBLE : View.GONE);
    }
}
