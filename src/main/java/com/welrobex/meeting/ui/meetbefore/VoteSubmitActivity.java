/*
 * Shows a vote's matters so the user can pick options, then submits the choices together with a
 * signature. initViews reads a VoteDetailBean from the "Parcelable" extra, appends blank custom
 * options to matters that allow them, and hands the list to VoteMattersAdapter. Taps come back
 * through onVoteItemSelected, which changes selection flags according to the matter type.
 * refreshHeader fills the header and starts a self-rescheduling handler that counts down to the
 * end time. On submit, validateAndCollect checks a serialized copy of the adapter's list and
 * stores the trimmed copy in the matters field; the signature is then checked, and after
 * confirmation that field is sent through MeetingApi.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.entity.VoteDetailBean;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.entity.VoteMattersBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TwoButtonTipsDialog;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.meetbefore.adapter.VoteMattersAdapter;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ShareDialogFragment;
import com.welrobex.meeting.util.DebugLog;
import com.welrobex.meeting.util.TextUtil;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.image.ImageLoader;
import com.jalvavik.view.MyListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 提交投票界面 */
public class VoteSubmitActivity extends BaseActivity implements VoteMattersAdapter.VoteMattersListener {
	
	private static final int MSG_UPDATE_TIME		= 1;
	
	/**
	 * True when the "Mode" extra is 1; it hides the submit button and replaces the countdown with
	 * a fixed preview text.
	 */
	private boolean previewMode;								//预览模式标识
	
	private TextView themeText, timeTitleText, timeCountText;	//主题文字、倒计时标题、倒计时文字
	private TextView anonHintText;								//匿名提示
	
	private TextView submitButton;								//提交按钮
	private MyListView matterList;
	private VoteMattersAdapter matterAdapter;					//议案适配器
	
	private View signContainer;									//签名区域
	private ImageView signImage;								//签名图标
	private TextView signText;									//签名文字
	private String signPath;									//签名地址
	
	private VoteDetailBean voteDetail;
	private VoteBean vote;
	/**
	 * 0 means the server time has not been parsed yet.
	 */
	private long baseTimeMillis = 0;	//基准时间
	
	/**
	 * Each MSG_UPDATE_TIME tick recomputes the remaining time and, while time remains, posts the
	 * next tick one second later.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_TIME: {
					// When the detail carries a parsable server time, the first tick loads it and
					// each later tick adds 1000 ms instead of reading the device clock. If it
					// cannot be parsed, the device clock is read on every tick.
					TimeItem baseItem = TimeItem.parseWithSeconds(voteDetail.getNewTime(), "yyyy-MM-dd HH:mm:ss");
					if (baseItem == null) {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(System.currentTimeMillis());
						baseItem = TimeItem.fromCalendarWithSeconds(cal);
					} else {
						if (baseTimeMillis == 0) {
							baseTimeMillis = baseItem.toDate().getTime();
						} else {
							baseTimeMillis += 1000;
						}
						
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(baseTimeMillis);
						baseItem = TimeItem.fromCalendarWithSeconds(cal);
					}
					
					// remain is the end time minus the base time. A null result posts no further
					// tick, so the countdown stops there.
					TimeItem remain = TimeItem.difference(TimeItem.parseWithSeconds(vote.getEndTime(), "yyyy-MM-dd HH:mm:ss"), baseItem);
					if (remain != null) {
						// Example: 1 day 2 h 5 min 9 s shows as day "1" with "02:05:09". Any
						// negative field means the vote has ended, so submit is hidden and ticks
						// stop; otherwise only the zero-padded HH:mm:ss is shown.
						if (remain.getDay() > 0) {
							timeCountText.setText(getResources().getString(R.string.vote_submit_remain, remain.getDay() + "", 
									((remain.getHour() < 10 ? "0" : "") + remain.getHour()) + ":" 
									+ ((remain.getMinute() < 10 ? "0" : "") + remain.getMinute()) + ":" 
									+ ((remain.getSecond() < 10 ? "0" : "") + remain.getSecond())));
							sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
						} else if (remain.getDay() < 0 || remain.getHour() < 0 || remain.getMinute() < 0 || remain.getSecond() < 0) {
							// 投票已结束
							submitButton.setVisibility(View.GONE);
							removeCallbacksAndMessages(null);
						} else {
							timeCountText.setText(
									((remain.getHour() < 10 ? "0" : "") + remain.getHour()) + ":" 
									+ ((remain.getMinute() < 10 ? "0" : "") + remain.getMinute()) + ":" 
									+ ((remain.getSecond() < 10 ? "0" : "") + remain.getSecond()));
							sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
						}
					}
					break;
				}
			}
		};
	};
	
	// 结构化后的议案
	List<VoteMattersBean> matters = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_submit);
		applyThemeStatusBar();
		initViews();
	}
	
	private void initViews() {
		voteDetail = getIntent().getParcelableExtra("Parcelable");
		previewMode = getIntent().getIntExtra("Mode", 0) == 1;
		
		themeText = (TextView)findViewOf(R.id.tvTheme);
		timeTitleText = (TextView)findViewOf(R.id.tvTimeTitle);
		timeCountText = (TextView)findViewOf(R.id.tvTimeCount);
		anonHintText = (TextView)findViewOf(R.id.tvAnon);
		matterList = (MyListView)findViewOf(R.id.lvVoteItem);
		submitButton = (TextView)findViewOf(R.id.tvSubmit);
		signContainer = findViewOf(R.id.vSign);
		signImage = (ImageView)findViewOf(R.id.ivSign);
		signText = (TextView)findViewOf(R.id.tvSign);
		
		matterAdapter = new VoteMattersAdapter(this);
		matterAdapter.setListener(this);
		matterList.setAdapter(matterAdapter);
		
		submitButton.setOnClickListener(clickListener);
		signText.setOnClickListener(clickListener);
		signImage.setOnClickListener(clickListener);
		
		if (voteDetail != null) {
			vote = voteDetail.getVote();
			// This local shadows the matters field, so the field stays null until
			// validateAndCollect fills it.
			List<VoteMattersBean> matters = vote.getItem();
			
			// 为允许自定义的议案补充空白自定义选项
			if (matters != null && !matters.isEmpty()) {
				for (VoteMattersBean matter : matters) {
					// Adds as many blank custom options as there are real options, matching the
					// doubled cap used in the settings screen.
					if (matter.isAllowCustom() && matter.getOptions() != null) {
						// 实际用于展示的选框数量
						int count = matter.getOptions().size();
						// The waiver option is not counted, since it is treated as the last entry.
						if (matter.isAllowWaiver()) count--;
						
						List<VoteItemBean> customOptions = new ArrayList<VoteItemBean>();
						for (int i = 0; i < count; i++) {
							VoteItemBean option = new VoteItemBean();
							option.setCustom(1);
							// Order numbers continue after the real options: with 3 real options
							// the blanks get "3", "4" and "5".
							option.setOrderNumber(count + i + "");
							customOptions.add(option);
						}
						
						// 允许弃权则插入倒数第二位，否则插入末尾
						if (matter.isAllowWaiver() && !matter.getOptions().isEmpty()) {
							// Example: [A, B, W] with a waiver gives count 2, and the list becomes
							// [A, B, C1, C2, W], which keeps the waiver last.
							matter.getOptions().addAll(matter.getOptions().size() - 1, customOptions);
						} else {
							matter.getOptions().addAll(customOptions);
						}
					}
				}
			}
			
			matterAdapter.setItems(matters);
			refreshHeader();
		}
	}
	
	@Override
	public void onVoteItemSelected(VoteMattersBean matter, int index) {
		List<VoteItemBean> options = matter.getOptions();
		if (options != null && options.size() > 0) {
			// Type "1" toggles options under the waiver and limit rules, type "2" keeps exactly
			// one option selected, and any other type only refreshes the list.
			if ("1".equals(matter.getType())) {
				// type = 1 多选制
				
				VoteItemBean selected = options.get(index);
				
				// Deselecting never checks the limit.
				if (selected.isSelected()) {
					// 点击已选中的选项即为取消选中
					selected.setSelected(false);
				} else {
					// An option of type 1 is the waiver; choosing it clears every other option.
					if (selected.getType() == 1) {
						// 选择弃权的情况下，把其他选项全部置为无效
						for (int i = 0; i < options.size(); i++) {
							if (options.get(i).getType() != 1) {
								options.get(i).setSelected(false);
							}
						}
					} else {
						// The waiver is cleared before its own isSelected check in the same pass,
						// so it is never counted toward the limit.
						int selectedCount = 0;
						
						// 选择其他选项的情况下，把弃权选项，全部置为无效
						for (int i = 0; i < options.size(); i++) {
							if (options.get(i).getType() == 1) {
								options.get(i).setSelected(false);
							}
							if (options.get(i).isSelected()) {
								selectedCount++;
							}
						}
						
						// An unparsable or missing number leaves this at 0, which means no limit.
						// Example: with number "2" and two options already selected, a third tap
						// shows the tip and returns before notifyDataSetChanged, so nothing
						// changes.
						int multiMax = 0;
						try {
							multiMax = Integer.parseInt(matter.getNumber());
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						// 可多选的情况下若限制多选项数量，且则当前选中数量大于等于选择限制
						if (matter.isMultiSelect() && multiMax > 0 && selectedCount >= multiMax) {
							// 多选限制
							showToast(getResources().getString(R.string.vote_submit_multi_tip, multiMax + ""));
							return;
						}
					}
					
					// Reached only when the limit was not hit.
					selected.setSelected(true);
				}
			} else if ("2".equals(matter.getType())) {
				// type = 2 单选制
				for (int i = 0; i < options.size(); i++) {
					// Tapping the option that is already selected keeps it selected.
					if (i == index) {
						options.get(i).setSelected(true);
					} else {
						options.get(i).setSelected(false);
					}
				}
			}
		}
		
		matterAdapter.notifyDataSetChanged();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Both signature views open the share dialog in mode 1, passing the vote type as a
				// string.
				case R.id.ivSign:
				case R.id.tvSign: {
					Bundle bundle = new Bundle();
					bundle.putInt("Mode", 1);
					bundle.putString("String", vote.getType() + "");
					showDialogFragment(ShareDialogFragment.class, bundle);
					break;
				}
				case R.id.tvSubmit: {
					submitVote();
					break;
				}
				default:
					break;
			}
		}
	};
	
	private void refreshHeader() {
		if (vote == null || voteDetail == null) return;
		
		setTitleResource(previewMode ? 
				(vote.isVote() ? R.string.vote_submit_preview_vote : R.string.vote_submit_preview_multi) : 
				(vote.isVote() ? R.string.vote_vote : R.string.vote_multi)
		);
		
		timeTitleText.setText(vote.isVote() ? R.string.vote_submit_count : R.string.vote_submit_count_multi);
		themeText.setText(vote.getTheme());
		submitButton.setVisibility(previewMode ? View.GONE : View.VISIBLE);
		signContainer.setVisibility(vote.isAnonymousVoting() ? View.GONE : View.VISIBLE); 
		anonHintText.setVisibility(vote.isAnonymousVoting() ? View.VISIBLE : View.GONE); 
		
		if (previewMode) {
			timeCountText.setText(R.string.vote_submit_count_preview);
		} else {
			// The countdown starts only outside preview mode.
			countdownHandler.sendEmptyMessage(MSG_UPDATE_TIME);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the handler stops touching views once the screen is gone.
		countdownHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Deep-copies the list through Java serialization, so validateAndCollect can replace option
	 * lists without altering the adapter's items. It returns null if serialization fails, which
	 * needs the beans to be Serializable.
	 */
	private List<VoteMattersBean> copyMatters(List<VoteMattersBean> matters) {
		List<VoteMattersBean> temp = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(matters);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ois = new ObjectInputStream(bais);
			temp = (List<VoteMattersBean>) ois.readObject();
		} catch (ClassNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return temp;
	}
	
	/**
	 * @param custom	检测位置下，是否构成重复 - 自定义/非自定义 选项
	 * @param options	选项列表
	 * @param value		选项值
	 * */
	private boolean hasCustomOption(boolean custom, List<VoteItemBean> options, String value) {
		// An empty list or an empty value never counts as a match.
		if (options == null || options.isEmpty() || TextUtils.isEmpty(value)) {
			return false;
		}
		
		// A match needs the same custom flag as requested and exactly the same theme text.
		for (VoteItemBean option : options) {
			if (option.getCustom() == (custom ? 1 : 0)	// 自定义是否等于检测位置
					&& value.equals(option.getTheme())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when it has shown an error and submission must stop, and false when submission
	 * may go on. Each matter in the copy is checked in order, and the first failing matter stops
	 * the whole check.
	 */
	public boolean validateAndCollect() {
		// Works on a copy, so an aborted submit leaves the on-screen selections untouched.
		matters = copyMatters(matterAdapter.getItems());
		if (matters == null) return false;
		
		// 收集提交数据
		for (VoteMattersBean matter : matters) {
			List<VoteItemBean> options = matter.getOptions();
			List<VoteItemBean> selectedOptions = new ArrayList<VoteItemBean>();
			List<VoteItemBean> selectedCustomOptions = new ArrayList<VoteItemBean>();
			
			if (options != null && options.size() > 0) {
				boolean selectedWaiver = false;
				boolean emptyCustom = false;
				boolean sameCustom = false;
				
				for (int i = 0; i < options.size(); i++) {
					
					// Only selected options are examined. Custom ones need non-empty text that
					// repeats neither an earlier collected custom option nor any non-custom option
					// of the same matter.
					if (options.get(i).isSelected()) {
						// 弃权选中
						if (options.get(i).getType() == 1) {
							selectedWaiver = true;
						}
						
						if (options.get(i).getCustom() == 1) {
							if (TextUtils.isEmpty(options.get(i).getTheme())) {
								// 自定义选项空
								emptyCustom = true;
							} else if (!sameCustom && (
									// 自定义重复
									hasCustomOption(true, selectedCustomOptions, options.get(i).getTheme()) 
									// 自定义与非自定义重复
									|| hasCustomOption(false, options, options.get(i).getTheme())
							)) {
								sameCustom = true;
							} else {
								// Each accepted custom option is tagged with the session user id,
								// parsed as an int.
								options.get(i).setUserId(Integer.parseInt(SessionManager.getInstance().getUid()));
								selectedCustomOptions.add(options.get(i));
							}
						} else {
							selectedOptions.add(options.get(i));
						}
					}
				}

				// 检测是否输入自定义选项主题
				if (emptyCustom || sameCustom) {
					// The error dialog has no button handlers and cannot be cancelled by back.
					TwoButtonTipsDialog errorDialog = new TwoButtonTipsDialog(
							VoteSubmitActivity.this, getString(R.string.vote_add_error_title), 
							getString(emptyCustom ? R.string.vote_custom_empty : R.string.vote_custom_same), 
							null, null
					);
					errorDialog.setCancelable(false);
					errorDialog.show();
					return true;
				}
				
				// The label uses the zero-based order number plus one in Chinese numerals; for
				// example, order "0" names the first matter.
				String number = getResources().getString(R.string.vote_matter_content) + TextUtil.toChineseNumber(Integer.parseInt(matter.getOrderNumber()) + 1);
				if (!(selectedOptions.size() > 0 || selectedCustomOptions.size()>0)) {
					showToast(getResources().getString(R.string.vote_submit_empty_tip_, number));
					return true;
				}
				
				// 检测多选项数量
				if (!selectedWaiver) {
					// Choosing the waiver skips the count check entirely. The limit is capped at
					// the option count, which includes the blank custom options.
					int multiMax = 0;
					try {
						multiMax = Integer.parseInt(matter.getNumber());
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					// Example: number "3" on a multi-select matter requires exactly 3 selections,
					// so 2 selections still fail.
					if (multiMax > options.size()) {
						multiMax = options.size();
					}
					if (matter.isMultiSelect() && multiMax > 0 && (selectedOptions.size() + selectedCustomOptions.size()) != multiMax) {
						showToast(getResources().getString(R.string.vote_submit_empty_tip_1, number, multiMax));
						return true;
					}
				}
				
				// From here the copy holds only the chosen regular options, with custom answers in
				// their own list; this is the shape that gets submitted.
				matter.setOptions(selectedOptions);
				matter.setCustomOptions(selectedCustomOptions);
			}
		}
		
		return false;
	}
	
	/**
	 * Runs validation first, then the signature check for named votes, then a confirmation dialog
	 * whose confirm button performs the upload.
	 */
	private void submitVote() {
		// 表单验证
		if (validateAndCollect()) {
			return;
		}
		
		// Named votes need a signature path that is set and points to an existing file; anonymous
		// votes skip this and may send a null path.
		if (!vote.isAnonymousVoting()) {
			// 验证签名
			if (TextUtils.isEmpty(signPath)) {
				showToast(R.string.vote_add_sign_tip);
				return;
			}
			if (!(new File(signPath).exists())) {
				showToast(R.string.vote_add_sign_tip_);
				return;
			}
		}
		
		// 提交弹窗
		TwoButtonTipsDialog submitDialog = new TwoButtonTipsDialog(this, 	
				getString(vote.isVote() ? R.string.vote_submit_tip_title : R.string.vote_submit_tip_multi_title), 	// 标题
				getString(vote.isVote() ? R.string.vote_submit_tip : R.string.vote_submit_tip_multi), 				// 提示
				new View.OnClickListener() {		// 确定
					@Override
					public void onClick(View v) {
						// The request sends the matters field filled by the last
						// validateAndCollect call.
						showLoadingData();
						
						// 调用提交接口
						MeetingApi.getInstance().submitVoteMembersV2(VoteSubmitActivity.this, matters, vote.getId() + "", signPath, new Callback<Boolean>() {
							@Override
							public void onResult(Boolean result) {
								hideLoading();
								if (result) {
									// 成功
									VoteSubmitActivity.this.showToast(vote.isVote() ? R.string.vote_submit_success : R.string.vote_submit_success_multi);
									
									// 返回结果
									Intent intent = new Intent();
									// On success the vote goes back to the caller under
									// "Parcelable" with RESULT_OK, and the screen closes.
									intent.putExtra("Parcelable", vote);
									VoteSubmitActivity.this.setResult(Activity.RESULT_OK, intent); 
									VoteSubmitActivity.this.finish();
								} else {
									// 失败
									hideLoading();
								}
							}
						});
					}
				}
		);
		submitDialog.setCancelable(false);
		submitDialog.show();	// 显示弹窗
	}
	
	public void setSignPath(String path) {
		// 显示签字图片
		if (new File(path).exists()) {
			signPath = path;
			signImage.setVisibility(View.VISIBLE);
			signText.setVisibility(View.GONE);
			
			DebugLog.debug(path + "");
			
			int imageSize = DensityUtil.dp2px(this, 90.0F);
			ImageLoader.getInstance().displayImage(signImage, path, imageSize, imageSize);
		}
	}
}
