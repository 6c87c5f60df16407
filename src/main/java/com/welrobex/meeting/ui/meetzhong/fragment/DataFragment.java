/*
 * Shows the meeting's shared documents in a swipeable list and lets the leading participant act on
 * them. loadData pulls every item from DocumentState into DocListAdapter and sets the adapter's
 * selection mode from isSelfLeading. Conference and document listeners are registered in
 * onActivityCreated and removed in onDestroyView, and they request a reload through lazyLoad when
 * certain actions arrive. Taps and swipe-menu clicks do nothing unless this user is leading.
 * Otherwise they dispatch on each item's dir type to DocConnectManager or MediaManager2, and two
 * add-file buttons open the local share screen or a drive file dialog.
 */
package com.welrobex.meeting.ui.meetzhong.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.adapter.DocListAdapter;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong.dialog.DriveFileDialog;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;

/**
 * 功能：会议-数据共享
 */
public class DataFragment extends BaseFragment {
	/**
	 * Host activity cast in onAttach, so attaching to a context that is not a MeetActivity throws
	 * ClassCastException.
	 */
	private MeetActivity activity;
	private SwipeMenuListView listView;
	private DocListAdapter adapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (MeetActivity) context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_meet_data;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both listeners are removed again in onDestroyView, so events stop reaching this fragment
		// once its views are gone.
		ConferenceController.getInstance().addListener(meetListener);
		DocConnectManager.getInstance().addListener(stateListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ConferenceController.getInstance().removeListener(meetListener);
		DocConnectManager.getInstance().removeListener(stateListener);
	}

	@Override
	protected void initView() {
		//初始化列表，关闭状态
		listView = (SwipeMenuListView) findView(R.id.mListView);
		adapter = new DocListAdapter(activity);
		adapter.setCurrentDir(getResources().getString(R.string.close));
		listView.setAdapter(adapter);
		//设置关闭按钮
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem closeItem = new SwipeMenuItem(activity);
				// Each row gets a single red close item 90 dp wide, converted to pixels for the
				// current screen density.
				closeItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				closeItem.setWidth(DensityUtil.dipToPx(getAppContext(), 90.0F));
				closeItem.setTitle(R.string.close);
				closeItem.setTitleSize(14);
				closeItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(closeItem);
			}
		});
		//关闭按钮单击事件
		listView.setOnMenuItemClickListener(menuItemClickListener);
		//列表单击事件
		listView.setOnItemClickListener(itemClickListener);
		//添加文件
		findViewById(R.id.localPictureFL).setOnClickListener(clickListener);
		findViewById(R.id.skyDriveFileFL).setOnClickListener(clickListener);
	}

	/**
	 * 关闭打开的列表
	 */
	private void closeSwipeMenus() {
		if (listView != null) {
			// Only child views currently attached to the list are closed, since getChildCount
			// covers the rows on screen and not every adapter position.
			int childCount = listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View item = listView.getChildAt(i);
				if (item instanceof SwipeMenuLayout) {
					((SwipeMenuLayout) item).smoothCloseMenu();
				}
			}
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		activity.selectTab(1);
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		super.loadData();
		// Selection mode follows whether this user is leading, and it is re-read on each load so a
		// change in leading status shows up on the next reload.
		adapter.setSelectionMode(MeetingState.getInstance().isSelfLeading());
		refreshDocList();
	}

	/**
	 * 刷新文档列表
	 */
	private void refreshDocList() {
		adapter.setItems(DocumentState.getInstance().getAllDocItems());
	}

	/**
	 * 关闭按钮单击事件
	 */
	private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Does nothing for non-leading users. Otherwise open swipe menus slide shut, and only
			// items with dir type 2 are closed by their view id.
			if (MeetingState.getInstance().isSelfLeading()) {
				//关闭下拉菜单
				closeSwipeMenus();
				//关闭文件
				DocItem item = (DocItem) adapter.getItem(position);
				switch (item.getDirType()) {
				case 2:
					DocConnectManager.getInstance().closeDoc(item.getViewId());
					break;
				}
			}
			return false;
		}
	};

	/**
	 * 列表单击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignored unless this user is leading. Dir type 2 activates the document by its view
			// id, 13 starts screen sharing, and any other type does nothing.
			if (MeetingState.getInstance().isSelfLeading()) {
				DocItem item = (DocItem) adapter.getItem(position);
				switch (item.getDirType()) {
				case 2:
					//打开文档
					DocConnectManager.getInstance().activateDoc(item.getViewId());
					break;
				case 13:
					//启动桌面共享
					MediaManager2.getInstance().startScreenShare();
					break;
				}
			}
		}
	};

	/**
	 * 添加文件事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.localPictureFL://本地图片
				// The local picture button checks leading first and shows a tip otherwise. The
				// drive button below opens its dialog for anyone.
				if (MeetingState.getInstance().isSelfLeading()) {
					activity.openShareActivity(true, null);
				} else {
					showToast(R.string.doc_auth_open_tip2);
				}
				break;
			case R.id.skyDriveFileFL://我的网盘
				activity.showDialogFragment(DriveFileDialog.class);
				break;
			}
		}
	};

	/**
	 * 会议事件通知
	 */
	private MessageListener meetListener = new MessageListener() {
		@Override
		public void onMessage(boolean success, Message msg, int action, int arg1, int arg2, int arg3, int arg4) {
			switch (action) {
			case 15:
				// Action 15 closes open swipe menus only when arg1 is this user's id and arg2 is
				// 0. It has no break, so it then falls through and reloads just like actions 3,
				// 13, 20 and 28.
				if (MeetingState.getInstance().getSelfUserId() == arg1
						&& arg2 == 0) {
					closeSwipeMenus();
				}
			case 3:
			case 13:
			case 20:
			case 28:
				//刷新文档列表
				lazyLoad();
				break;
			}
		}
	};

	/**
	 * 接收文档状态通知
	 */
	private MessageListener stateListener = new MessageListener() {
		@Override
		public void onMessage(boolean success, Message msg, int action, int arg1, int arg2, int arg3, int arg4) {
			switch (action) {
			// Actions 3, 1003 and 1004 from DocConnectManager all trigger the same reload, and
			// every other action is ignored.
			case 3:
			case 1003:
			case 1004:
				lazyLoad();
				break;
			}
		}
	};
}
