/*
 * Shows one vote or election, lets the user join it or open its result page, and gives admins
 * actions to end, copy or delete it. onCreate builds the views and then calls restoreData, which
 * reads the vote detail, current user and conference from the saved state or the launching intent.
 * restoreData then calls refreshUi, which fills the fields and starts a once-a-second countdown in
 * timerHandler. The countdown sets voteEnded, and showActionMenu reads that flag to decide whether
 * to offer the end action. Each action that changes the vote returns RESULT_OK to the caller and
 * finishes this screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.App;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VoteAddItemBean;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.entity.VoteDetailBean;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.entity.VoteMattersBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.common.dialog.TwoButtonTipsDialog;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.common.dialog.TypeSelectDialog;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: VoteInfoActivity
 * @Description: 投票信息
 */
public class VoteInfoActivity extends BaseActivity {

	/**
	 * Type codes for the action-sheet items; onTypeSelected and confirmAction switch on these
	 * values.
	 */
	private static final byte ACTION_END = 1;
	private static final byte ACTION_COPY = 2;
	private static final byte ACTION_DELETE = 3;

	/**
	 * Sent as the "Mode" extra with the vote when this screen finishes after an end or delete.
	 */
	private static final int RESULT_MODE = 1;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnVote:	//参与投票/投票详情
					onVoteClicked();
					break;
				case R.id.ivVoteControl:
					showActionMenu();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * The vote detail as passed in or restored; its getNewTime() seeds the countdown in
	 * isVoteTimeUp.
	 */
	private VoteDetailBean voteDetail;
	private VoteBean vote;	//投票/选举
	private UserInfoBean currentUser;
	private ConfInfoBean confInfo;
	
	private TextView titleView;
	private TextView nameView;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView deptView;
	private TextView createView;
	private Button voteButton;
	private View controlView;	//右上角控制按钮
	
	private TypeSelectDialog actionSheet;

	/**
	 * Message 1 re-posts itself every 1000 ms until isVoteTimeUp reports true; onDestroy removes
	 * pending messages so the loop stops with the activity.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (isVoteTimeUp()) {
						removeCallbacksAndMessages(null);
					} else {
						sendEmptyMessageDelayed(1, 1000);
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Simulated server clock in milliseconds; 0 means not yet seeded, and each tick after the
	 * first adds exactly 1000.
	 */
	private long lastTimeMillis = 0;
	/**
	 * Sticky flag: once isVoteTimeUp returns true it stays true, which hides the end action in
	 * showActionMenu.
	 */
	private boolean voteEnded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_info);
		applyThemeStatusBar();
		initViews();
		restoreData(savedInstanceState);
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvNameTitle);
		nameView = (TextView) findViewById(R.id.tvName);
		deptView = (TextView) findViewById(R.id.tvDepartment);
		startTimeView = (TextView) findViewById(R.id.tvStartTime);
		endTimeView = (TextView) findViewById(R.id.tvEndTime);
		createView = (TextView) findViewById(R.id.tvCreate);
		voteButton = (Button) findViewById(R.id.btnVote);
		controlView = findViewById(R.id.ivVoteControl);
		
		voteButton.setOnClickListener(clickListener);
		controlView.setOnClickListener(clickListener);
	}
	
	/**
	 * Uses the same three keys that restoreData reads, so a recreated activity gets back the same
	 * detail, user and conference.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("Parcelable", voteDetail);
		outState.putParcelable("Parcelable2", currentUser);
		outState.putParcelable("Parcelable3", confInfo);
	}
	
	/**
	 * 还原数据
	 */
	private void restoreData(Bundle savedInstanceState) {
		// On first launch the data comes from the intent; after recreation it comes from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			voteDetail = getIntent().getParcelableExtra("Parcelable");
			currentUser = getIntent().getParcelableExtra("Parcelable2");
			confInfo = getIntent().getParcelableExtra("Parcelable3");
			String initVotingName = getIntent().getStringExtra("String");
			// The optional "String" extra replaces the creator name shown in createView; because
			// it changes the object held in voteDetail, the change is saved with it and survives
			// recreation.
			if (voteDetail != null && voteDetail.getVote() != null && !TextUtils.isEmpty(initVotingName)) {
				voteDetail.getVote().setUserName(initVotingName);
			}
		} else {
			voteDetail = savedInstanceState.getParcelable("Parcelable");
			currentUser = savedInstanceState.getParcelable("Parcelable2");
			confInfo = savedInstanceState.getParcelable("Parcelable3");
		}
		// Without a vote or a current user the screen cannot render, so it closes right away and
		// refreshUi never runs.
		if (voteDetail == null || voteDetail.getVote() == null || currentUser == null) {
			//缺失参数
			finish();
		} else {
			vote = voteDetail.getVote();
			refreshUi();
			// Only admins see the control icon that opens showActionMenu.
			controlView.setVisibility(currentUser.isAdmin() ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 加载数据到界面
	 */
	private void refreshUi() {
		setTitleResource(vote.isVote() ? R.string.vote_info_title : R.string.vote_info_title_multi);
		titleView.setText(vote.isVote() ? R.string.vote_add_theme : R.string.vote_add_theme_multi);
		nameView.setText(vote.getTheme());
		deptView.setText(vote.getDeptName());
		startTimeView.setText(vote.getStartTime());
		endTimeView.setText(vote.getEndTime());
		createView.setText(vote.getUserName());
		
		// A non-empty URL means results are available, so the button offers details rather than
		// taking part.
		if (vote.isVote()) {
			voteButton.setText(!TextUtils.isEmpty(vote.getUrl()) ? R.string.vote_info : R.string.vote_vote);
		} else {
			voteButton.setText(!TextUtils.isEmpty(vote.getUrl()) ? R.string.vote_info_multi : R.string.vote_multi);
		}
		
		// Starts the countdown loop handled by timerHandler.
		timerHandler.sendEmptyMessage(1);
	}

	/**
	 * 参与投票/投票详情
	 */
	private void onVoteClicked() {
		if (vote != null) {
			showLoadingData();
			// Fetches a fresh detail instead of using voteDetail, so the URL and server time
			// checked below are current.
			MeetingApi.getInstance().queryVoteDetailV2("" + vote.getId(), new Callback<VoteDetailBean>() {
				@Override
				public void onResult(VoteDetailBean result) {
					hideLoading();
					if (result != null) {
						if (result.getVote() != null && !TextUtils.isEmpty(result.getVote().getUrl())) { //有url
							int titleRes = result.getVote().isVote() ? R.string.vote_vote_detail : R.string.vote_multi_detail;	//投票详情/选举详情
							// The user id is appended with "&", so the returned URL is expected to
							// already carry a query string.
							PageNavigator.openWebPage(VoteInfoActivity.this, result.getVote().getUrl() + "&userId=" + SessionManager.getInstance().getUid(), App.getAppContext().getResources().getString(titleRes));
						} else {
							if (result.getVote() != null) {
								// The start time is compared with the server's "now" from the
								// fresh response; if either fails to parse, the check is skipped
								// and the submit screen opens.
								TimeItem newTimeItem = TimeItem.parseWithSeconds(result.getNewTime(), "yyyy-MM-dd HH:mm:ss");
								TimeItem startTimeItem = TimeItem.parseWithSeconds(result.getVote().getStartTime(), "yyyy-MM-dd HH:mm:ss");
								//投票还未开始
								if (startTimeItem != null && newTimeItem != null && startTimeItem.toDate().getTime() > newTimeItem.toDate().getTime()) {
									// Example: start 10:00:00 and server now 09:59:30 gives start
									// > now, so the user sees a toast and no screen opens.
									showToast(R.string.vote_submit_time);	//投票未开始
									return;
								}
							}
							//进入参与投票界面
							startActivityForResult6(VoteListActivity.REQUEST_SUBMIT, VoteSubmitActivity.class, result);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 是否到投票结束时间
	 * @return true-到投票结束时间
	 */
	private boolean isVoteTimeUp() {
		// With no detail the vote counts as ended, which also stops the timer loop.
		if (voteDetail == null) {
			return voteEnded = true;
		} else {
			// When the server time cannot be parsed, the device clock is read again on every tick
			// instead.
			TimeItem serverNowTimeItem = TimeItem.parseWithSeconds(voteDetail.getNewTime(), "yyyy-MM-dd HH:mm:ss");
			if (serverNowTimeItem == null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				serverNowTimeItem = TimeItem.fromCalendarWithSeconds(calendar);
			} else {
				// The first tick seeds the clock from server time; later ticks add 1000 ms.
				// Example: server time 12:00:00 gives 12:00:00, then 12:00:01, 12:00:02, and so
				// on.
				lastTimeMillis = lastTimeMillis == 0 ? serverNowTimeItem.toDate().getTime() : lastTimeMillis + 1000;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(lastTimeMillis);
				serverNowTimeItem = TimeItem.fromCalendarWithSeconds(calendar);
			}
			// Compares the end time with the simulated now; a null result (for example an
			// unparseable end time) is treated as not ended.
			TimeItem timeItem = TimeItem.difference(TimeItem.parseWithSeconds(vote.getEndTime(), "yyyy-MM-dd HH:mm:ss"), serverNowTimeItem);
			// The vote is still running if the day count is positive or if no component of the
			// difference is negative; it ends only when the day count is not positive and some
			// component is negative.
			if (timeItem == null || timeItem.getDay() > 0 || (timeItem.getDay() >= 0 && timeItem.getHour() >= 0 && timeItem.getMinute() >= 0 && timeItem.getSecond() >= 0)) {
				return false;
			} else {
				return voteEnded = true;
			}
		}
	}
	
	/**
	 * 显示操作菜单
	 */
	public void showActionMenu() {
		actionSheet = new TypeSelectDialog(this);
		List<TypeItem> items = new ArrayList<>();
		
		// The end action is offered only while the countdown has not set voteEnded and the vote's
		// status is not 2.
		if (!voteEnded && vote.getStatues() != 2) {
			items.add(new TypeItem(getString(vote.isVote() ? R.string.vote_end : R.string.vote_multi_end), ACTION_END, R.drawable.vote_end));	//“结束选举/投票”
		}
		items.add(new TypeItem(getString(vote.isVote() ? R.string.vote_copy : R.string.vote_multi_copy), ACTION_COPY, R.drawable.vote_copy));
		items.add(new TypeItem(getString(vote.isVote() ? R.string.vote_delete : R.string.vote_multi_delete), ACTION_DELETE, R.drawable.vote_del));
		actionSheet.setItems(items);
		actionSheet.setListWidth(DensityUtil.dp2px(this, 120.0F));
		actionSheet.setOnTypeSelectedListener(new TypeSelectDialog.OnTypeSelectedListener() {
			@Override
			public void onTypeSelected(TypeItem item) {
				// End and delete are destructive, so they go through a confirmation dialog; copy
				// opens the add screen directly.
				switch (item.getType()) {
					case ACTION_END:
					case ACTION_DELETE:
						confirmAction(item.getType());
						break;
					case ACTION_COPY:
						copyVote();
						break;
					default:
						break;
				}
			}
		});
		actionSheet.show();
	}

	/**
	 * 拷贝投票
	 */
	private void copyVote() {
		if (vote != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("Type", vote.isVote() ? 0 : 1);	//区别投票还是选举
			bundle.putString("Theme", vote.getTheme());
			DeptInfoBean deptInfoBean = new DeptInfoBean();
			// The department comes from the vote only when it has both an id and a name; otherwise
			// it comes from the current user, and if there is no user an empty bean is sent.
			if (!TextUtils.isEmpty(vote.getDeptId()) && !TextUtils.isEmpty(vote.getDeptName())) {
				deptInfoBean.setDeptId(vote.getDeptId());
				deptInfoBean.setDeptName(vote.getDeptName());
			} else if (currentUser != null) {
				deptInfoBean.setDeptId(currentUser.getDpId());
				deptInfoBean.setDeptName(currentUser.getDpName());
			}
			bundle.putParcelable("Depart", deptInfoBean);
			// An existing conference is passed under "Parcelable"; otherwise a conference rebuilt
			// from the vote's own fields is passed under "Conf".
			if (confInfo != null) {
				bundle.putParcelable("Parcelable", confInfo);
			} else if (!TextUtils.isEmpty(vote.getConfLogId()) && !TextUtils.isEmpty(vote.getConfName())) {
				ConfInfoBean conf = new ConfInfoBean();
				conf.setLogConfID(vote.getConfLogId());
				conf.setConfName(vote.getConfName());
				bundle.putParcelable("Conf", conf);
			}
			bundle.putBoolean("Anonymous", vote.isAnonymousVoting());
			
			List<VoteAddItemBean> voteItems = new ArrayList<>();
			// Flattens each matter into rows for the add screen: a type-0 header with settings, a
			// type-1 theme row, then type-2 option rows. A single type-3 "add matter" row closes
			// the list.
			List<VoteMattersBean> mattersBeanList = vote.getItem();
			if (mattersBeanList != null) {
				for (int i = 0; i < mattersBeanList.size(); i++) {
					VoteMattersBean mattersBean = mattersBeanList.get(i);
					
					VoteAddItemBean itemBean = new VoteAddItemBean();	//事项
					// The matter's order number must be numeric; a parse failure here is not
					// caught and would throw.
					itemBean.setItemIndex(Integer.parseInt(mattersBean.getOrderNumber()));
					// The option count excludes the waiver option, because the add screen
					// recreates it from the waiver flag. Example: 4 options with waiver allowed
					// gives 3.
					int optionCount = mattersBean.getOptions().size();
					if (mattersBean.isAllowWaiver()) {
						optionCount -= 1;	//弃权需要去掉
					}
					itemBean.setVoteItemCount(optionCount);
					itemBean.setItemType(0);
					itemBean.setCustom(mattersBean.isAllowCustom());
					itemBean.setWaiver(mattersBean.isAllowWaiver());
					itemBean.setMulti("1".equals(mattersBean.getMultiSelect()));
					// A non-numeric maximum is logged and skipped, so the maximum is left unset.
					try {
						itemBean.setMultiMax(Integer.parseInt(mattersBean.getNumber()));
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					voteItems.add(itemBean);
					
					VoteAddItemBean itemBean2 = new VoteAddItemBean();	//"事项主题"
					itemBean2.setItemType(1);
					itemBean2.setContent(mattersBean.getTheme());
					voteItems.add(itemBean2);
					
					List<VoteItemBean> optionBeanList = mattersBean.getOptions();
					if (optionBeanList != null && optionBeanList.size() > 0) {
						// Copies only the first optionCount options, so when waiver is allowed the
						// last option is left out. Example: options 0 to 3 with waiver copy only 0
						// to 2.
						for (int k = 0; k < optionBeanList.size() && k < optionCount; k++) {
							VoteItemBean itemsBean = optionBeanList.get(k);
							
							VoteAddItemBean itemBean3 = new VoteAddItemBean();	//选项
							itemBean3.setItemType(2);
							itemBean3.setVoteItemCount(optionCount);
							itemBean3.setVoteItemIndex(Integer.parseInt(itemsBean.getOrderNumber()));
							itemBean3.setContent(itemsBean.getTheme());
							voteItems.add(itemBean3);
						}
					}
				}
			}
			VoteAddItemBean itemBean2 = new VoteAddItemBean();	//“添加事项”
			itemBean2.setItemType(3);
			voteItems.add(itemBean2);
			bundle.putParcelableArrayList("Items", (ArrayList<VoteAddItemBean>) voteItems);
			
			bundle.putInt("Copy", 1);
			// Start and end times are passed only if they parse; a missing key leaves that time
			// unset on the add screen.
			TimeItem startTimeItem = TimeItem.parseWithSeconds(vote.getStartTime(), "yyyy-MM-dd HH:mm:ss");
			TimeItem endTimeItem = TimeItem.parseWithSeconds(vote.getEndTime(), "yyyy-MM-dd HH:mm:ss");
			if (startTimeItem != null) {
				bundle.putParcelable("StartTime", startTimeItem);
			}
			if (endTimeItem != null) {
				bundle.putParcelable("EndTime", endTimeItem);
			}
			bundle.putParcelable("Parcelable2", currentUser);
			// The "Copy" flag set to 1 marks this as a copy; a RESULT_OK reply comes back under
			// REQUEST_ADD in onActivityResult.
			startActivityForResult4(VoteListActivity.REQUEST_ADD, VoteAddActivity.class, null, null, bundle, null, 0);
		}
	}
	
	/**
	 * 让用户确认操作
	 * @param action 操作类型
	 */
	private void confirmAction(final int action) {
		// Only the end and delete types reach this method; any other value would leave both ids at
		// -1.
		int titleResId = -1;
		int messageResId = -1;
		if (action == ACTION_END) {
			titleResId = vote.isVote() ? R.string.vote_end_tip_title : R.string.vote_multi_end_tip_title;
			messageResId = vote.isVote() ? R.string.vote_end_tip_msg : R.string.vote_multi_end_tip_msg;
		} else if (action == ACTION_DELETE) {
			titleResId = vote.isVote() ? R.string.vote_delete_tip_title : R.string.vote_multi_delete_tip_title;
			messageResId = vote.isVote() ? R.string.vote_delete_tip_msg : R.string.vote_multi_delete_tip_msg;
		}
		
		// The positive button runs the server call; the title and message already depend on
		// whether this is a vote or an election.
		TwoButtonTipsDialog voteTipsDialog = new TwoButtonTipsDialog(VoteInfoActivity.this, getString(titleResId),
				getString(messageResId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingData();
				if (action == ACTION_END) {
					MeetingApi.getInstance().endVote("" + vote.getId(), new Callback<Boolean>() {
						@Override
						public void onResult(Boolean result) {
							hideLoading();
							// On a null or false result the loading view is hidden and the screen
							// stays open, so the user can try again.
							if (result != null && result) {
								Intent data = new Intent();
								data.putExtra("Parcelable", vote);
								data.putExtra("Mode", RESULT_MODE);
								setResult(RESULT_OK, data);
								finish();
							}
						}
					});
				} else if (action == ACTION_DELETE) {
					MeetingApi.getInstance().deleteVote("" + vote.getId(), new Callback<Boolean>() {
						@Override
						public void onResult(Boolean result) {
							hideLoading();
							if (result != null && result) {
								Intent data = new Intent();
								data.putExtra("Parcelable", vote);
								data.putExtra("Mode", RESULT_MODE);
								setResult(RESULT_OK, data);
								finish();
							}
						}
					});
				}
			}
		});
		// Not cancelable, so the dialog can only be closed through its two buttons.
		voteTipsDialog.setCancelable(false);
		voteTipsDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, pending tick messages would keep calling isVoteTimeUp after the activity
		// is gone.
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored and this screen stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case VoteListActivity.REQUEST_SUBMIT:	//提交投票/选举
					if (data != null) {
						// The submitted vote is passed back to the caller without "Mode", unlike
						// end and delete, which set it to RESULT_MODE.
						VoteBean voteBean = data.getParcelableExtra("Parcelable");
						Intent i = new Intent();
						i.putExtra("Parcelable", voteBean);
						setResult(RESULT_OK, i);
						finish();
					}
					break;
				case VoteListActivity.REQUEST_ADD:	//提交拷贝的投票/选举
					// A saved copy only needs to signal success; the list screen then marks every
					// tab for reload.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
			}
		}
	}
}
