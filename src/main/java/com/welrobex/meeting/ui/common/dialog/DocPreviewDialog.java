/*
 * Shows a full-screen preview of the document passed in the arguments, and lets a leading or
 * controlling participant share it. A ViewPager holds at most three PreviewDocFragment slots. For
 * longer documents the same three fragments are re-pointed at other page indexes as the user
 * swipes, so the pager can keep the middle slot selected. initView builds the pager and calls
 * refreshPages, which fills the adapter and then jumps to the document's current page through
 * updatePage. A listener is registered with ConferenceController while the view exists, and it
 * closes the dialog on certain conference events.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.doc.PreviewDocFragment;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragmentStatePagerAdapter;
import com.jalvavik.display.LogUtils;

public class DocPreviewDialog extends BaseDialogFragment {

    @Override
    protected int getLayoutId() {
        // Hosts that implement AccusationCallback get the alternate layout; initView makes the
        // same check to pick the status-bar style.
        if (activity instanceof AccusationCallback) {
            return R.layout.dialog_fragment_preview_sky_drive_file_2019;
        } else {
            return R.layout.dialog_fragment_preview_sky_drive_file;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is added here and removed in onDestroyView, so it receives events only
        // while the view exists.
        ConferenceController.getInstance().addListener(eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(eventListener);
    }

    private DocItem docItem;

    private CustomViewPager viewPager;
    private BaseFragmentStatePagerAdapter pagerAdapter;
    private TextView pageInfoView;
    private TextView shareButton;

    @Override
    protected void initView() {
        if (activity instanceof AccusationCallback) {
            setStatusBarMainColor();
        }else{
            initStatusBar();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // docItem stays null when no arguments are given, and the next line dereferences it,
            // so callers must put the document under the "Serializable" key.
            docItem = (DocItem) bundle.getSerializable("Serializable");
        }
        setTitle(docItem.getName());
        shareButton = (TextView) findViewById(R.id.btnShare);
        shareButton.setText(R.string.complete);
        viewPager = (CustomViewPager) findView(R.id.mViewPager);
        // A limit of 2 keeps pages up to two slots away from the current one, which covers all
        // three slots whichever slot is selected.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new BaseFragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pageInfoView = (TextView) findView(R.id.tvPageInfo);
        findViewById(R.id.llShare).setOnClickListener(shareClickListener);
        refreshPages();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // currentPage is the pager slot (0 to 2), not the document page; pageChanged holds a
        // pending selection until scrolling stops.
        private int currentPage = 0;
        private boolean pageChanged;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (currentPage != position) {
                pageChanged = true;
                this.currentPage = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Work waits for the idle state, so the page is settled once per completed swipe
            // rather than on each selection during it.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (pageChanged) {//若页面改变，则更新页面
                    pageChanged = false;
                    onPageSettled();
                }
            }
        }

        private void onPageSettled() {
            // Guards against a stale slot index, for example one left over after refreshPages
            // rebuilt the adapter with fewer items.
            if (currentPage < pagerAdapter.getCount()) {
                // The fragment in the slot knows which document page it shows, and the label is
                // 1-based: page index 4 of a 10-page document reads "5/10".
                int pageIndex = ((PreviewDocFragment) pagerAdapter.getItemAt(currentPage)).getPageIndex();
                pageInfoView.setText((pageIndex + 1) + "/" + docItem.getTotalPage());
                DocPreviewDialog.this.onPageChanged(currentPage, pageIndex);
            }
        }
    };
    /**
     * Sharing needs the user to be leading or in meeting control; otherwise a tip is shown. A
     * document that DocumentState already lists under the same file id is not shared again.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //共享
            if (!MeetingState.getInstance().isSelfLeading() && !MeetingState.getInstance().isInMeetControl()) {
                if (activity instanceof Meet2019Activity) {
                    ((Meet2019Activity) activity).showShareDocTips();
                } else {
                    activity.showToast(R.string.doc_auth_tip);
                }
            } else {
                DocItem shareDocItem = DocumentState.getInstance().findDocItemByFileId(docItem.getFileID());
                if (shareDocItem != null) {
                    activity.showToast(R.string.file_is_shared);
                } else {
                    DocConnectManager.getInstance().shareDoc(docItem);
                    // The dialog closes only after a share request is sent; the other branches
                    // leave it open.
                    dismiss();
                }
            }
        }
    };

    private void refreshPages() {
        // The adapter is cleared and set again so the pager drops its old fragments. It is set
        // once more after filling, so the pager sees the new count.
        pagerAdapter.clear();
        viewPager.setAdapter(pagerAdapter);
        if (docItem != null) {
            pageInfoView.setVisibility(View.VISIBLE);
            // No more than three fragments are created: a 10-page document gets slots for pages 0,
            // 1 and 2, and a 2-page document gets two slots.
            int pageNum = Math.min(docItem.getTotalPage(), 3);
            for (int i = 0; i < pageNum; i++) {
                PreviewDocFragment pageFragment = new PreviewDocFragment();
                pageFragment.setDocItem(docItem);
                pageFragment.setPageIndex(0 + i);
                pagerAdapter.addItem(pageFragment);
            }
        } else {
            pageInfoView.setVisibility(View.GONE);
        }
        viewPager.setAdapter(pagerAdapter);
        if (docItem != null) {
            // Jumps to the document's current page, which also sets the page label.
            updatePage(docItem.getCurPage());
        }
    }

    /**
     * With three pages or fewer, each slot shows a fixed page, so the target page is also the slot
     * index. Longer documents re-point all three slots around the target. For a 10-page document:
     * target 0 gives pages 0,1,2 with slot 0 selected; target 9 gives 7,8,9 with slot 2 selected;
     * target 4 gives 3,4,5 with slot 1 selected.
     */
    public void updatePage(int targetIndex) {
        pageInfoView.setText((targetIndex + 1) + "/" + docItem.getTotalPage());
        if (docItem.getTotalPage() <= 3) {//一页内显示
            if (targetIndex < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(targetIndex, false);
                refreshVisiblePages();
            } else {
                // The target is past the created slots; this is only logged, and the label set
                // above stays.
                LogUtils.info("DocFragment：updatePage:页数异常");
            }
        } else {
            if (targetIndex == 0) {//首页
                ((PreviewDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(targetIndex);
                ((PreviewDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(targetIndex + 1);
                ((PreviewDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(targetIndex + 2);
                viewPager.setCurrentItem(0, false);
            } else if (targetIndex >= docItem.getTotalPage() - 1) {//尾页
                ((PreviewDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(targetIndex - 2);
                ((PreviewDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(targetIndex - 1);
                ((PreviewDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(targetIndex);
                viewPager.setCurrentItem(2, false);
            } else {
                ((PreviewDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(targetIndex - 1);
                ((PreviewDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(targetIndex);
                ((PreviewDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(targetIndex + 1);
                viewPager.setCurrentItem(1, false);
            }
            refreshVisiblePages();
        }
    }


    /**
     * @param currentPage 当前页标
     * @param pageIndex   当前页标对应的页码
     */
    private void onPageChanged(int currentPage, int pageIndex) {
        // This only acts on documents longer than three pages. Landing on an edge slot that is not
        // the document's first or last page recenters the window. For example, reaching slot 2
        // while it shows page 5 of 10 re-points the slots to 4,5,6 and returns to slot 1, so
        // swiping can continue both ways. At the real first or last page, the edge slot stays
        // selected.
        int currentPageIndex = pageIndex;
        if (docItem.getTotalPage() > 3) {
            if (currentPage == 0 && currentPageIndex > 0) {
                showPageOfThree(currentPageIndex);
            } else if (currentPage == 2 && currentPageIndex < docItem.getTotalPage() - 1) {
                showPageOfThree(currentPageIndex);
            }
        }
    }

    /**
     * @param currentPageIndex 当前页码
     */
    private void showPageOfThree(int currentPageIndex) {
        ((PreviewDocFragment) pagerAdapter.getItemAt(0)).updatePageIndex(currentPageIndex - 1);
        ((PreviewDocFragment) pagerAdapter.getItemAt(1)).updatePageIndex(currentPageIndex);
        ((PreviewDocFragment) pagerAdapter.getItemAt(2)).updatePageIndex(currentPageIndex + 1);
        viewPager.setCurrentItem(1, false);
        refreshVisiblePages();
    }

    /**
     * 加载当前页面
     */
    public void refreshVisiblePages() {
        // Loads the current slot first, then each slot whose index differs by exactly one. From
        // slot 1 that means slots 0 and 2; from slot 0 it means only slot 1.
        int currentPage = viewPager.getCurrentItem();
        pagerAdapter.getItemAt(currentPage).lazyLoad();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (Math.abs(i - currentPage) == 1) {
                pagerAdapter.getItemAt(i).lazyLoad();
            }
        }
    }


    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int what, int result, int visitID, int optUserID, int chairUserID) {
            // Message codes 0, 2 and 23 close the dialog; all other codes are ignored.
            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
            }
        }
    };

}
