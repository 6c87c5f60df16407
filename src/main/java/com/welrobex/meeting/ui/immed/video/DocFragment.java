/*
 * Shows the selected document in a vertical pager and drives a marking toolbar that has portrait
 * and landscape twins. The pager holds at most three ShowDocFragment slots that work as a sliding
 * window. For documents longer than three pages, showPage and shiftWindow renumber the same three
 * fragments so the wanted page sits in the middle slot where the document edges allow. Pen mode,
 * width and colour live in DocumentState: toolbar clicks change that state, then
 * updateToolbarState redraws both panels from it. A DocConnectManager listener, added in
 * onActivityCreated and removed in onDestroyView, triggers lazyLoad on document events, and a user
 * drag that settles on a new slot is sent back through setPage.
 */
package com.welrobex.meeting.ui.immed.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.welrobex.meeting.ui.immed.BaseImmedMeetActivity;
import com.welrobex.meeting.ui.immed.doclist.DocListDialog;
import com.welrobex.meeting.view.CustomVerticalViewPager;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.base.BaseFragmentStatePagerAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

/**
 * 文档页面的容器，带有标注工具栏。
 */
public class DocFragment extends BaseFragment {
    private BaseImmedMeetActivity activity;

    private BaseFragmentStatePagerAdapter<ShowDocFragment> pagerAdapter;
    private CustomVerticalViewPager docPager;
    private TextView pageInfo;
    private View portraitPanel;
    private View markPortrait;
    private View filePortrait;
    private View showMarkPortrait;
    private View penPortrait;
    private View eraserPortrait;
    private ImageView colorPortrait;
    private View exitPortrait;
    private View selectColorPanelPortrait;
    private RecyclerView colorListPortrait;
    private View landscapePanel;
    private View markLandscape;
    private View fileLandscape;
    private View showMarkLandscape;
    private View penLandscape;
    private View eraserLandscape;
    private ImageView colorLandscape;
    private View exitLandscape;
    private View selectColorPanelLandscape;
    private RecyclerView colorListLandscape;
    private View noDataView;
    private View hasDataView;
    /**
     * currentDoc and lastTotalPage record what reloadPages last built, so loadData can tell a new
     * document or a changed page count apart from a plain page move.
     */
    private DocItem currentDoc;
    private int lastTotalPage;
    private MarkColorRecyclerAdapter colorAdapter;
    /**
     * Picking a colour stores it as the pen style, closes both colour panels and redraws the
     * toolbar so the colour buttons show the new style's icon.
     */
    private OnPositionChangedListener colorPositionListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            DocumentState.getInstance().setPenStyle(colorAdapter.getItem(position));
            selectColorPanelPortrait.setVisibility(View.GONE);
            selectColorPanelLandscape.setVisibility(View.GONE);
            updateToolbarState();
        }
    };
    /**
     * True from drag start until the pager goes idle; toolbar clicks are dropped while it is set.
     */
    private boolean pageScrolling = false;

    /**
     * settlePage runs at most once per completed move: onPageSelected raises a flag for a new
     * slot, and the idle state consumes that flag.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Holds a pager slot from 0 to 2, not a document page index; maybeShiftWindow rewrites it
        // to 1 when the window is recentred.
        private int lastSelectedPage = 0;
        private boolean pageSelectedChanged;
        private boolean dragging;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.logPrefixId("onPageSelected:" + position);
            // Selecting the slot already recorded raises no flag, so a drag that snaps back to its
            // starting slot settles nothing.
            if (lastSelectedPage != position) {
                pageSelectedChanged = true;
                lastSelectedPage = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.logPrefixId("onPageScrollStateChanged:" + state);
            // Other states, such as settling, leave all flags as they are.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pageScrolling = true;
                dragging = true;// drag开始
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                pageScrolling = false;
                if (pageSelectedChanged) {
                    pageSelectedChanged = false;
                    settlePage();
                }
                // The drag flag is cleared even when nothing settled, so it never carries over
                // into a later move that was not dragged.
                dragging = false;// idle表示拖动结束。
            }
        }

        // Reports the slot only after a user drag, then reads the document page index held by the
        // slot to update the label and possibly recentre the window.
        private void settlePage() {
            if (dragging) {// 仅在用户拖动翻页时才通知。
                dragging = false;
                notifyPageShown(lastSelectedPage);
            }
            // Skips slots beyond the adapter's current count, for example when the pager holds no
            // pages.
            if (lastSelectedPage < pagerAdapter.getCount()) {
                int index = pagerAdapter.getItemAt(lastSelectedPage).getPageIndex();
                updatePageInfo(index);
                maybeShiftWindow(lastSelectedPage, index);
            }
        }

        // Windows only scroll for documents over three pages. Example: with 10 pages, a drag to
        // slot 0 holding page 4 recentres the window to pages 3, 4, 5. Slot 0 holding page 0, or
        // slot 2 holding page 9, already sits at a document edge and stays put.
        private void maybeShiftWindow(int selectedPage, int pageIndex) {
            int tc = currentDoc.getTotalPage();
            if (tc > 3) {
                if (selectedPage == 0 && pageIndex > 0) {
                    // Set to the slot that shiftWindow selects, so a following onPageSelected(1)
                    // is not taken as a new selection.
                    lastSelectedPage = 1;
                    shiftWindow(pageIndex);
                } else if (selectedPage == 2 && pageIndex < tc - 1) {
                    lastSelectedPage = 1;
                    shiftWindow(pageIndex);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseImmedMeetActivity, or this cast throws ClassCastException.
        activity = (BaseImmedMeetActivity) context;
        // Each attach resets the pen style to the first marker style.
        DocumentState.getInstance().setPenStyle(DocumentState.markerStyles[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DocConnectManager.getInstance().addListener(eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DocConnectManager.getInstance().removeListener(eventListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_immed_doc;
    }

    @Override
    protected void initView() {
        docPager = findView(R.id.docViewPager);
        // An offscreen limit of 2 keeps all three window slots alive from any current slot.
        docPager.setOffscreenPageLimit(2);
        pagerAdapter = new BaseFragmentStatePagerAdapter<ShowDocFragment>(getChildFragmentManager());
        docPager.setAdapter(pagerAdapter);
        docPager.setOnPageChangeListener(pageChangeListener);

        pageInfo = findView(R.id.tvPageInfo);
        // Starts hidden; setPanelVisibility shows the label only when a document is selected
        // outside pen mode.
        pageInfo.setVisibility(View.GONE);

        noDataView = findViewById(R.id.flNoData);
        hasDataView = findViewById(R.id.flHaveData);

        pageInfo = findView(R.id.tvPageInfo);
        colorAdapter = new MarkColorRecyclerAdapter(getContext());
        // The adapter keeps the order of markerStyles, so a list position maps straight to a
        // PenColor through getItem.
        for (PenColor color : DocumentState.markerStyles) {
            colorAdapter.addItem(color);
        }
        colorAdapter.setListener(colorPositionListener);

        portraitPanel = findViewById(R.id.flPortrait);
        markPortrait = findViewById(R.id.ivMarkP);
        filePortrait = findViewById(R.id.ivFileP);
        showMarkPortrait = findViewById(R.id.llShowMarkP);
        penPortrait = findViewById(R.id.ivMarkPenP);
        eraserPortrait = findViewById(R.id.ivMarkEraserP);
        colorPortrait = findViewById(R.id.ivMarkColorP);
        exitPortrait = findViewById(R.id.ivMarkExitP);
        selectColorPanelPortrait = findViewById(R.id.flSelectColorP);
        colorListPortrait = findView(R.id.rvSelectColorP);
        // Both orientations share one colour adapter, so a choice made in either list updates the
        // same state.
        colorListPortrait.setAdapter(colorAdapter);
        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        // Portrait lists the colours horizontally; the landscape list below is vertical.
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorListPortrait.setLayoutManager(manager1);
        selectColorPanelPortrait.setVisibility(View.GONE);

        landscapePanel = findViewById(R.id.flLandscape);
        markLandscape = findViewById(R.id.ivMarkL);
        fileLandscape = findViewById(R.id.ivFileL);
        showMarkLandscape = findViewById(R.id.llShowMarkL);
        penLandscape = findViewById(R.id.ivMarkPenL);
        eraserLandscape = findViewById(R.id.ivMarkEraserL);
        colorLandscape = findViewById(R.id.ivMarkColorL);
        exitLandscape = findViewById(R.id.ivMarkExitL);
        selectColorPanelLandscape = findViewById(R.id.flSelectColorL);
        colorListLandscape = findView(R.id.rvSelectColorL);
        colorListLandscape.setAdapter(colorAdapter);
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        colorListLandscape.setLayoutManager(manager2);
        selectColorPanelLandscape.setVisibility(View.GONE);

        // Every toolbar view, both colour-panel masks and the empty-state image button go to one
        // listener that dispatches by view id.
        findViewById(R.id.tvSelectLocalImage).setOnClickListener(toolbarClickListener);

        markPortrait.setOnClickListener(toolbarClickListener);
        filePortrait.setOnClickListener(toolbarClickListener);
        markLandscape.setOnClickListener(toolbarClickListener);
        fileLandscape.setOnClickListener(toolbarClickListener);
        penPortrait.setOnClickListener(toolbarClickListener);
        eraserPortrait.setOnClickListener(toolbarClickListener);
        colorPortrait.setOnClickListener(toolbarClickListener);
        exitPortrait.setOnClickListener(toolbarClickListener);
        findViewById(R.id.selectColorMaskP).setOnClickListener(toolbarClickListener);

        penLandscape.setOnClickListener(toolbarClickListener);
        eraserLandscape.setOnClickListener(toolbarClickListener);
        colorLandscape.setOnClickListener(toolbarClickListener);
        exitLandscape.setOnClickListener(toolbarClickListener);
        findViewById(R.id.selectColorMaskL).setOnClickListener(toolbarClickListener);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Asks the host activity to select tab 1 each time this fragment becomes visible.
        activity.selectTab(1);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // onLazyLoad runs first, so panel orientation and toolbar state are current before any
        // page is touched.
        onLazyLoad();
        DocItem doc = DocumentState.getInstance().getSelectedDoc();
        // Compares references, so a different DocItem instance counts as a new document. Example:
        // the same document growing from 5 to 7 pages is rebuilt; an unchanged one only moves to
        // its current page.
        if (doc != currentDoc || (doc != null && doc.getTotalPage() != lastTotalPage)) {
            currentDoc = doc;
            reloadPages();
            if (doc != null) {
                lastTotalPage = doc.getTotalPage();
            }
        } else {
            if (doc != null) {
                showPage(doc.getCurPage());
            } else {
                // With no document now and none before, the count is zeroed; refreshVisiblePages
                // returns at once when the pager is empty.
                lastTotalPage = 0;
                refreshVisiblePages();
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        DensityUtil screen = DensityUtil.getInstance(getContext());
        int sw = screen.getScreenWidth(), sh = screen.getScreenHeight();
        // Orientation comes from comparing screen height with width, so a square screen counts as
        // landscape.
        if (sh > sw) {
            portraitPanel.setVisibility(View.VISIBLE);
            landscapePanel.setVisibility(View.GONE);
        } else {
            portraitPanel.setVisibility(View.GONE);
            landscapePanel.setVisibility(View.VISIBLE);
        }
        updateToolbarState();
    }

    /**
     * Derives the toolbar from DocumentState plus the current colour-panel visibility, and turns
     * pager swiping off in pen mode. With no document, the empty view shows and every toolbar item
     * hides. With a document outside pen mode, the mark and file buttons and the page label show.
     * In pen mode, only the showMark group shows, and only while the colour panel is closed.
     */
    private void updateToolbarState() {
        DocumentState documentState = DocumentState.getInstance();
        MeetingState.getInstance().isSelfLeading();
        boolean penMode = documentState.getPenMode();
        docPager.setPagingEnabled(!penMode);
        if (documentState.getSelectedDoc() != null) {
            noDataView.setVisibility(View.GONE);
            hasDataView.setVisibility(View.VISIBLE);
            if (penMode) {
                // Callers must set the colour panel's visibility before calling here, because it
                // decides whether the showMark group is hidden.
                setPanelVisibility(false, false, selectColorPanelPortrait.getVisibility() != View.VISIBLE, false);
                int penWidth = documentState.getPenWidth();
                // Pen and eraser are told apart by width alone: 12 selects the pen, 14 the eraser,
                // and any other width selects neither.
                penPortrait.setSelected(penWidth == 12);
                penLandscape.setSelected(penWidth == 12);
                eraserPortrait.setSelected(penWidth == 14);
                eraserLandscape.setSelected(penWidth == 14);
                colorPortrait.setImageResource(documentState.getPenStyle().getIconResId());
                colorLandscape.setImageResource(documentState.getPenStyle().getIconResId());
            } else {
                setPanelVisibility(true, true, false, true);
                selectColorPanelPortrait.setVisibility(View.GONE);
                selectColorPanelLandscape.setVisibility(View.GONE);
            }
        } else {// 没有选中文档时显示空态。
            noDataView.setVisibility(View.VISIBLE);
            hasDataView.setVisibility(View.GONE);
            setPanelVisibility(false, false, false, false);
            selectColorPanelPortrait.setVisibility(View.GONE);
            selectColorPanelLandscape.setVisibility(View.GONE);
        }

    }

    /**
     * Each flag is applied to both the portrait and the landscape twin, so the two panels stay in
     * step whichever one is shown.
     */
    private void setPanelVisibility(boolean mark, boolean file, boolean showMark, boolean pageinfo) {
        markPortrait.setVisibility(mark ? View.VISIBLE : View.GONE);
        markLandscape.setVisibility(mark ? View.VISIBLE : View.GONE);
        filePortrait.setVisibility(file ? View.VISIBLE : View.GONE);
        fileLandscape.setVisibility(file ? View.VISIBLE : View.GONE);
        showMarkPortrait.setVisibility(showMark ? View.VISIBLE : View.GONE);
        showMarkLandscape.setVisibility(showMark ? View.VISIBLE : View.GONE);
        pageInfo.setVisibility(pageinfo ? View.VISIBLE : View.GONE);
    }

    /**
     * 为当前文档重建最多3个页面，并显示当前页。
     */
    private void reloadPages() {
        // The adapter is attached again after clearing and after filling, so the pager takes up
        // first the empty set and then the new pages.
        pagerAdapter.clear();
        docPager.setAdapter(pagerAdapter);
        if (currentDoc != null) {
            // Example: a 2-page document gets slots for pages 0 and 1; a 10-page document gets
            // three slots for pages 0, 1 and 2, which showPage then renumbers.
            int limit = Math.min(currentDoc.getTotalPage(), 3);
            for (int i = 0; i < limit; i++) {
                ShowDocFragment fragment = new ShowDocFragment();
                fragment.setDocItem(currentDoc);
                fragment.setPageIndex(0 + i);
                pagerAdapter.addItem(fragment);
            }
        }
        docPager.setAdapter(pagerAdapter);
        if (currentDoc != null) {
            showPage(currentDoc.getCurPage());
        }
    }

    /**
     * The label is 1-based, so index 4 of a 10-page document shows 5/10; currentDoc must be
     * non-null.
     */
    public void updatePageInfo(int page) {
        String info = (page + 1) + "/" + currentDoc.getTotalPage();
        pageInfo.setText(info);
    }

    /**
     * For three pages or fewer, slot and page index are the same. Otherwise the window is
     * renumbered around the page. Example with 10 pages: page 0 gives 0, 1, 2 on slot 0; page 9
     * gives 7, 8, 9 on slot 2; page 4 gives 3, 4, 5 on slot 1.
     */
    public void showPage(int page) {
        updatePageInfo(page);
        if (currentDoc.getTotalPage() <= 3) {
            if (page < pagerAdapter.getCount()) {// 应该总是成立的
                docPager.setCurrentPage(page, false);
                refreshVisiblePages();
            } else {
                LogUtils.info("DocFragment：updatePage:页数异常");
            }
            return;
        }
        if (page == 0) {
            pagerAdapter.getItemAt(0).updatePageIndex(page);
            pagerAdapter.getItemAt(1).updatePageIndex(page + 1);
            pagerAdapter.getItemAt(2).updatePageIndex(page + 2);
            docPager.setCurrentPage(0, false);
        } else if (page >= currentDoc.getTotalPage() - 1) {
            pagerAdapter.getItemAt(0).updatePageIndex(page - 2);
            pagerAdapter.getItemAt(1).updatePageIndex(page - 1);
            pagerAdapter.getItemAt(2).updatePageIndex(page);
            docPager.setCurrentPage(2, false);
        } else {
            pagerAdapter.getItemAt(0).updatePageIndex(page - 1);
            pagerAdapter.getItemAt(1).updatePageIndex(page);
            pagerAdapter.getItemAt(2).updatePageIndex(page + 1);
            docPager.setCurrentPage(1, false);
        }
        refreshVisiblePages();
    }

    /**
     * Converts the pager slot into the document page index it holds before sending, since slots
     * and pages differ once the window has scrolled.
     */
    private void notifyPageShown(int position) {
        if (position < pagerAdapter.getCount()) {
            int pageIndex = pagerAdapter.getItemAt(position).getPageIndex();
            DocConnectManager.getInstance().setPage(pageIndex);
        }
    }

    /**
     * Puts the page in slot 1 with its neighbours on either side. maybeShiftWindow passes a page
     * above 0 when coming from slot 0, and below the last page when coming from slot 2.
     */
    private void shiftWindow(int page) {
        pagerAdapter.getItemAt(0).updatePageIndex(page - 1);
        pagerAdapter.getItemAt(1).updatePageIndex(page);
        pagerAdapter.getItemAt(2).updatePageIndex(page + 1);
        docPager.setCurrentPage(1, false);
        refreshVisiblePages();
    }

    /**
     * 只刷新当前页及相邻的页面
     */
    public void refreshVisiblePages() {
        // Loads the current slot and any slot exactly one away. With three slots on slot 1 all
        // three load, but on slot 0 slot 2 is skipped.
        int currentPage = docPager.getCurrentItem();
        if (pagerAdapter.getCount() == 0) {
            return;
        }
        pagerAdapter.getItemAt(currentPage).setFitToScreen(pendingRefresh);
        pagerAdapter.getItemAt(currentPage).lazyLoad();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (Math.abs(i - currentPage) == 1) {
                pagerAdapter.getItemAt(i).setFitToScreen(pendingRefresh);
                pagerAdapter.getItemAt(i).lazyLoad();
            }
        }
        // pendingRefresh goes back to true after each refresh, so a false value set by an event
        // applies to one refresh only.
        pendingRefresh = true;
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the pager is dragging or settling, toolbar state cannot change.
            if (pageScrolling) {
                return;
            }
            switch (v.getId()) {
                case R.id.ivMarkL:
                case R.id.ivMarkP:
                    // Mark and exit both flip pen mode, redraw the toolbar and request a
                    // conference layout, whereas pen and eraser only change the width.
                    DocumentState.getInstance().setPenMode(true);
                    updateToolbarState();
                    ConferenceController.getInstance().requestLayout();
                    break;
                case R.id.ivFileL:
                case R.id.ivFileP:
                    showDocPicker();
                    break;
                case R.id.tvSelectLocalImage:
                    openLocalImagePicker();
                    break;
                case R.id.ivMarkPenL:
                case R.id.ivMarkPenP:
                    DocumentState.getInstance().setPenWidth(12);
                    updateToolbarState();
                    break;
                case R.id.ivMarkEraserL:
                case R.id.ivMarkEraserP:
                    DocumentState.getInstance().setPenWidth(14);
                    updateToolbarState();
                    break;
                case R.id.ivMarkColorL:
                case R.id.ivMarkColorP:
                    // The panels must be shown first, because updateToolbarState reads their
                    // visibility to hide the showMark group.
                    selectColorPanelPortrait.setVisibility(View.VISIBLE);
                    selectColorPanelLandscape.setVisibility(View.VISIBLE);
                    updateToolbarState();
                    break;
                case R.id.ivMarkExitL:
                case R.id.ivMarkExitP:
                    DocumentState.getInstance().setPenMode(false);
                    updateToolbarState();
                    ConferenceController.getInstance().requestLayout();
                    break;
                case R.id.selectColorMaskL:
                case R.id.selectColorMaskP:
                    // Tapping the mask closes the panel without changing the pen style.
                    selectColorPanelPortrait.setVisibility(View.GONE);
                    selectColorPanelLandscape.setVisibility(View.GONE);
                    updateToolbarState();
                    break;
            }
        }
    };

    /**
     * Builds a new dialog on each call. Its close request dismisses it and opens the local image
     * picker, while start and stop pass the document's view id to DocConnectManager.
     */
    private void showDocPicker() {
        final DocListDialog dialog = new DocListDialog(getContext());
        dialog.setCallback(new DocListDialog.DocListCallback() {
            @Override
            public void onCloseRequested() {
                dialog.dismiss();
                openLocalImagePicker();
            }

            @Override
            public void onDocStart(DocItem doc) {
                DocConnectManager.getInstance().activateDoc(doc.getViewId());
            }

            @Override
            public void onDocStop(DocItem doc) {
                DocConnectManager.getInstance().closeDoc(doc.getViewId());
            }
        });
        dialog.show();
    }

    private void openLocalImagePicker() {
        activity.openShareActivity(true, null);
    }

    /**
     * 刷新页面时传给页面的标志，每次刷新后恢复为 true。
     */
    private boolean pendingRefresh = true;
    /**
     * Codes 8, 9 and 10 clear pendingRefresh before joining the lazyLoad shared with 3, 4, 6 and
     * 1004. The cleared flag lasts until the next refreshVisiblePages call resets it.
     */
    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean local, Message message, int what, int arg1, int arg2, int flag, int bw) {
            switch (what) {
                case 8:
                case 9:
                case 10: {
                    pendingRefresh = false;
                    // 有意不 break，继续执行下面的刷新。
                }
                case 3:
                case 4:
                case 6:
                case 1004:
                    lazyLoad();
                    break;
            }
        }
    };
}
