/*
 * Base for list screens that load pages when the user scrolls to the bottom. attachLoadingFooter
 * adds a footer holding a loading view and an end view. onScroll tracks the index after the last
 * visible row, and onScrollStateChanged calls loadNextPage once the list rests at the end. The
 * subclass must move the loading and loadEnd flags through setLoadState, and resetPaging clears
 * them for a fresh load.
 */
package com.welrobex.meeting.ui.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.display.LogUtils;

public abstract class BaseListUpPushLoadActivity extends BaseActivity implements ListView.OnScrollListener {

    /**
     * Footer states handled by setLoadState.
     */
    protected final static int STATE_IDLE = 0;
    protected final static int STATE_LOADING = 1;
    protected final static int STATE_LOAD_END = 2;

    private ListView listView;
    private View loadingView;
    private View loadEndView;
    private View noDataView;

    /**
     * currentPage becomes 1 only through resetPaging; until then it is 0.
     */
    protected int pageSize = 10;
    protected int currentPage;

    /**
     * Index just past the last visible row, written by onScroll.
     */
    private int lastVisibleItem;
    protected boolean loading;
    private boolean loadEnd;

    protected void setupListView(ListView listView) {
        setupListView(listView, true);
    }

    protected void setupListView(ListView listView, boolean attachListener) {
        attachLoadingFooter(listView, R.id.llNoData, R.layout.layout_loading, attachListener);
    }

    protected void attachLoadingFooter(ListView listView, int noDataViewId, int layoutId, boolean attachListener) {
        this.listView = listView;
        noDataView = findViewById(noDataViewId);
        View loadingView = getLayoutInflater().inflate(layoutId, listView, false);
        this.loadingView = loadingView.findViewById(R.id.ll_loading);
        this.loadEndView = loadingView.findViewById(R.id.ll_load_end);
        // Footer views start hidden and loading starts as false before the footer is attached.
        setLoadState(STATE_IDLE);
        listView.addFooterView(loadingView);
        if(attachListener) {
            listView.setOnScrollListener(this);
        }
    }

    protected void setNoDataText(CharSequence text) {
        TextView tvNoData = findViewById(R.id.tvNoDataInfo);
        if(tvNoData != null) {
            tvNoData.setText(text);
        }
    }

    protected void setNoDataLogo(int logoResId) {
        ImageView ivNoData = findViewById(R.id.ivNoDataLogo);
        if(ivNoData != null) {
            ivNoData.setImageResource(logoResId);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once a footer is added, getAdapter returns the wrapping adapter, whose count includes
        // the footer. Example: 10 rows plus the footer give a count of 11; first 5 plus 6 visible
        // makes 11, so an idle stop loads the next page.
        if (lastVisibleItem == listView.getAdapter().getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!loading && !loadEnd) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Leaves the loading flag and footer views untouched; only paging position and the end flag
     * are reset.
     */
    protected void resetPaging() {
        currentPage = 1;
        lastVisibleItem = 0;
        loadEnd = false;
    }

    /**
     * STATE_LOAD_END sets loadEnd, which blocks further loads until resetPaging, and leaves the
     * end view's visibility to setLoadEndVisible. If the footer views are missing, the call only
     * logs and no flag changes.
     */
    protected void setLoadState(int state) {
        if(loadingView != null && loadEndView != null) {
            switch (state) {
                case STATE_IDLE:
                    loading = false;
                    setViewVisibility(loadingView, View.GONE);
                    setLoadEndVisible(false);
                    break;
                case STATE_LOADING:
                    loading = true;
                    setViewVisibility(loadingView, View.VISIBLE);
                    setLoadEndVisible(false);
                    break;
                case STATE_LOAD_END:
                    loading = false;
                    loadEnd = true;
                    setViewVisibility(loadingView, View.GONE);
                    break;
            }
        } else {
            LogUtils.info("加载布局异常");
        }
    }

    protected void setLoadEndVisible(boolean visible) {
        if(loadEndView != null) {
            if(visible) {
                setViewVisibility(loadEndView, View.VISIBLE);
            } else {
                setViewVisibility(loadEndView, View.GONE);
            }
        }
    }

    protected void setNoDataVisible(boolean visible) {
        if(noDataView != null) {
            if(visible) {
                setViewVisibility(noDataView, View.VISIBLE);
            } else {
                setViewVisibility(noDataView, View.GONE);
            }
        }
    }

    protected abstract void loadNextPage();
}
