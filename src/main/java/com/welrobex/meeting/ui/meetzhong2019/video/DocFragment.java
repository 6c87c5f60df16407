/*
 * Shows the selected document in a pager that holds at most three page fragments. When the
 * document has more than three pages, it reuses those fragments as a sliding window by rebinding
 * their page indexes around the current page. Swipes that begin with a touch drag are sent to the
 * document connection as the new page. loadData compares the selected document with the one last
 * shown and either rebuilds the window or moves within it through setCurrentPage. Annotation
 * controls write into the shared DocumentState and then call updateViews, which derives every
 * panel's visibility and the pager's swipe permission from that state and the meeting role.
 */
package com.welrobex.meeting.ui.meetzhong2019.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.error2.PenColor;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.adapter.MarkColorRecyclerAdapter;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.common.doc.ShowDocFragment;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.base.BaseFragmentStatePagerAdapter;
import com.jalvavik.display.LogUtils;

/**
 * 文档显示界面：以三页缓冲窗口分页浏览文档，并提供批注（画笔、橡皮、颜色）操作。
 */
public class DocFragment extends BaseFragment {

    /**
     * Page count seen at the last rebuild; a change in it for the same document makes loadData
     * rebuild the window.
     */
    private int lastTotalPage;

    private CustomViewPager docViewPager;
    private BaseFragmentStatePagerAdapter pagerAdapter;

    private View noDataView, haveDataView;

    private DocItem docItem;
    private View markView;

    private TextView pageInfoView;

    private View portraitLayout;
    private View markPanelP;
    private View penButton, eraserButton, exitButton;
    private ImageView colorButton;
    private View colorSelectPanel;
    private RecyclerView colorRecycler;
    private MarkColorRecyclerAdapter colorAdapter;
    /**
     * Applies the chosen color as the pen style and closes the color panel; updateViews then
     * brings the annotation panel back and refreshes the color button icon.
     */
    private OnPositionChangedListener colorSelectListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            DocumentState.getInstance().setPenStyle(colorAdapter.getItem(position));
            colorSelectPanel.setVisibility(View.GONE);
            updateViews();
        }
    };

    /**
     * True from the start of a drag until the pager settles; the mark buttons ignore clicks while
     * it is set.
     */
    private boolean pageScrolling = false;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // dragging marks that the current scroll started from a touch drag, so only user swipes
        // are reported; pageChanged records that the selected item differs from currentPosition
        // until the pager goes idle.
        private boolean dragging;
        private boolean pageChanged;
        private int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.logPrefixId("onPageSelected:" + position);
            // Only a real change of item sets the flag, so reselecting the same position commits
            // nothing, such as the jump to item 1 after prefetchPages has already set
            // currentPosition to 1.
            if (currentPosition != position) {
                pageChanged = true;
                currentPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.logPrefixId("onPageScrollStateChanged:" + state);
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                //页面滑动
                pageScrolling = true;
                dragging = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                //页面停止
                pageScrolling = false;
                // Work waits until the pager is idle, so the window is not rebound while a scroll
                // is still running.
                if (pageChanged) {
                    pageChanged = false;
                    //同步页面
                    commitPageChange();
                }
                dragging = false;
            }
        }

        // Reports the page to the connection only for drag-driven changes, then updates the page
        // label and may shift the buffer window.
        private void commitPageChange() {
            //TODO:只是应该用手动切页的时候。现在是简单判断
            if (dragging) {
                dragging = false;
                //同步页面
                sendPageChange(currentPosition);
            }
            // Guards against a stale position after the adapter has been cleared or rebuilt with
            // fewer items.
            if (currentPosition < pagerAdapter.getCount()) {
                int pageIndex = ((ShowDocFragment) pagerAdapter.getItemAt(currentPosition)).getPageIndex();
                showPageInfo(pageIndex);
                prefetchPages(currentPosition, pageIndex);
            }
        }

        /**
         * 实现说明：
         * 实现滑动到边缘的时候，实现多页缓冲显示页面。
         */
        private void prefetchPages(int windowPosition, int pageIndex) {
            // With three pages or fewer, every page already has its own item, so nothing is
            // rebound. Example with 10 pages: the window holds 3, 4, 5 and the user settles on
            // item 2 (page 5); the window is rebound to 4, 5, 6 and shown at item 1, so another
            // swipe forward is possible. Settling on item 0 with page 0, or on item 2 with page 9,
            // leaves the window at the document edge.
            if (docItem.getTotalPage() > 3) {
                if (windowPosition == 0 && pageIndex > 0) {
                    currentPosition = 1;
                    bindPageWindow(pageIndex);
                } else if (windowPosition == 2 && pageIndex < docItem.getTotalPage() - 1) {
                    currentPosition = 1;
                    bindPageWindow(pageIndex);
                }
            }
        }

    };

    /**
     * Handles only confirmed single taps, so a double tap does not call requestToggleOperation.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ConferenceController.getInstance().requestToggleOperation();
            return true;
        }

    };

    /**
     * Counts increaseMarkCount calls since the last reset; above 3 the mark button is drawn at
     * half opacity.
     */
    private int markIdleCount = 0;

    private View.OnClickListener markClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks during a swipe are dropped, so a touch that starts paging does not also
            // change pen state.
            if (!pageScrolling) {
                switch (v.getId()) {
                    case R.id.ivMark:
                        DocumentState.getInstance().setPenMode(true);
                        updateViews();
                        //打开白板自动显示全部
                        ConferenceController.getInstance().requestLayout();
                        break;
                    case R.id.selectColorMaskL:
                    case R.id.selectColorMaskP:
                        colorSelectPanel.setVisibility(View.GONE);
                        updateViews();
                        break;
                    case R.id.ivMarkPenL:
                    case R.id.ivMarkPenP:
                        // The pen and eraser are told apart only by width: the pen button stores
                        // 12 and the eraser 14, and updateViews reads the width back to select the
                        // matching button.
                        DocumentState.getInstance().setPenWidth(12);
                        updateViews();
                        break;
                    case R.id.ivMarkEraserL:
                    case R.id.ivMarkEraserP:
                        DocumentState.getInstance().setPenWidth(14);
                        updateViews();
                        break;
                    case R.id.ivMarkColorL:
                    case R.id.ivMarkColorP:
                        // Showing the color panel makes updateViews hide the annotation panel,
                        // which is only shown while the color panel is hidden.
                        colorSelectPanel.setVisibility(View.VISIBLE);
                        updateViews();
                        break;
                    case R.id.ivMarkExitL:
                    case R.id.ivMarkExitP:
                        DocumentState.getInstance().setPenMode(false);
                        updateViews();
                        //退出白板自动显示全部
                        ConferenceController.getInstance().requestLayout();
                        break;
                }
            }
        }
    };

    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean isSelf, Message msg, int msgType, int msgCode, int what, int toId, int forwardId) {
            switch (msgType) {
                // Only message type 15 is handled; it re-evaluates role and pen state for the
                // controls.
                case 15:
                    updateViews();
                    break;
            }

        }
    };

    /**
     * Passed as the fit-to-screen flag on the next refreshVisiblePages and then set back to true,
     * so a false value lasts for one refresh only.
     */
    private boolean pageDirty = true;

    private MessageListener refreshListener = new MessageListener() {
        @Override
        public void onMessage(boolean isSelf, Message msg, int msgType, int msgCode, int what, int toId, int forwardId) {
            switch (msgType) {
                case 8:
                case 9:
                case 10:
                    // No break follows, so types 8 to 10 clear pageDirty and then run the same
                    // lazyLoad as types 3, 4, 6 and 1004.
                    pageDirty = false;//删除重新刷新
                case 3:
                case 4:
                case 6:
                case 1004:
                    lazyLoad();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //设置默认笔样式
        DocumentState.getInstance().setPenStyle(DocumentState.markerStyles[0]);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must stay paired with the removals in onDestroyView, since both listeners end up
        // touching this fragment's views.
        ConferenceController.getInstance().addListener(connectListener);
        DocConnectManager.getInstance().addListener(refreshListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(connectListener);
        DocConnectManager.getInstance().removeListener(refreshListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doc_2019;
    }

    @Override
    protected void initView() {
        docViewPager = (CustomViewPager) findView(R.id.docViewPager);
        // A limit of 2 keeps all three window items alive from any position, so rebinding reuses
        // live page fragments.
        docViewPager.setOffscreenPageLimit(2);
        pagerAdapter = new BaseFragmentStatePagerAdapter(getChildFragmentManager());
        docViewPager.setAdapter(pagerAdapter);
        docViewPager.setOnPageChangeListener(pageChangeListener);
        docViewPager.setOnGestureListener(gestureListener);
        pageInfoView = (TextView) findView(R.id.tvPageInfo);
        pageInfoView.setVisibility(View.GONE);

        markView = findViewById(R.id.ivMark);
        markView.setVisibility(View.GONE);

        noDataView = findViewById(R.id.flNoData);
        haveDataView = findViewById(R.id.flHaveData);

        //为不同的位置初始化适配器
        colorAdapter = new MarkColorRecyclerAdapter(getContext());
        for (PenColor penColor : DocumentState.markerStyles) {
            colorAdapter.addItem(penColor);
        }
        colorAdapter.setListener(colorSelectListener);

        //初始化竖向视图
        portraitLayout = findViewById(R.id.flPortrait);
        markPanelP = findViewById(R.id.llShowMarkP);
        penButton = findViewById(R.id.ivMarkPenP);
        eraserButton = findViewById(R.id.ivMarkEraserP);
        colorButton = (ImageView) findViewById(R.id.ivMarkColorP);
        exitButton = findViewById(R.id.ivMarkExitP);
        colorSelectPanel = findViewById(R.id.flSelectColorP);
        colorRecycler = (RecyclerView) findView(R.id.rvSelectColorP);
        colorRecycler.setAdapter(colorAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager);
        colorSelectPanel.setVisibility(View.GONE);

        //初始化横向视图

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        //设置监听
        markView.setOnClickListener(markClickListener);

        penButton.setOnClickListener(markClickListener);
        eraserButton.setOnClickListener(markClickListener);
        colorButton.setOnClickListener(markClickListener);
        exitButton.setOnClickListener(markClickListener);
        findViewById(R.id.selectColorMaskP).setOnClickListener(markClickListener);
    }

    @Override
    protected void loadData() {
        super.loadData();
        onLazyLoad();
        DocItem item = DocumentState.getInstance().getSelectedDoc();
        // This is an identity comparison. A different DocItem object, or the same one with a new
        // total, rebuilds the window; otherwise the view only moves to the document's current
        // page. Example: if the same document grows from 8 to 9 pages, lastTotalPage 8 differs
        // from 9, so the window is rebuilt.
        if (item != docItem || (item != null && item.getTotalPage() != lastTotalPage)) {
            docItem = item;
            rebuildPages();
            if (item != null) {
                lastTotalPage = item.getTotalPage();
            }

        } else {
            if (item != null) {
                setCurrentPage(item.getCurPage());
            } else {
                // With no document the adapter is empty, so refreshVisiblePages returns at its
                // count check.
                lastTotalPage = 0;
                refreshVisiblePages();
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        updateViews();
    }

    private void updateViews() {
        DocumentState dState = DocumentState.getInstance();
        // isSelf decides whether any annotation control is shown; other participants see only the
        // page label.
        boolean isSelf = MeetingState.getInstance().isSelfLeading();
        boolean penMode = dState.getPenMode();
        boolean docReady = dState.getSelectedDoc() != null;

        // Swiping is allowed only for the leader or in meeting control, and never in pen mode, so
        // annotating does not turn the page.
        docViewPager.setPagingEnabled((isSelf || MeetingState.getInstance().isInMeetControl()) && !penMode);

        noDataView.setVisibility(docReady ? View.GONE : View.VISIBLE);
        haveDataView.setVisibility(docReady ? View.VISIBLE : View.GONE);

        // Without leadership or a document, the mark button and annotation panel are hidden, the
        // color panel is closed and only the page label stays.
        if (!isSelf || !docReady) {
            setMarkVisibility(false, false, true);
            colorSelectPanel.setVisibility(View.GONE);
        } else {
            if (penMode) {
                // In pen mode the page label is hidden, and the annotation panel gives way to the
                // color panel while that is open.
                setMarkVisibility(false, colorSelectPanel.getVisibility() != View.VISIBLE, false);
                int penWidth = dState.getPenWidth();

                penButton.setSelected(penWidth == 12);
                eraserButton.setSelected(penWidth == 14);


                colorButton.setImageResource(dState.getPenStyle().getIconResId());
            } else {
                setMarkVisibility(true, false, true);
                colorSelectPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * openMark shows the entry button, markPanel shows the annotation panel and showPageInfo shows
     * the page label.
     */
    private void setMarkVisibility(boolean openMark, boolean markPanel, boolean showPageInfo) {
        // Only a hidden-to-visible change resets the idle count, so repeated updateViews calls
        // leave a dimmed button dimmed.
        if (openMark && markView.getVisibility() != View.VISIBLE) {
            resetMarkCount();
        }

        markView.setVisibility(openMark ? View.VISIBLE : View.GONE);
        markPanelP.setVisibility(markPanel ? View.VISIBLE : View.GONE);

        pageInfoView.setVisibility(showPageInfo ? View.VISIBLE : View.GONE);
    }

    private void rebuildPages() {
        // The adapter is cleared and attached before and after filling, so the pager drops the
        // fragments of the previous document.
        pagerAdapter.clear();
        docViewPager.setAdapter(pagerAdapter);

        if (docItem != null) {

            // Creates at most three page fragments for pages 0 to n-1. A 2-page document gets two
            // items; a 10-page one gets pages 0, 1, 2, which setCurrentPage then rebinds.
            for (int i = 0, n = Math.min(docItem.getTotalPage(), 3); i < n; i++) {
                ShowDocFragment docPage = new ShowDocFragment();
                docPage.setDocItem(docItem);
                docPage.setPageIndex(0 + i);
                pagerAdapter.addItem(docPage);
            }
        }

        docViewPager.setAdapter(pagerAdapter);//强制刷新

        //设置正确的分页
        if (docItem != null) {
            // curPage is used as a zero-based index, the same as the window indexes.
            setCurrentPage(docItem.getCurPage());
        }

    }


    public void showPageInfo(int pageIndex) {
        // Converts the zero-based index to a one-based label: index 4 of a 10-page document shows
        // "5/10". docItem must be set.
        String pageInfo = (pageIndex + 1) + "/" + docItem.getTotalPage();
        pageInfoView.setText(pageInfo);
    }

    public void setCurrentPage(int pageIndex) {
        showPageInfo(pageIndex);
        // Small documents map the page index straight to a pager position; an index beyond the
        // items is only logged.
        if (docItem.getTotalPage() <= 3) {
            if (pageIndex < pagerAdapter.getCount()) {
                docViewPager.setCurrentItem(pageIndex, false);
                refreshVisiblePages();
            } else {
                LogUtils.info("DocFragment：updatePage:页数异常");
            }
        } else {
            // Larger documents keep three consecutive pages bound and pick which item shows the
            // target. Example with 10 pages: page 0 binds 0, 1, 2 at item 0; page 9 binds 7, 8, 9
            // at item 2; page 4 binds 3, 4, 5 at item 1. This assumes the adapter holds three
            // items, which rebuildPages creates for any document of more than three pages.
            if (pageIndex == 0) {
                (((ShowDocFragment) (pagerAdapter.getItemAt(0)))).updatePageIndex(pageIndex);
                (((ShowDocFragment) (pagerAdapter.getItemAt(1)))).updatePageIndex(pageIndex + 1);
                (((ShowDocFragment) (pagerAdapter.getItemAt(2)))).updatePageIndex(pageIndex + 2);
                docViewPager.setCurrentItem(0, false);
            } else if (pageIndex >= docItem.getTotalPage() - 1) {
                (((ShowDocFragment) (pagerAdapter.getItemAt(0)))).updatePageIndex(pageIndex - 2);
                (((ShowDocFragment) (pagerAdapter.getItemAt(1)))).updatePageIndex(pageIndex - 1);
                (((ShowDocFragment) (pagerAdapter.getItemAt(2)))).updatePageIndex(pageIndex);
                docViewPager.setCurrentItem(2, false);
            } else {
                (((ShowDocFragment) (pagerAdapter.getItemAt(0)))).updatePageIndex(pageIndex - 1);
                (((ShowDocFragment) (pagerAdapter.getItemAt(1)))).updatePageIndex(pageIndex);
                (((ShowDocFragment) (pagerAdapter.getItemAt(2)))).updatePageIndex(pageIndex + 1);
                docViewPager.setCurrentItem(1, false);
            }
            refreshVisiblePages();
        }
    }

    /**
     * Reads the page index bound to the item, not the item position, since with a large document
     * item 1 may show any page.
     */
    private void sendPageChange(int position) {
        if (position < pagerAdapter.getCount()) {
            int pageIndex = ((ShowDocFragment) pagerAdapter.getItemAt(position)).getPageIndex();
            DocConnectManager.getInstance().setPage(pageIndex);
        }
    }

    /**
     * Centers the window on pageIndex. prefetchPages only calls this with an index from 1 to total
     * minus 2, so pageIndex - 1 and pageIndex + 1 stay inside the document.
     */
    private void bindPageWindow(int pageIndex) {
        //默认是1 更新缓冲窗口
        (((ShowDocFragment) (pagerAdapter.getItemAt(0)))).updatePageIndex(pageIndex - 1);
        (((ShowDocFragment) (pagerAdapter.getItemAt(1)))).updatePageIndex(pageIndex);
        (((ShowDocFragment) (pagerAdapter.getItemAt(2)))).updatePageIndex(pageIndex + 1);
        //跳转其中一页
        docViewPager.setCurrentItem(1, false);
        refreshVisiblePages();
    }

    /**
     * Reloads the current item and the items one position away, which with three items is all of
     * them, passing pageDirty as the fit-to-screen flag.
     */
    public void refreshVisiblePages() {
        final int currentOffset = 1;//只刷新当前页及相邻页
        int position = docViewPager.getCurrentItem();
        // An empty adapter, as when no document is selected, has nothing to load.
        if (pagerAdapter.getCount() == 0) {
            return;
        }

        ((ShowDocFragment) pagerAdapter.getItemAt(position)).setFitToScreen(pageDirty);
        pagerAdapter.getItemAt(position).lazyLoad();
        int offset;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            offset = Math.abs(i - position);
            if (offset == currentOffset) {
                ((ShowDocFragment) pagerAdapter.getItemAt(i)).setFitToScreen(pageDirty);
                pagerAdapter.getItemAt(i).lazyLoad();
            }
        }
        // Resets the flag so that only the first refresh after a type 8, 9 or 10 message runs with
        // fit-to-screen off.
        pageDirty = true;
    }

    /**
     * Each call counts one more idle step; the fourth call since the last reset dims the mark
     * button.
     */
    public void increaseMarkCount() {
        markIdleCount++;
        updateMarkAlpha();
    }

    public void resetMarkCount() {
        markIdleCount = 0;
        updateMarkAlpha();
    }

    private void updateMarkAlpha() {
        // markView is null until initView runs, so earlier calls only update the count.
        if (markView != null) {
            //自动半透明
            if (markIdleCount > 3) {
                markView.setAlpha(0.5f);
            } else {
                markView.setAlpha(1.0f);
            }
        }
    }

}
