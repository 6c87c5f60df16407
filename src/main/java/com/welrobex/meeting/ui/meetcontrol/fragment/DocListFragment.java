/*
 * Lists meeting documents under two radio tabs and lets the user act on them by tap or swipe. The
 * open tab shows DocumentState's full item list. There, tapping or swiping an item calls the
 * document, media or screen-share manager chosen by the item's dir type. The drive tab shows
 * DocumentState's sorted docs filtered to the folder in currentDirId, enters folders on tap and
 * previews other items in a dialog. Every change of tab, folder or state goes through refreshList,
 * which reads the checked tab and rebuilds the adapter, and messages from the conference and
 * document managers trigger reloads while the view exists.
 */
package com.welrobex.meeting.ui.meetcontrol.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.api.ScreenShareManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.ui.common.adapter.DocListAdapter;
import com.welrobex.meeting.ui.common.dialog.DocPreviewDialog;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;

import java.util.Arrays;
import java.util.List;

public class DocListFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the context, so the host must be a MeetControlActivity or
     * attaching throws ClassCastException.
     */
    private MeetControlActivity activity;

    private RadioGroup dataGroup;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuListView docList;
    private DocListAdapter adapter;

    /**
     * ID of the drive folder being shown, with null meaning the top level; set by tapping a dir
     * type 1 item and cleared by goToRoot and by switching to the drive tab.
     */
    private byte[] currentDirId;
    private View headBar;
    private TextView remarkView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetControlActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_control_data2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroyView, so both handlers, which touch the list and
        // the refresh spinner, are attached only between view creation and destruction.
        ConferenceController.getInstance().addListener(refreshMessageListener);
        DocConnectManager.getInstance().addListener(docMessageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(refreshMessageListener);
        DocConnectManager.getInstance().removeListener(docMessageListener);
    }

    @Override
    protected void initView() {
        dataGroup = (RadioGroup) findView(R.id.rgData);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl);
        refreshLayout.setOnRefreshListener(refreshListener);
        docList = (SwipeMenuListView) findView(R.id.lvData);
        adapter = new DocListAdapter(activity);
        //默认显示为关闭
        adapter.setCurrentDir(getResources().getString(R.string.close));
        adapter.setSelectionMode(true);
        docList.setAdapter(adapter);
        // Each row's swipe menu holds a single action, and what that action does is decided by the
        // tab checked at click time in menuItemClickListener.
        docList.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //创建关闭菜单项
                SwipeMenuItem closeItem = new SwipeMenuItem(activity);
                closeItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                closeItem.setWidth(DensityUtil.dipToPx(getAppContext(),
                        90.0F));
                // set item title
                closeItem.setTitle(R.string.close);
                // set item title fontsize
                closeItem.setTitleSize(14);
                // set item title font color
                closeItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(closeItem);
            }
        });
        docList.setOnMenuItemClickListener(menuItemClickListener);
        docList.setOnItemClickListener(itemClickListener);
        dataGroup.setOnCheckedChangeListener(checkedChangeListener);

        headBar = findViewById(R.id.mHeadBar);
        remarkView = (TextView) findViewById(R.id.tvRemark);
        // The header bar is shown only inside a drive folder, and tapping it returns to the top
        // level.
        headBar.setOnClickListener(headClickListener);
    }

    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mHeadBar:
                    goToRoot();
                    break;
            }
        }


    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView
            .OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Menus left open on visible rows are closed first, before the item is acted on and
            // the list possibly rebuilt.
            closeSwipeMenus();
            boolean isOpens = dataGroup.getCheckedRadioButtonId() == R.id.rbOpen;
            DocItem item = (DocItem) adapter.getItem(position);
            // On the open tab the action depends on dir type: 2 removes the doc by view ID, 13
            // ends that media share and 14 stops remote video, while any other type does nothing.
            // On the drive tab the file is deleted and the list rebuilt at once from
            // DocumentState.
            if (isOpens) {
                switch (item.getDirType()) {
                    case 2:
                        DocConnectManager.getInstance().removeDoc(item.getViewId());
                        break;
                    case 13:
                        MediaManager2.getInstance().endShare(item.getViewId());
                        break;
                    case 14:
                        ScreenShareManager.getInstance().stopRemoteVideo();
                        break;

                }
            } else {
                DocConnectManager.getInstance().deleteFile(item);
                refreshList();
            }
            return false;
        }
    };

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // A spinner still running from the other tab is stopped before switching.
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            switch (checkedId) {
                case R.id.rbOpen:
                    refreshList();
                    break;
                case R.id.rbSkyDrive:
                    // Entering the drive tab always starts at the top level, and the server is
                    // queried only when the local sorted list is empty, so cached docs show
                    // without a request.
                    currentDirId = null;
                    refreshList();
                    if (DocumentState.getInstance().getSortedDocs().size() == 0) {
                        requestDocList();
                    }
                    break;
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The open tab has no server query, so its spinner is stopped at once and the list
            // re-read from local state. The drive tab's spinner is stopped by requestCallback, by
            // requestDocList when a query is pending, or by a what 0 document message.
            boolean isOpens = dataGroup.getCheckedRadioButtonId() == R.id.rbOpen;
            if (isOpens) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                refreshList();
            } else {
                requestDocList();
            }
        }
    };

    /**
     * True while a queryDocList request is outstanding, which keeps pull-to-refresh and tab
     * switches from sending overlapping queries.
     */
    private boolean loading = false;
    private ResultCallback requestCallback = new ResultCallback() {

        @Override
        public void onResult(boolean success, int error, Object arg2) {
            // Runs for success and failure alike. The list is not rebuilt here;
            // docMessageListener's what 0 case rebuilds it.
            loading = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };

    private void requestDocList() {
        // A request made while one is pending only stops the new spinner and returns, leaving the
        // pending callback to clear loading.
        if (loading) {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        DocConnectManager.getInstance().queryDocList(requestCallback);
    }



    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DocItem item = (DocItem) adapter.getItem(position);
            boolean isOpens = dataGroup.getCheckedRadioButtonId() == R.id.rbOpen;
            // On the open tab, dir type 2 closes the doc and 13 starts a screen share, each also
            // stopping remote video; other types are ignored.
            if (isOpens) {
                switch (item.getDirType()) {
                    case 2:
                        DocConnectManager.getInstance().closeDoc(item.getViewId());
                        ScreenShareManager.getInstance().stopRemoteVideo();
                        break;
                    case 13:
                        MediaManager2.getInstance().startScreenShare();
                        ScreenShareManager.getInstance().stopRemoteVideo();
                        break;
                }
            } else {
                // Dir type 1 is treated as a folder: its file ID becomes the parent filter and its
                // name fills the header label. Any other type opens DocPreviewDialog with the item
                // stored under the key "Serializable".
                if (item.getDirType() == 1) {
                    currentDirId = item.getFileID();
                    remarkView.setText(item.getName());
                    refreshList();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Serializable", item);
                    activity.showDialogFragment(DocPreviewDialog.class, bundle);
                }
            }
        }
    };

    private MessageListener refreshMessageListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int what, int param1, int
                param2, int param3, int param4) {
            // Conference messages 3, 13, 20 and 28 reload through the base class's lazyLoad; other
            // codes are ignored.
            switch (what) {
                case 3:
                case 13:
                case 20:
                case 28:
                    lazyLoad();
                    break;
            }
        }
    };
    private MessageListener docMessageListener = new MessageListener() {

        @Override
        public void onMessage(boolean success, Message message, int what, int param1, int
                param2, int param3, int param4) {
            switch (what) {
                // What 0 stops the spinner and rebuilds the list directly, 3, 1003 and 1004 go
                // through lazyLoad, and 1005 only stops remote video.
                case 0:
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    refreshList();
                    break;

                case 3:
                case 1003:
                case 1004:
                    lazyLoad();
                    break;
                case 1005:
                    ScreenShareManager.getInstance().stopRemoteVideo();
                    break;

            }
        }
    };

    @Override
    protected void onVisible() {
        super.onVisible();
        // Passes 2 to activity.checkTab each time this fragment becomes visible.
        activity.checkTab(2);
    }

    @Override
    protected void loadData() {
        super.loadData();
        refreshList();
    }

    private void refreshList() {
        //设置删除按钮文字
        boolean isOpens = dataGroup.getCheckedRadioButtonId() == R.id.rbOpen;
        // The checked radio button decides the label string given to the adapter, the data source
        // and the header visibility. For example, after tapping a folder currentDirId is non-null,
        // so the header shows; after goToRoot it hides.
        if (isOpens) {
            adapter.setCurrentDir(getResources().getString(R.string.close));
            adapter.setItems(DocumentState.getInstance().getAllDocItems());
            setHeadBarVisible(false);
        } else {
            adapter.setCurrentDir(getResources().getString(R.string.delete2));
            loadChildItems();
            setHeadBarVisible(currentDirId != null);
        }
    }

    /**
     * 装入子文档
     */
    private void loadChildItems() {
        // Rebuilds from scratch: it clears the adapter, adds the matches in DocumentState's sorted
        // order, then notifies once.
        adapter.clearItems();
        List<DocItem> allItems = DocumentState.getInstance().getSortedDocs();
        // With no folder open, items are compared with a new 16-byte array. Arrays.equals compares
        // length and contents, so only a root ID with exactly those bytes matches, and a null root
        // ID never matches.
        byte[] rootIdParent = currentDirId == null ? new byte[16] : currentDirId;
        for (DocItem item : allItems) {
            byte[] rootId = item.getRootID();
            if (Arrays.equals(rootIdParent, rootId)) {
                adapter.addItem(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void goToRoot() {
        // Clearing the folder before refreshList makes the drive tab show the top level and hide
        // the header. The header label keeps the last folder name until another folder is entered.
        currentDirId = null;
        refreshList();
    }

    private void setHeadBarVisible(boolean visible) {
        if (headBar != null)
            headBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void closeSwipeMenus() {
        if (docList != null) {
            // getChildCount covers only the rows currently laid out, so menus on rows scrolled off
            // screen are not touched.
            int count = docList.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = docList.getChildAt(i);
                if (child instanceof com.baoyz.swipemenulistview.SwipeMenuLayout) {
                    ((com.baoyz.swipemenulistview.SwipeMenuLayout) child).smoothCloseMenu();
                }
            }
        }
    }
}
