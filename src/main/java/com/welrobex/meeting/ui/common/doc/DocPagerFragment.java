/*
 * Shows the selected document in a ViewPager and drives the annotation toolbar for it. A document
 * of up to three pages gets one ShowDocFragment per page. A longer one reuses three fragments as a
 * sliding window: setCurrentPage and shiftPages rewrite their page indexes so the shown page sits
 * in the middle slot where possible. Two message listeners react to outside events by calling
 * updateMarkView or lazyLoad, and loadData rebuilds the pages when the selected document or its
 * page count changes. PageChangeHandler tracks user swipes; once the pager settles after a drag,
 * it asks DocConnectManager to switch page and re-centres the window.
 */
package com.welrobex.meeting.ui.common.doc;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.error2.PenColor;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.adapter.MarkColorAdapter;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.base.BaseFragmentStatePagerAdapter;
import com.jalvavik.display.LogUtils;

public class DocPagerFragment extends BaseFragment {

    /**
     * Mode values read from the "Mode" argument: single mode shows the plain page counter, and any
     * other value shows pageInfoControl instead.
     */
    public static final int DOC_MODE_SINGLE = 0;
    public static final int DOC_MODE_MULTI = 1;

    private int mode;
    private DocItem docItem;
    /**
     * Page count recorded at the last rebuild; loadData compares it with the document's count to
     * decide whether setupPages must run again.
     */
    private int totalPages;
    /**
     * True from the start of a drag until the pager is idle again; PageChangeHandler sets and
     * clears it.
     */
    private boolean scrolling = false;
    private CustomViewPager pager;
    private BaseFragmentStatePagerAdapter pagerAdapter; // 当前展示
    private PageChangeHandler pageListener;
    private TextView pageInfoText; // 当前展示
    private View pageInfoControl;
    private TextView docInfoText; // 多人预览
    private TextView docPageText; // 多人预览

    private View markButton; // 开启画笔
    private View showMarkLayout; // 画笔控制
    private View penButton; // 笔
    private View eraserButton; // 橡皮
    private ImageView colorButton; // 颜色
    private View exitMarkButton; // 退出画笔
    private View colorLayout; // 选择颜色布局
    private ListView colorList;
    private MarkColorAdapter colorAdapter;

    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tool clicks are dropped while a swipe is in progress.
            if (scrolling) {
                return;
            }
            LogUtils.info("onClick");
            switch (v.getId()) {
                case R.id.ivMarkPen:
                    // 画笔
                    DocumentState.getInstance().setPenWidth(12);
                    // The chosen width is what updateMarkView reads to mark the pen (12) or eraser
                    // (14) button as selected.
                    updateMarkView();
                    break;
                case R.id.ivMarkEraser:
                    // 橡皮擦
                    DocumentState.getInstance().setPenWidth(14); // 橡皮擦固定为14
                    updateMarkView();
                    break;
                case R.id.ivMarkColor:
                    // 选择颜色
                    colorLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.selectColorMask:
                    colorLayout.setVisibility(View.GONE);
                    break;
                case R.id.ivMarkExit:
                    // 退出标记
                    DocumentState.getInstance().setPenMode(false);
                    updateMarkView();
                    ConferenceController.getInstance().requestLayout();
                    break;
                case R.id.ivMark:
                    // 开始标记
                    DocumentState.getInstance().setPenMode(true);
                    updateMarkView();
                    ConferenceController.getInstance().requestLayout();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener colorClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter items are the PenColor entries added in initView from
            // DocumentState.colorStyles, so the position maps directly to a colour; choosing one
            // closes the picker and updates the colour button icon.
            PenColor color = (PenColor) colorAdapter.getItem(position);
            DocumentState.getInstance().setPenStyle(color);
            colorLayout.setVisibility(View.GONE);
            updateMarkView();
        }
    };

    private MessageListener refreshListener = new MessageListener() {
        @Override
        public void onMessage(boolean msgFlag, Message msg, int what, int A, int B, int C, int D) {
            switch (what) {
                // Message code 15 only re-runs updateMarkView; every other code is ignored.
                case 15:
                    updateMarkView();
                    break;
            }
        }
    };

    /**
     * When false, the next refreshPageViews loads pages without fitting them to the screen;
     * refreshPageViews sets it back to true after one use.
     */
    private boolean fullRender = true;
    private MessageListener statusListener = new MessageListener() {
        @Override
        public void onMessage(boolean msgFlag, Message msg, int what, int A, int B, int C, int D) {
            switch (what) {
                // Codes 8, 9 and 10 clear fullRender and then fall through into the lazyLoad call
                // below, since there is no break between the two groups.
                case 8:
                case 9:
                case 10:
                    // 这几种事件刷新时不自适应屏幕，之后继续刷新
                    fullRender = false;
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
    protected int getLayoutId() {
        return R.layout.fragment_doc;
    }

    @Override
    protected void initView() {
        // Arguments must be set; a missing "Mode" key falls back to single mode.
        mode = getArguments().getInt("Mode", DOC_MODE_SINGLE);

        pager = (CustomViewPager) findView(R.id.docViewPager);
        // A limit of 2 keeps all three window fragments attached from any position, so their page
        // indexes can be rewritten while they are off screen.
        pager.setOffscreenPageLimit(2);
        // 根据会议状态决定能否左右滑翻页
        pager.setPagingEnabled(MeetingState.getInstance().isSelfLeading());

        pagerAdapter = new BaseFragmentStatePagerAdapter(getChildFragmentManager());
        pageListener = new PageChangeHandler();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageListener);

        pageInfoText = (TextView) findView(R.id.tvPageInfo);
        pageInfoControl = findViewById(R.id.llPageInfoControl);
        docInfoText = (TextView) findView(R.id.tvDocInfo);
        docPageText = (TextView) findView(R.id.tvDocInfoPage);

        pageInfoText.setVisibility(View.GONE);
        pageInfoControl.setVisibility(View.GONE);

        markButton = findViewById(R.id.ivMark);
        showMarkLayout = findViewById(R.id.llShowMark);
        penButton = findViewById(R.id.ivMarkPen);
        eraserButton = findViewById(R.id.ivMarkEraser);
        colorButton = (ImageView) findView(R.id.ivMarkColor);
        exitMarkButton = findViewById(R.id.ivMarkExit);
        colorLayout = findViewById(R.id.flSelectColor);
        colorList = (ListView) findView(R.id.lvSelectColor);
        colorAdapter = new MarkColorAdapter(getContext());
        for (PenColor color : DocumentState.colorStyles) {
            colorAdapter.addItem(color);
        }
        colorList.setAdapter(colorAdapter);
        colorList.setOnItemClickListener(colorClickListener);
        // The mask behind the colour list shares the tool listener, which hides the colour layout
        // when the mask is clicked.
        findViewById(R.id.selectColorMask).setOnClickListener(toolClickListener);

        markButton.setOnClickListener(toolClickListener);
        penButton.setOnClickListener(toolClickListener);
        eraserButton.setOnClickListener(toolClickListener);
        colorButton.setOnClickListener(toolClickListener);
        exitMarkButton.setOnClickListener(toolClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both listeners are removed in onDestroyView, which ties the registration to the view's
        // lifetime.
        ConferenceController.getInstance().addListener(refreshListener);
        DocConnectManager.getInstance().addListener(statusListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(refreshListener);
        DocConnectManager.getInstance().removeListener(statusListener);
    }

    @Override
    protected void loadData() {
        super.loadData();
        updateMarkView();

        DocItem docItem = DocumentState.getInstance().getSelectedDoc();
        // && binds tighter than ||, so a rebuild happens when a different document object is
        // selected, or when the same document reports a new page count. For example, a document
        // growing from 3 to 5 pages re-runs setupPages.
        if (this.docItem != docItem || docItem != null && docItem.getTotalPage() != totalPages) {
            this.docItem = docItem;
            setupPages();
            if (docItem != null) {
                totalPages = docItem.getTotalPage();
            }
        } else {
            if (docItem != null) {
                // Same document and same page count: only the current page moves, and the
                // fragments are kept.
                setCurrentPage(docItem.getCurPage());
            } else {
                // No document and nothing changed: the count is reset, and refreshPageViews does
                // nothing because the adapter is empty.
                totalPages = 0;
                refreshPageViews();
            }
        }
    }

    // 设置三个ViewPage，在文档切换或页数变化时调用
    private void setupPages() {
        // Emptying the adapter and re-attaching it makes the pager drop its old fragments;
        // pageListener.reset restarts position tracking at 0 to match.
        pagerAdapter.clear();
        pageListener.reset();
        pager.setAdapter(pagerAdapter);
        if (docItem != null) {
            if (mode == DOC_MODE_SINGLE) {
                pageInfoText.setVisibility(View.VISIBLE);
            } else {
                pageInfoControl.setVisibility(View.VISIBLE);
            }

            // At most three fragments are created: a 2-page document gets two, a 10-page one gets
            // three that later slide, and a 0-page one gets none.
            int min = Math.min(docItem.getTotalPage(), 3);
            for (int i = 0; i < min; i++) {
                ShowDocFragment fragment = new ShowDocFragment();
                fragment.setDocItem(docItem);
                fragment.setPageIndex(0 + i);
                pagerAdapter.addItem(fragment);
            }
        } else {
            pageInfoText.setVisibility(View.GONE);
            pageInfoControl.setVisibility(View.GONE);
        }
        // The adapter is re-attached after filling so the pager has the new fragments before
        // setCurrentPage positions it.
        pager.setAdapter(pagerAdapter);
        if (docItem != null) {
            setCurrentPage(docItem.getCurPage());
        }
    }

    /**
     * Converts the 0-based index into the 1-based counter text; for example, index 4 of a 10-page
     * document gives "5/10". docItem must be non-null.
     */
    public void updatePageInfo(int pageIndex) {
        String pageInfo = (pageIndex + 1) + "/" + docItem.getTotalPage();
        pageInfoText.setText(pageInfo);
        docInfoText.setText(docItem.getName());
        docPageText.setText(pageInfo);
    }

    // 加载第几页
    public void setCurrentPage(int newPageIndex) {
        updatePageInfo(newPageIndex);
        // With up to three pages each page has its own fragment, so the page index equals the
        // pager position; an index outside the adapter is only logged.
        if (docItem.getTotalPage() <= 3) {
            if (newPageIndex < pagerAdapter.getCount()) { // 页数正常
                pager.setCurrentItem(newPageIndex, false);
                refreshPageViews();
            } else {
                // 页数异常
                LogUtils.info("DocFragment：updatePage:页数异常");
            }
        } else {
            // 加载新页前设置pager的position
            if (newPageIndex == 0) {
                ((ShowDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(newPageIndex);
                ((ShowDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(newPageIndex + 1);
                ((ShowDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(newPageIndex + 2);
                // First page: the window holds pages 0, 1 and 2, with slot 0 shown.
                pager.setCurrentItem(0, false);
            } else if (newPageIndex >= docItem.getTotalPage() - 1) {
                ((ShowDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(newPageIndex - 2);
                ((ShowDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(newPageIndex - 1);
                ((ShowDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(newPageIndex);
                // Last page or beyond: the window holds the last three indexes, with slot 2 shown;
                // for example, index 9 of 10 gives 7, 8, 9 at slot 2.
                pager.setCurrentItem(2, false);
            } else {
                ((ShowDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(newPageIndex - 1);
                ((ShowDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(newPageIndex);
                ((ShowDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(newPageIndex + 1);
                // A middle page goes in the centre slot with a neighbour on each side; for
                // example, index 5 gives 4, 5, 6 at slot 1, which leaves room to swipe both ways.
                pager.setCurrentItem(1, false);
            }
            // The indexes are rewritten before refreshing, so the reloaded fragments request their
            // new pages.
            refreshPageViews();
        }
    }

    private void checkAndLoadPage(int finalPosition) {
        // Only the author (ready) or meeting control may turn pages; others get a toast and no
        // request is sent.
        if (!MeetingState.getInstance().isSelfLeading() && !MeetingState.getInstance().isInMeetControl()) {
            // 只有作者才能翻页
            showToast(R.string.doc_auth_tip);
        } else {
            // The pager position is mapped back to the fragment's page index, because in sliding
            // mode positions 0 to 2 are not page numbers.
            if (finalPosition < pagerAdapter.getCount()) {
                int pageIndex = ((ShowDocFragment) pagerAdapter.getItemAt(finalPosition)).getPageIndex();
                DocConnectManager.getInstance().setPage(pageIndex);
            }
        }
    }

    /**
     * Re-centres the window on newPageIndex and shows the middle slot. shiftWindow sets
     * currentPage to 1 first, so the selection this triggers does not count as a new page change.
     */
    private void shiftPages(int newPageIndex) {
        // 以新页为中心重排三页
        ((ShowDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(newPageIndex - 1);
        ((ShowDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(newPageIndex);
        ((ShowDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(newPageIndex + 1);
        // 加载新页前设置pager的position
        pager.setCurrentItem(1, false);
        refreshPageViews();
    }

    // 刷新可见页
    public void refreshPageViews() {
        // Loads the shown fragment and its direct neighbours, all with the current fullRender
        // value. For example, position 1 loads slots 0, 1 and 2, while position 0 loads only 0 and
        // 1.
        int position = pager.getCurrentItem();
        if (pagerAdapter.getCount() != 0) {
            ((ShowDocFragment) pagerAdapter.getItemAt(position)).setFitToScreen(fullRender);
            pagerAdapter.getItemAt(position).lazyLoad();
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                if (Math.abs(index - position) == 1) {
                    ((ShowDocFragment) pagerAdapter.getItemAt(index)).setFitToScreen(fullRender);
                    pagerAdapter.getItemAt(index).lazyLoad();
                }
            }
            // fullRender applies to one refresh only.
            fullRender = true;
        }
    }

    /**
     * Turns ViewPager callbacks into one settle event per page change: onPageSelected records the
     * new position, and the next idle state acts on it.
     */
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        private int currentPage = 0; // 当前静默状态的页数
        private boolean dragging; // 刚进入拖动状态
        /**
         * Set when onPageSelected reports a position other than currentPage; cleared once the
         * settle has been handled.
         */
        private boolean pageChanged;

        public void reset() {
            currentPage = 0;
            dragging = false;
            pageChanged = false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.logPrefixId("onPageSelected:" + position);
            // Re-selecting the same position, as after a re-centre that preset currentPage, does
            // not flag a change.
            if (currentPage != position) {
                pageChanged = true;
                currentPage = position;
            }
        }

        /**
         * 1 - 拖动时，0 - 松开手静止后选定当前页
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.logPrefixId("onPageScrollStateChanged:" + state);
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrolling = true;
                dragging = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrolling = false;
                // Settle handling runs only if the position changed; dragging is cleared
                // afterwards in either case.
                if (pageChanged) {
                    pageChanged = false;
                    notifyPageSettled();
                }
                dragging = false;
            }
        }

        // 松手之后
        private void notifyPageSettled() { // 只有同时满足dragging与pageChanged，最终松手稳定时才执行
            // Only a drag-driven change sends a page request; the counter and the window are
            // updated either way.
            if (dragging) {
                dragging = false;
                checkAndLoadPage(currentPage);
            }

            // Guards against a position beyond the adapter, for example after setupPages has built
            // fewer fragments.
            if (currentPage < pagerAdapter.getCount()) {
                int pageIndex = ((ShowDocFragment) pagerAdapter.getItemAt(currentPage)).getPageIndex();
                updatePageInfo(pageIndex); // 更新页数信息
                shiftWindow(currentPage, pageIndex);
            }
        }

        // 是否移位
        private void shiftWindow(int currentPage, int pageIndex) {
            // 超过三页时才需要移位
            if (docItem.getTotalPage() > 3) {
                // Landing on slot 0 with earlier pages left, or on slot 2 with later pages left,
                // re-centres the window. For example, with window 4, 5, 6, a swipe to slot 0 (page
                // 4) gives 3, 4, 5 at slot 1; at page 0 or the last page the window stays put.
                if (currentPage == 0 && pageIndex > 0) {
                    // 第一个页需要右移
                    this.currentPage = 1;
                    shiftPages(pageIndex);
                } else if (currentPage == 2 && pageIndex < docItem.getTotalPage() - 1) {
                    // 最后一页需要左移
                    this.currentPage = 1;
                    shiftPages(pageIndex);
                }
            }
        }
    }

    /**
     * Syncs pager swiping and the mark toolbar with DocumentState and MeetingState; it runs in
     * loadData, after each tool action and on message code 15.
     */
    private void updateMarkView() {
        DocumentState state = DocumentState.getInstance();
        boolean isAuthor = MeetingState.getInstance().isSelfLeading();
        boolean isMark = state.getPenMode();

        // Swiping is off while in pen mode, and for viewers who are neither the author nor
        // in meeting control.
        pager.setPagingEnabled((isAuthor || MeetingState.getInstance().isInMeetControl()) && !isMark);

        // The tools show only for the leading user, and only when DocumentState is ready and a
        // document is selected; otherwise every mark view, including the colour picker, is hidden.
        if (!isAuthor || !state.getReady() || state.getSelectedDoc() == null) {
            markButton.setVisibility(View.GONE);
            showMarkLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        } else {
            if (isMark) {
                markButton.setVisibility(View.GONE);
                showMarkLayout.setVisibility(View.VISIBLE);

                int penWidth = state.getPenWidth();
                // Pen width doubles as the tool selection: 12 highlights the pen, 14 highlights
                // the eraser, and any other width highlights neither.
                penButton.setSelected(penWidth == 12);
                eraserButton.setSelected(penWidth == 14);
                // The colour button icon follows the current PenColor.
                colorButton.setImageResource(state.getPenStyle().getIconResId());
            } else {
                markButton.setVisibility(View.VISIBLE);
                showMarkLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
            }
        }
    }
}
