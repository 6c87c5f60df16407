/*
 * Runs the in-meeting screen. Once audio permission is granted it registers conference and media
 * listeners, builds the views and the document and video fragments, and loads the conference
 * passed in the intent before login. Conference messages arrive as numeric codes through
 * conferenceListener, which fans them out to refresh methods that read shared singletons such as
 * MeetingState, SelectionState and StateFlags. A one-second TickCounter drives idle counters that
 * hide the operation menu and fade the speak buttons. Screen sharing runs as a chain of permission
 * checks, the projection result, a data channel connect, a service bind and a broadcast receiver;
 * releaseScreenShare undoes that chain, and finish() detaches the listeners and clears shared
 * session state.
 */
package com.welrobex.meeting.ui.meetzhong2019;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DataChannelManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.device.screen.ScreenShareHelper;
import com.welrobex.meeting.device.screen.ScreenShareService;
import com.welrobex.meeting.device.screen.ThrottledMediaProjectionRecorder;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.CountBean;
import com.welrobex.meeting.entity.SignInBean;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.common.dialog.OneKeyCallDialog;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TypeSelectDialog;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.VoteListActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.ConfShareCoordinator;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.meeting.ui.meetzhong.adapter.ChatMsgAdapter;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.AttenderFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ChatDialogMarker;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ChatFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.DocDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.LocalVideoDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.MoreDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ShareDialogFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.SignInPreviewDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.SignInTackPictureFragment;
import com.welrobex.meeting.ui.meetzhong2019.listener.DocPageListener;
import com.welrobex.meeting.ui.meetzhong2019.video.DocFragment;
import com.welrobex.meeting.ui.meetzhong2019.video.VideoGridFragment;
import com.welrobex.meeting.view.TouchableListView;
import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.TickCounter;
import com.jalvavik.view.ScreenSizedDialog;
import com.alvanex.Logger;

import java.util.ArrayList;
import java.util.List;

public class Meet2019Activity extends BaseMeetActivity implements AccusationCallback {
	/**
	 * 是否在同一服务器
	 */
	public static final String EXTRA_IN_SAME_SERVER = "inSameServer";
	/**
	 * Type codes for the share menu items; showShareMenu attaches them to each TypeItem and
	 * switches on them again when an item is picked.
	 */
	private static final byte TYPE_CONTACTS = 1;
	private static final byte TYPE_WECHAT = 2;
	private static final byte TYPE_LINK = 3;
	private static final byte TYPE_QR_CODE = 4;
	/**
	 * Request codes used both for runtime permission results and for activity results.
	 * REQUEST_SCREEN_SHARE is also passed to the share helper's onAction, so the projection result
	 * returns to onActivityResult under this code.
	 */
	private static final int REQUEST_SCREEN_SHARE = 20;
	private static final int REQUEST_OVERLAY_PERMISSION = 21;
	//用于分享
	public static final String EXTRA_CONF_INFO_BEAN = "confInfoBean";
	//用于分享
	public static final String EXTRA_SYSTEM_VALUE_BEAN = "systemValueBean";
	//屏幕分享广播action
	public static String BACK_APP_ACTION = "com.welrobex.meeting.ui.meetzhong2019.ScreenShareReceiver.BACK_APP";
	/**
	 * Both actions are added to one IntentFilter in onServiceConnected and handled by
	 * ScreenShareReceiver; the receiver compares them with equals, so a sender must use exactly
	 * these strings.
	 */
	public static String END_SCREEN_SHARE_ACTION = "com.welrobex.meeting.ui.meetzhong2019.ScreenShareReceiver.END_SCREEN_SHARE";
	private TextView micText;
	private View cameraView;
	private View attenderView;

	private View dataView;
	private View moreView;
	private View cameraDialogView;
	private View cameraSwitchView;
	private View cameraPreviewView;
	private TextView cameraOnOffText;
	private View docContainer;
	private DocFragment docFragment;
	private VideoGridFragment videoFragment;
	private View rollNoticeView;
	private TextView rollNoticeText;
	private View speakView;
	private ImageView speakIcon;
	private ImageView speakActionIcon;
	private View speakingReadingView;
	private TextView speakingText;
	/**
	 * Four versions of the speaking label, built in initViews. Index i carries i dots padded with
	 * spaces to three characters, so index 0 ends in three spaces and index 3 ends in "...".
	 */
	private String[] speakingTexts;
	//聊天列表
	private TouchableListView chatList;
	private ChatMsgAdapter chatAdapter;
	private View speechView;
	/**
	 * Set in initViews to 15 dp and 70 dp in pixels; updateLayoutMargins builds the speak, chat
	 * and roll-notice margins from them.
	 */
	private int leftMargin;
	private int bottomMargin;
	/**
	 * Read from the intent with a default of true. When false, loadUserInfo does nothing and
	 * systemValueBean gets no fallback from the session.
	 */
	private boolean inSameServer;
	private ConfInfoBean confInfoBean;
	private SystemValueBean systemValueBean;
	private UserInfoBean userInfoBean;
	//入场动画
	private Animation showOperationAnim;
	//隐藏动画
	private Animation hideOperationAnim;
	private ValueAnimator speakAnimator;
	private ValueAnimator titleAnimator;
	private TipsDialog cancelShareDialog;
	//回到前台的重试任务
	private RestoreTask restoreTask;
	private FrameLayout rootLayout;
	private View operationView;

	//投票入口，和投票的小红点
	private View voteView;
	private View voteIconView;
	private View chatIconView;
	private View messageDotView;
	private View voteDotView;
	private View docCloseView;
	/**
	 * Created at most once by startIdleTimer and stopped in onDestroy.
	 */
	private TickCounter idleTimer;
	private long lastCameraSwitchTime = 0;
	private final int topMargin = 4;
	/**
	 * Document page listeners; notifyPageSelected calls each in insertion order. Duplicates are
	 * kept, and remove drops only the first match.
	 */
	private List<DocPageListener> pageListeners = new ArrayList<>();
	/**
	 * Ticks since the last interaction. Clicks, most system UI changes and showing the menu reset
	 * it to 0; autoHideOperation hides the menu once it passes 3.
	 */
	private int idleCount = 0;
	/**
	 * True from the start of a show or hide fade until that fade's onAnimationEnd. While it is
	 * set, clicks are ignored and toggleOperation does nothing.
	 */
	private boolean operationAnimating = false;
	/**
	 * Any visibility value other than exactly SYSTEM_UI_FLAG_FULLSCREEN resets the idle count, so
	 * the status bar coming back restarts the countdown to auto-hide.
	 */
	private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
				idleCount = 0;
			}
		}

	};

	/**
	 * 聊天列表点击监听器
	 */
	private ChatMsgAdapter.OnRequestClickListener chatItemListener = new ChatMsgAdapter.OnRequestClickListener() {
		@Override
		public void onRequestClick(ChatMsgItem chatItem) {
			//点击后显示参会人员列表
			showDialogFragment(AttenderFragment.class);
		}
	};

	//界面按钮点击监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Three switches run in order on the same view id: the first resets the idle count, the
		// second closes the camera sub-menu, the third performs the action. Clicks arriving during
		// a menu fade are dropped before any of them.
		@Override
		public void onClick(View view) {
			if (operationAnimating) {
				return;
			}
			//点击clickView以外的View时重置空闲计数
			switch (view.getId()) {
				case R.id.clickView:
					break;
				default:
					idleCount = 0;
					break;
			}
			//点击clickView和tvCamera以外的View时隐藏摄像头菜单
			switch (view.getId()) {
				case R.id.clickView:
				case R.id.tvCamera:
					break;
				default:
					cameraDialogView.setVisibility(View.GONE);
					break;
			}
			switch (view.getId()) {
				case R.id.titleTv:
					titleBack(null);
					break;
				case R.id.btnTest:
					showToast("btnTest");

					break;
				case R.id.clickView:
					//显示或隐藏操作菜单
					toggleOperation();
					break;
				case R.id.ivVote:
					// The vote list gets the current user under the key "Parcelable2" along with
					// confInfoBean; either may still be null if loadUserInfo or loadConfInfo has
					// not finished.
					Bundle bundle = new Bundle();
					bundle.putParcelable("Parcelable2", userInfoBean);
					startActivity(VoteListActivity.class, null, confInfoBean, bundle, null, 0);
					break;
				case R.id.ivChat:
					//显示聊天
					showDialogFragment(ChatFragment.class);
					break;
				// Closing the document switches the shared meeting state to idle mode and asks the
				// controller to rebuild the layout; updateDocVisibility then hides the panel when
				// the layout messages arrive.
				case R.id.ivDocClose:
					//关闭文档
					MeetingState.getInstance().enterIdleMode();
					ConferenceController.getInstance().refreshLayoutAndNotify();
					break;
				// The new mic state is computed from StateFlags, and the toast reads the flag
				// again after setAudioEnabled returns.
				case R.id.tvMic:
					//点击mic，反转本地Mic状态
					AudioController.getInstance().setAudioEnabled(!StateFlags.getInstance().isMicEnabled());
					showToast(StateFlags.getInstance().isMicEnabled() ? R.string.mic_is_opened : R.string.mic_is_closed);
					break;
				case R.id.tvCamera:
					//显示或隐藏摄像头菜单
					cameraDialogView.setVisibility(cameraDialogView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				case R.id.tvAttender:
					showDialogFragment(AttenderFragment.class);
					// Besides opening the attendee dialog, this tells every registered
					// DocPageListener that page 1 is selected.
					notifyPageSelected(1);
					break;
				case R.id.tvData:
					showDocDialog();
					break;
				case R.id.tvMore:
					showDialogFragment(MoreDialog.class);

					break;
				case R.id.tvCloseSpeech:
					ParticipantManager.getInstance().setVoiceMode(false);
					break;
				case R.id.tvCameraOnOff:
					ParticipantManager.getInstance().setVideoEnabled(!SelectionState.getInstance().getCameraOn());
					break;
				case R.id.tvCameraSwitch:
					// The timestamp is updated on every tap, including ignored ones, so each tap
					// must come at least 1000 ms after the previous tap. Taps at 0, 600 and 1200
					// ms switch the camera only once, because each gap is 600 ms.
					if (System.currentTimeMillis() - lastCameraSwitchTime >= 1000) {
						// 控制点击间隔不小于1秒
						videoFragment.switchCamera();
					}
					lastCameraSwitchTime = System.currentTimeMillis();

					break;
				case R.id.tvCameraPreview:
					showDialogFragment(LocalVideoDialog.class);
					break;
				case R.id.ivSpeak2:
					toggleSpeak();
					break;
			}

		}
	};
	/**
	 * Last orientation passed to applyRotation; it starts as 1, the value of
	 * SCREEN_ORIENTATION_PORTRAIT, and updateLayoutMargins compares it against that constant.
	 */
	private int orientation = 1;
	/**
	 * Shared result handler for speak requests. Success is silent; failure with code 0 shows the
	 * generic failure text, and any other code is turned into a message by ErrorMessages.
	 */
	private ResultCallback speakCallback = new ResultCallback() {
		@Override
		public void onResult(boolean result, int code, Object arg) {
			if (!result) {
				if (code == 0) {
					showToast(R.string.result_fail);
				} else {
					showToast(ErrorMessages.getErrorMessage(getApplicationContext(), code));
				}
			}
		}
	};
	/**
	 * 发言按钮触摸监听
	 */
	private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {

		// Every touch event resets the speak idle count and restores full alpha. ACTION_DOWN
		// returns true only when the mic is on; only then does the view keep receiving the
		// matching UP or CANCEL that ends the talk, and that end runs only while the meeting state
		// still reports interposing.
		public boolean onTouch(View v, MotionEvent event) {
			boolean handle = false;
			speakIdleCount = 0;
			updateSpeakAlpha();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//按住不放，显示正在发言
					if (StateFlags.getInstance().isMicEnabled()) {

						setSpeaking(true);
						handle = true;
					} else {
						showToast(R.string.please_open_mic);
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					//松开，隐藏正在发言
					if (MeetingState.getInstance().isInterposing()) {
						setSpeaking(false);
						handle = true;
					}
					break;
			}
			return handle;
		}

	};


	/**
	 * lastValue skips frames that repeat the same integer, so the text changes at most four times
	 * per two-second cycle. The bounds check skips a value of 4, one past the last index of
	 * speakingTexts.
	 */
	private ValueAnimator.AnimatorUpdateListener speakUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		private int lastValue = -1;

		public void onAnimationUpdate(ValueAnimator animation) {
			int currentValue = (int) animation.getAnimatedValue();
			if (lastValue != currentValue) {
				//正在发言中，显示.. to...
				if (currentValue < speakingTexts.length) {
					speakingText.setText(speakingTexts[currentValue]);
				}

				lastValue = currentValue;
			}
		}

	};
	/**
	 * Ticks since the last touch of the speak buttons; updateSpeakAlpha dims them once it passes
	 * 3.
	 */
	private int speakIdleCount = 0;
	/**
	 * Slides the notice from the right screen edge to just past the left. The ratio runs from 1 to
	 * 0, and the offset is ratio × (screenWidth + textWidth) − textWidth. With a 1080 px screen
	 * and a 500 px text, ratio 1 gives 1080, ratio 0.5 gives 290 and ratio 0 gives −500.
	 */
	private ValueAnimator.AnimatorUpdateListener titleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

		public void onAnimationUpdate(ValueAnimator animation) {
			float ratio = (float) animation.getAnimatedValue();
			//文字宽度
			int width = rollNoticeText.getWidth();
			// The text width is read on each frame, so a changed notice takes effect in the next
			// frame without restarting the animator.
			float margin = ratio * (DensityUtil.getInstance(getApplicationContext()).getScreenWidth() + width) - width;
			rollNoticeText.setTranslationX(margin);
		}

	};
	/**
	 * guideAnimating blocks a guide dismissal while a chat-guide fade or any dismiss fade runs.
	 * The Shown flags are true while a guide view is on screen. The Checked flags make each
	 * guide's preference check run only once per activity instance.
	 */
	private boolean guideAnimating = false;
	private boolean chatGuideShown = false;
	private boolean guideChecked = false;
	private boolean docGuideShown = false;
	private boolean docGuideChecked = false;
	private View chatGuideView;
	private View docGuideView;
	private View guideTopHeightView;
	private boolean docGuideNeeded = false;
	/**
	 * Set by showPageInPortrait and cleared by resetOrientationLock; while true,
	 * isOrientationEnabled reports false whatever the base class allows.
	 */
	private boolean orientationLocked = false;

	/**
	 * 会议监听器
	 */
	private MessageListener conferenceListener = new MessageListener() {


		// Four switches run in sequence on the same code, so one message can trigger several
		// reactions. For example, code 3 may stop screen sharing, then updates the margins, then
		// refreshes document visibility.
		public void onMessage(boolean result, Message msg, int what, int wParam
				, int lParam, int nItemCount, int cookie) {


			switch (what) {
				case 0:
				case 2:
				case 23:
					stopScreenShare(false);
					break;
				case 3:
					// Code 3 stops sharing only when wParam equals the local user id plus 7, the
					// same offset exitMediaServer passes to setVideoBroadcast, and the cookie is
					// 0.
					if (wParam == MeetingState.getInstance().getSelfUserId() + 7 && cookie == 0) {
						stopScreenShare(false);
					}
					break;
				case 15:
					// Code 15 stops sharing only for the local user's id and when lParam is not 2.
					if (wParam == MeetingState.getInstance().getSelfUserId() && lParam != 2) {
						stopScreenShare(false);
					}
					break;
			}

			switch (what) {
				case 0:
				case 2:
				case 23:
					if (shareMenu != null && shareMenu.isShowing()) {
						shareMenu.dismiss();
					}
					break;
				case 3:
				case 13:
				case 20:
				case 28:
				case 1010:
					updateLayoutMargins();
					break;
			}

			switch (what) {
				case 1002:
					updateMicIcon();
					break;
				case 1011:
					updateCameraButtons();
					break;
			}


			switch (what) {
				case 0:
					// A reconnect is scheduled 5000 ms later, and isRunning is checked again when
					// it fires, so leaving the screen in between cancels it.
					if (isRunning) {
						showToast(R.string.serverdisconnected);
						mainHandler.postDelayed(new Runnable() {


							public void run() {
								if (isRunning) {
									reconnect();
								}
							}
						}, 5000);
					}
					break;
				case 2:
					showKickedDialog(wParam);
					break;
				case 3:
				case 15:
				case 20:
				case 1010:
					updateDocVisibility();
					break;
				case 9:
					// Code 9 first passes wParam to handleStateChange, then falls through to
					// refresh the speak and mic icons like codes 8, 14 and 1002. Code 1002
					// therefore updates the mic icon twice, once in the third switch and once
					// here.
					handleStateChange(wParam);
					// 继续刷新发言和mic图标
				case 8:
				case 14:
				case 1002:
					updateSpeakIcon();
					updateMicIcon();
					break;
				case 16:
					showChairmanTip(wParam, lParam);
					break;
				// Codes 19 and 1009 rebuild the chat list and fall through to the badge update;
				// code 1014 updates only the badge.
				case 19:
				case 1009:
					//刷新列表
					refreshChatList();
					// 继续更新未读提示
				case 1014:
					updateChatBadge();
					break;
				case 23:
					showToast(R.string.dismiss_tip);
					exit();
					break;
				case 28:
					updateDocVisibility();
					break;
				case 1001:
					if (!SelectionState.getInstance().getCameraOpened()) {
						showToast(R.string.camera_open_fail);
					}
					break;
				case 1006:
					toggleOperation();
					break;
				case 1008:
					updateChatTouchable();
					break;
				case 1013:
					updateChatVisibility();
					break;
			}
		}

	};
	/**
	 * 媒体监听器
	 */
	private MessageListener mediaListener = new MessageListener() {
		// Only code 0 with wParam 1 is handled, and it runs the full view refresh in
		// onMediaConnected; every other media message is ignored.
		public void onMessage(boolean result, Message msg, int what, int wParam, int lParam, int nItemCount, int cookie) {
			switch (what) {
				case 0:
					if (wParam == 1) {
						onMediaConnected();
					}
					break;
			}
		}

	};

	/**
	 * Called after bindScreenShareService. It keeps the binder for showing and hiding the floating
	 * window, registers a fresh receiver for both share actions with LocalBroadcastManager, and
	 * then moves the whole task to the back. releaseScreenShare later unbinds and unregisters.
	 */
	private ServiceConnection screenServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			LogUtils.i("ServiceConnection:onServiceConnected");
			screenShareBinder = (ScreenShareService.LocalBinder) iBinder;
			screenShareReceiverInstance = new ScreenShareReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BACK_APP_ACTION);
			intentFilter.addAction(END_SCREEN_SHARE_ACTION);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(screenShareReceiverInstance, intentFilter);

			moveTaskToBack(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			LogUtils.i("ServiceConnection:onServiceDisconnected");
		}
	};
	private ScreenShareHelper screenShareHelper;
	private ScreenShareService.LocalBinder screenShareBinder;
	// 屏幕分享广播接收
	private ScreenShareReceiver screenShareReceiverInstance;
	/**
	 * Set by backToApp and cleared in onResume. The delayed runnable in backToApp starts this
	 * activity again only while it is still true.
	 */
	private boolean backgroundPending = false;

	/**
	 * The QR code dialog last opened from the share menu; runtime permission results are forwarded
	 * to it.
	 */
	private QrCodeDialog permissionDialog;
	private ConfShareCoordinator shareHelper;
	private TypeSelectDialog shareMenu;

	/**
	 * Only the layout, the orientation-dependent system UI and the permission request happen here.
	 * The view fields are filled in initViews, which runs from onAudioPermissionGranted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet_2019);
		updateOrientationLayout();
		requestPermissions();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.info("onNewIntent");
	}

	/**
	 * Only the idle timer stops here; listener removal and state cleanup live in finish().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (idleTimer != null) {
			idleTimer.stop();
		}
	}

	/**
	 * Listeners are removed before the shared conference and selection state are cleared, so later
	 * messages no longer reach views that read that state. Animators are cancelled and screen
	 * sharing is released before the base class finishes.
	 */
	@Override
	public void finish() {

		ConferenceController.getInstance().removeListener(conferenceListener);
		MediaManager2.getInstance().removeListener(mediaListener);
		MeetingState.getInstance().setCurrentConference((ConferenceInfo) null);
		SelectionState.getInstance().reset();
		ContactState.getInstance().clearSelectedUsers();
		stopRollAnimation();
		cancelSpeakingAnimation();
		releaseScreenShare();
		super.finish();
	}

	/**
	 * Listeners are registered and views built before loadData, which needs voteView and the title
	 * view from initViews.
	 */
	@Override
	protected void onAudioPermissionGranted() {
		ConferenceController.getInstance().addListener(conferenceListener);
		MediaManager2.getInstance().addListener(mediaListener);
		initViews();
		loadData();
	}

	/**
	 * 界面初始化
	 */
	private void initViews() {
		// Margins are converted once from dp here; for example, at density 3.0 they come to 45 px
		// and 210 px.
		DensityUtil densityUtil = DensityUtil.getInstance(getContext2());
		leftMargin = densityUtil.dp2px(15);
		bottomMargin = densityUtil.dp2px(70);
		rootLayout = (FrameLayout) findViewOf(R.id.flRoot);
		operationView = findViewById(R.id.flOperation);
		voteView = findViewById(R.id.flVote);
		voteIconView = findViewById(R.id.ivVote);
		chatIconView = findViewById(R.id.ivChat);

		voteDotView = findViewById(R.id.dotVote);
		messageDotView = findViewById(R.id.dotMessage);
		docCloseView = findViewById(R.id.ivDocClose);
		micText = (TextView) findViewById(R.id.tvMic);

		//摄像头
		cameraView = findViewById(R.id.tvCamera);
		//参会人员
		attenderView = findViewById(R.id.tvAttender);
		dataView = findViewById(R.id.tvData);
		moreView = findViewById(R.id.tvMore);
		//摄像头的细化操作View，开关摄像头，切换摄像头，本地预览
		cameraDialogView = findViewById(R.id.llCameraDialog);
		cameraOnOffText = (TextView) findViewById(R.id.tvCameraOnOff);
		cameraSwitchView = findViewById(R.id.tvCameraSwitch);
		cameraPreviewView = findViewById(R.id.tvCameraPreview);
		docContainer = findViewById(R.id.flDoc);
		docFragment = new DocFragment();
		addFragment(R.id.flDoc, docFragment);
		videoFragment = new VideoGridFragment();
		addFragment(R.id.flVideo, videoFragment);
		//上方滚动
		rollNoticeView = findViewById(R.id.hsvRollNotice);
		rollNoticeText = (TextView) findViewOf(R.id.tvRollNotice);
		//右下方发言按钮
		speakView = findViewById(R.id.flSpeak);
		speakIcon = (ImageView) findViewOf(R.id.ivSpeak);
		speakActionIcon = (ImageView) findViewOf(R.id.ivSpeak2);
		speakingReadingView = findViewById(R.id.flSpeakReading);
		speakingText = (TextView) findViewOf(R.id.tvSpeaking);
		// The loop builds the four dot states. For i = 2, positions 0 and 1 get "." and position 2
		// gets " ", giving the label plus ".. ".
		speakingTexts = new String[4];
		//更改发言文本的...效果
		for (int i = 0; i < 4; i++) {
			StringBuilder builder = new StringBuilder();
			builder.append(getString(R.string.speak_widget_ing));
			for (int j = 0; j < 3; j++) {
				if (j >= i) {
					builder.append(" ");
				} else {
					builder.append(".");
				}
			}
			speakingTexts[i] = builder.toString();
		}

		//聊天列表设置.
		chatList = createChatList();
		chatAdapter = new ChatMsgAdapter(this);
		//设置监听
		chatAdapter.setRequestListener(chatItemListener);
		chatList.setAdapter(chatAdapter);
		// The chat list is created in code and handed to the video fragment rather than placed in
		// this layout.
		videoFragment.setUserListView(chatList);

		speechView = findViewById(R.id.flSpeech);
		//点击监听
		findViewById(R.id.titleTv).setOnClickListener(clickListener);
		findViewById(R.id.btnTest).setOnClickListener(clickListener);
		findViewById(R.id.clickView).setOnClickListener(clickListener);
		chatIconView.setOnClickListener(clickListener);
		voteIconView.setOnClickListener(clickListener);
		//关闭文档
		docCloseView.setOnClickListener(clickListener);
		micText.setOnClickListener(clickListener);
		cameraView.setOnClickListener(clickListener);
		attenderView.setOnClickListener(clickListener);
		dataView.setOnClickListener(clickListener);
		moreView.setOnClickListener(clickListener);
		cameraOnOffText.setOnClickListener(clickListener);
		cameraSwitchView.setOnClickListener(clickListener);
		cameraPreviewView.setOnClickListener(clickListener);
		speakingReadingView.setOnClickListener(clickListener);
		// The speaking overlay gets the shared click listener but stays non-clickable until
		// setSpeaking(true).
		speakingReadingView.setClickable(false);
		speakActionIcon.setOnClickListener(clickListener);
		//按住发言
		speakIcon.setOnTouchListener(speakTouchListener);
		//放弃发言
		findViewById(R.id.tvCloseSpeech).setOnClickListener(clickListener);
		updateDisplayRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
		//监听屏幕旋转
		startOrientationListener();
	}

	/**
	 * 创建聊天列表
	 *
	 * @return
	 */
	private TouchableListView createChatList() {
		// Fixed at 165 × 200 dp, bottom-aligned with a 70 dp bottom margin that
		// updateLayoutMargins later overwrites. Stacking from the bottom keeps the newest messages
		// next to the speak button.
		TouchableListView chatList = new TouchableListView(this);
		DensityUtil densityUtil = DensityUtil.getInstance(getApplicationContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(densityUtil.dp2px(165), densityUtil.dp2px(200));
		layoutParams.setMargins(0, 0, 0, densityUtil.dp2px(70));
		layoutParams.gravity = Gravity.BOTTOM;
		chatList.setLayoutParams(layoutParams);
		chatList.setDivider(null);
		chatList.setSelector(R.drawable.transparent);
		chatList.setStackFromBottom(true);
		//列表在底部时，新消息加进来自动滚动到末尾
		chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		return chatList;
	}

	public VideoGridFragment getVideoFragment() {
		return videoFragment;
	}

	/**
	 * Because the check is idleCount > 3, the menu hides on the fourth tick after the last reset,
	 * about four seconds at the one-second tick.
	 */
	private void autoHideOperation() {
		if (idleCount > 3) {
			setOperationVisible(false);
		}
	}

	/**
	 * 切换主界面操作菜单显示或隐藏
	 */
	private void toggleOperation() {
		// The current visibility decides the direction; the GONE state is set only at the end of a
		// hide fade, so a hidden menu reads as not visible.
		if (!operationAnimating) {
			setOperationVisible(operationView.getVisibility() != View.VISIBLE);
		}
	}

	/**
	 * Showing is always allowed; hiding is refused while either guide is shown. Nothing happens
	 * during a running fade or when the menu is already in the target state. Both fade animations
	 * are created on first use and reused.
	 */
	private void setOperationVisible(boolean visible) {
		if (visible || (!chatGuideShown && !docGuideShown)) {
			if (!operationAnimating) {
				setSystemUiVisible(visible);
				Animation inAnim;
				if (visible) {
					if (operationView.getVisibility() == View.VISIBLE) {
						return;
					}
					// Showing the menu restarts the idle count, which gives it the full delay
					// before auto-hide.
					idleCount = 0;
					if (showOperationAnim == null) {
						showOperationAnim = new AlphaAnimation(0,1);
						showOperationAnim.setDuration(400);
						showOperationAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								operationAnimating = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					}
					inAnim = showOperationAnim;
				} else {
					if (operationView.getVisibility() == View.GONE) {
						return;
					}
					if (hideOperationAnim == null) {
						hideOperationAnim = new AlphaAnimation(1, 0);
						hideOperationAnim.setDuration(400);
						hideOperationAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								operationAnimating = false;
								if (!chatGuideShown && !docGuideShown) {
									operationView.setVisibility(View.GONE);
									cameraDialogView.setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					}
					inAnim = hideOperationAnim;
				}
				// The view is set VISIBLE before either fade so the hide fade can be seen; GONE is
				// applied only in the hide animation's onAnimationEnd, and only if no guide
				// appeared meanwhile.
				operationView.setVisibility(View.VISIBLE);
				operationView.startAnimation(inAnim);
				operationAnimating = true;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateOrientationLayout();
	}

	/**
	 * Portrait forces the status bar on; landscape hides it. The guide spacer is 3 dp tall, plus
	 * the status bar height in landscape on KitKat and later.
	 */
	private void updateOrientationLayout() {
		if (isPortrait()) {
			enableStatusBar();
			setSystemUiVisible(true);
		} else {
			setStatusBarVisible(false);
		}
		if (guideTopHeightView != null) {
			if (!isPortrait() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				guideTopHeightView.getLayoutParams().height = DensityUtil.getStatusBarHeight() + DensityUtil.dpToPx(this, 3);
			} else {
				guideTopHeightView.getLayoutParams().height = DensityUtil.dpToPx(this, 3);
			}
		}
	}

	/**
	 * 显示或隐藏系统状态栏
	 *
	 * @param visible
	 */
	private void setSystemUiVisible(boolean visible) {
		// In portrait only a request to show takes effect, so the menu hiding never makes a
		// portrait screen fullscreen. The flags are written only when they differ from the current
		// value.
		if (visible || !isPortrait()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				int uiOptions = visible ? 0 : View.SYSTEM_UI_FLAG_FULLSCREEN;
				if (getWindow().getDecorView().getSystemUiVisibility() != uiOptions) {
					getWindow().getDecorView().setSystemUiVisibility(uiOptions);
				}
			}
		}
	}

	private void showDocDialog() {
		new DocDialog(this).show();
	}

	@Override
	public void showDialogFragment(Class<? extends DialogFragment> clazz, Bundle bundle) {
		super.showDialogFragment(clazz, bundle);
	}

	@Override
	public void removeShownDialog(Class<? extends DialogFragment> clazz) {
		super.removeShownDialog(clazz);
		resetOrientationLock();
	}

	/**
	 * Stores the orientation for updateLayoutMargins, rotates the video, reloads the document
	 * fragment and recomputes the margins.
	 */
	@Override
	protected void applyRotation(int orientation, int rotation) {
		this.orientation = orientation;
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			LogUtils.info("setOrientation:\u7ad6\u5c4f");
		} else {
			LogUtils.info("setOrientation:\u6a2a\u5c4f");
		}
		videoFragment.setDisplayOrientation(rotation);
		docFragment.lazyLoad();
		updateLayoutMargins();
	}

	/**
	 * 设置发言按钮、聊天列表和滚动通知的底部margin
	 */
	private void updateLayoutMargins() {
		// At density 3.0 with leftMargin 45 and bottomMargin 210 on a 1080 × 1920 screen with
		// width 360, portrait gives right 45 and bottom 405, and the roll notice sits 360 px up.
		// Landscape gives right 405 and bottom 210. With width 0 the bottom stays 210.
		int width = 0;
		// Single-layout mode needs all four: voice mode off, a render width of 0, meeting
		// mode 2, call state not 16, and more than one video user. Only then is a strip of width
		// min(screen width, screen height) / 3 reserved, e.g. 360 px on a 1080 x 1920 screen.
		boolean singleLayoutMode = !SelectionState.getInstance().getVoiceMode() && RenderState.getInstance().getShareUserId() == 0
				&& MeetingState.getInstance().getMeetingMode() == 2 && MeetingState.getInstance().getCallState() != 16
				&& MeetingState.getInstance().getVideoUsers().size() > 1;
		if (singleLayoutMode) {
			//宽高取小值 的1/3
			DensityUtil du = DensityUtil.getInstance(getApplicationContext());
			int m = Math.min(du.getScreenWidth(), du.getScreenHeight());
			width = m / 3;
		}
		int rightMargin, bottomM;
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			rightMargin = leftMargin;
			bottomM = width == 0 ? bottomMargin : leftMargin + width;
		} else {
			rightMargin = leftMargin + width;
			bottomM = bottomMargin;
		}
		//设置speakView 对于父组件的右,下 Margin
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) speakView.getLayoutParams();
		layoutParams.setMargins(0, 0, rightMargin, bottomM);
		speakView.setLayoutParams(layoutParams);
		//设置chatList 对于父组件的下 Margin
		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) chatList.getLayoutParams();
		layoutParams2.setMargins(0, 0, 0, bottomM);
		chatList.setLayoutParams(layoutParams2);
		//设置rollNoticeView 对于父组件的下 Margin
		FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) rollNoticeView.getLayoutParams();
		layoutParams3.setMargins(0, 0, 0, bottomM - leftMargin);
		rollNoticeView.setLayoutParams(layoutParams3);
	}

	/**
	 * When the meeting state has no local user yet, the buttons keep their previous state.
	 */
	private void updateSpeakIcon() {
		UserInfo userInfo = MeetingState.getInstance().getSelfUser();
		if (userInfo != null) {
			// UserSpeek 0 shows hold-to-talk when interposing is allowed, and the raise-hand button
			// otherwise. 1 shows the cancel-hand button. Any other value shows give-up.
			if (userInfo.UserSpeek == 0) {
				//举手发言
				if (MeetingState.getInstance().getEpisodeRight() == 1) {
					setSpeakIconVisible(true, false);
				} else {
					setSpeakIconVisible(false, true);
					speakActionIcon.setImageResource(R.drawable.speak_logo_hand);
				}
			} else if (userInfo.UserSpeek == 1) {
				//放弃举手
				setSpeakIconVisible(false, true);
				speakActionIcon.setImageResource(R.drawable.speak_logo_unhand);
			} else {
				//放弃发言
				setSpeakIconVisible(false, true);
				speakActionIcon.setImageResource(R.drawable.speak_logo_give_up_speak);
			}

		}
	}

	/**
	 * updateSpeakIcon passes exactly one true value on each call, so only one of the hold-to-talk
	 * and action buttons shows at a time.
	 */
	private void setSpeakIconVisible(boolean speak, boolean hand) {
		speakIcon.setVisibility(speak ? View.VISIBLE : View.GONE);
		speakActionIcon.setVisibility(hand ? View.VISIBLE : View.GONE);
	}

	/**
	 * For UserSpeek 0 with episode right 1 nothing is sent, because that case uses the
	 * hold-to-talk button. Any UserSpeek above 2 sends nothing, but the speak idle reset still
	 * runs whenever a local user exists.
	 */
	public void toggleSpeak() {
		UserInfo userInfo = MeetingState.getInstance().getSelfUser();
		if (userInfo != null) {
			// With UserSpeek 0, an apply is sent only when the mic is on and interposing is not
			// allowed. 1 and 2 both withdraw the apply.
			if (userInfo.UserSpeek == 0) {
				if (!StateFlags.getInstance().isMicEnabled()) {
					showToast(R.string.please_open_mic);
				} else if (MeetingState.getInstance().getEpisodeRight() != 1) {
					ConferenceController.getInstance().speak(true, speakCallback);
				}

			} else if (userInfo.UserSpeek == 1) {
				ConferenceController.getInstance().speak(false, speakCallback);
			} else if (userInfo.UserSpeek == 2) {
				ConferenceController.getInstance().speak(false, speakCallback);
			}
			speakIdleCount = 0;
			updateSpeakAlpha();
		}
	}

	/**
	 * The overlay becomes clickable only while speaking. The interpose request is sent on both
	 * press and release.
	 */
	public void setSpeaking(boolean speaking) {
		speakingReadingView.setVisibility(speaking ? View.VISIBLE : View.GONE);
		speakingReadingView.setClickable(speaking);
		// The screen does not turn for as long as the local user holds to talk.
		setOrientationEnabled(!speaking);
		//开始或结束发言
		ConferenceController.getInstance().setInterpose(speaking);
		if (speaking) {
			// The animator is created only when none exists, so repeated true calls do not restart
			// the dots. cancelSpeakingAnimation nulls it, so the next press starts again from the
			// first frame.
			if (speakAnimator == null) {
				//在文字后显示 ... 效果
				speakAnimator = ValueAnimator.ofInt(4);
				speakAnimator.setInterpolator(new LinearInterpolator());
				speakAnimator.addUpdateListener(speakUpdateListener);
				speakAnimator.setDuration(2000);
				speakAnimator.setRepeatMode(ValueAnimator.RESTART);
				speakAnimator.setRepeatCount(ValueAnimator.INFINITE);
				speakAnimator.start();
			}
		} else {
			cancelSpeakingAnimation();
		}
	}

	private void cancelSpeakingAnimation() {
		if (speakAnimator != null) {
			speakAnimator.cancel();
			speakAnimator = null;
		}
	}

	/**
	 * 加载会议数据
	 */
	private void loadData(){
		// The conference comes from the "Parcelable" extra; without it the screen finishes. The
		// vote entry needs both the show_vote resource and conference Mode 0. systemValueBean
		// falls back to the session copy only for a same-server join.
		conferenceInfo = (ConferenceInfo) getIntent().getParcelableExtra("Parcelable");
		if (conferenceInfo == null) {
			LogUtils.info("loadData:mConfInfo == null");
			finish();
		}else {
			MeetingState.getInstance().setCurrentConference(conferenceInfo);
			setTitleText(conferenceInfo.ConfName);
			if (this.getResources().getBoolean(R.bool.show_vote) &&
					conferenceInfo != null && conferenceInfo.Mode == 0) {
				voteView.setVisibility(View.VISIBLE);
			} else {
				voteView.setVisibility(View.GONE);
			}
			inSameServer = getIntent().getBooleanExtra(EXTRA_IN_SAME_SERVER, true);
			confInfoBean = (ConfInfoBean) getIntent().getParcelableExtra(EXTRA_CONF_INFO_BEAN);
			systemValueBean = (SystemValueBean) getIntent().getParcelableExtra(EXTRA_SYSTEM_VALUE_BEAN);
			if (inSameServer && systemValueBean == null) {
				systemValueBean = SessionManager.getInstance().getSystemValue();
			}
			MeetingState.getInstance().setAudioMode(0);
			prepareLogin();
		}

	}

	/**
	 * Starts the post-login work in order: the chat guide, the idle timer, the sign-in check, then
	 * the user and conference-log loads.
	 */
	@Override
	protected void onLoggedIn(boolean result) {
		if (!result) {
			showChatGuide();
			startIdleTimer();
			checkSignIn();
			loadUserInfo();
			loadLogConferences();
		}

	}

	/**
	 * 开始空闲计时，控制操作菜单隐藏和发言按钮透明度
	 */
	private void startIdleTimer() {
		// The isRunning and null checks keep to a single timer. Each 1000 ms tick advances both
		// idle counters and the document fragment's mark count.
		if (isRunning && idleTimer == null) {
			idleTimer = new TickCounter(true, 1000, this, new TickCounter.TickListener() {
				@Override
				public void onTick(int count) {

					//隐藏操作菜单按钮
					idleCount++;
					autoHideOperation();
					//发言按钮变透明
					speakIdleCount++;
					updateSpeakAlpha();
					docFragment.increaseMarkCount();
				}
			});
			idleTimer.start();
		}
	}

	/**
	 * The buttons drop to 0.6 alpha from the fourth idle tick onwards; any touch or toggleSpeak
	 * sets the count to 0 and restores full opacity.
	 */
	private void updateSpeakAlpha() {
		if (speakIdleCount > 3) {
			speakIcon.setAlpha(0.6f);
			speakActionIcon.setAlpha(0.6f);
		} else {
			speakIcon.setAlpha(1f);
			speakActionIcon.setAlpha(1f);
		}
	}

	/**
	 * No query runs when the local user already has bSign 1. A missing record, meaning a null
	 * result or both the signature and face fields empty, leads to the sign-in prompt; any record
	 * is reported to the conference as already signed.
	 */
	private void checkSignIn() {
		if (isSignInEnabled()) {
			UserInfo userInfo = MeetingState.getInstance().getSelfUser();
			boolean signed = userInfo != null && userInfo.bSign == 1;
			if (!signed) {
				MeetingApi.getInstance().querySignInRecord("", new com.jalvavik.callback.Callback<SignInBean>() {
					@Override
					public void onResult(SignInBean resultData) {
						if (resultData == null || (TextUtils.isEmpty(resultData.getSignTrue()) && TextUtils.isEmpty(resultData.getFace()))) {
							showSignInIfNeeded();
						} else {
							//已有签到记录，同步签到状态
							ConferenceController.getInstance().sendSignedNotice(true, null);
						}
					}
				});
			}
		}
	}

	/**
	 * All four must hold: media type not 0, a non-empty session token, a current conference, and
	 * conference Mode 0.
	 */
	public boolean isSignInEnabled() {
		MeetingState state = MeetingState.getInstance();
		return state.getMediaType() != 0 && !TextUtils.isEmpty(SessionManager.getInstance().getToken()) && state.getCurrentConference() != null && state.getCurrentConference().Mode == 0;
	}

	/**
	 * The sign-in state is checked again because the query answers later; only bSign exactly 0
	 * opens the dialog.
	 */
	private void showSignInIfNeeded() {
		MeetingState state = MeetingState.getInstance();
		if (state.getSelfUser() != null && state.getSelfUser().bSign == 0) {
			showSignInDialog();
		}
	}

	/**
	 * Refreshes every view that depends on shared state, recomputes margins and lets both
	 * fragments load, since state may have changed before media connected.
	 */
	@Override
	protected void onMediaConnected() {
		updateSpeakIcon();
		updateDocVisibility();
		updateCameraButtons();
		updateMicIcon();
		updateChatBadge();
		updateRollNotice();
		updateLayoutMargins();
		videoFragment.lazyLoad();
		docFragment.lazyLoad();
	}

	/**
	 * Uses the same resource and Mode 0 check as the vote entry in loadData, so log conferences
	 * are queried only when voting is shown.
	 */
	private void loadLogConferences() {
		if (this.getResources().getBoolean(R.bool.show_vote) &&
				conferenceInfo != null && conferenceInfo.Mode == 0) {
			//获取会议记录，打印日志
			MeetingApi.getInstance().queryLogConferences("1",
					confInfoBean != null ? confInfoBean.getConfId() : "", 0, 30, new com.jalvavik.callback.Callback<List<ConfInfoBean>>() {
						@Override
						public void onResult(List<ConfInfoBean> resultData) {
							// The first entry is taken as the current log and copied into
							// confInfoBean, when there is one. The vote count is queried only
							// afterwards, because it needs the log id.
							if (resultData != null && !resultData.isEmpty() && confInfoBean != null) {
								Logger.log("current meetlog :" + resultData.get(0));
								confInfoBean.setLogConfID(resultData.get(0).getLogConfID());
								confInfoBean.setStartTime(resultData.get(0).getStartTime());
								confInfoBean.setEndTime(resultData.get(0).getEndTime());
								loadVoteCount();
							}
						}
					});
		}

	}

	/**
	 * Does nothing until confInfoBean carries a log id, which loadLogConferences fills in. Because
	 * onResume also calls it, the vote dot refreshes each time the screen returns.
	 */
	private void loadVoteCount() {
		// 投票提示
		if (this.getResources().getBoolean(R.bool.show_vote) &&
				conferenceInfo != null && conferenceInfo.Mode == 0 && confInfoBean != null && !TextUtils.isEmpty(confInfoBean.getLogConfID())) {
			MeetingApi.getInstance().queryVoteCount(confInfoBean != null ? confInfoBean.getLogConfID() : ""
					, new com.jalvavik.callback.Callback<CountBean>() {
						@Override
						public void onResult(CountBean resultData) {
							if (resultData != null) {
								voteDotView.setVisibility(resultData.getCount() > 0 ? View.VISIBLE : View.GONE);
							}
						}
					});
		}
	}

	/**
	 * 更改doc显示，有文档时，控制其显示
	 */
	private void updateDocVisibility() {
		// Voice mode shows the speech placeholder when the user can neither speak nor present.
		// Otherwise the document shows exactly when canSpeak, and the close button needs self
		// leading plus canSpeak or presenting. For example, a leading presenter who cannot speak
		// gets the close button over a hidden document.
		boolean canSpeak = MeetingState.getInstance().canSpeak();
		boolean selfPresenting = MeetingState.getInstance().isSelfPresenting();
		if (SelectionState.getInstance().getVoiceMode() && !canSpeak && !selfPresenting) {
			speechView.setVisibility(View.VISIBLE);
			docContainer.setVisibility(View.GONE);
			docCloseView.setVisibility(View.GONE);
		} else {
			speechView.setVisibility(View.GONE);
			if (canSpeak && docContainer.getVisibility() != View.VISIBLE) {
				// The mark count restarts only when the document panel turns visible from hidden,
				// not on every refresh.
				docFragment.resetMarkCount();
			}
			docContainer.setVisibility(canSpeak ? View.VISIBLE : View.GONE);
			boolean showClose;
			if ((!canSpeak && !selfPresenting) || !MeetingState.getInstance().isSelfLeading()) {
				showClose = false;
			} else {
				showClose = true;
			}
			docCloseView.setVisibility(showClose ? View.VISIBLE : View.GONE);
			docGuideNeeded = showClose;
			if (showClose) {
				showDocGuide();
			} else {
				dismissDocGuide();
			}

		}
	}

	/**
	 * The camera toolbar button and the on/off text take opposite selected states, and the text
	 * names the action a tap will take.
	 */
	private void updateCameraButtons() {
		if (SelectionState.getInstance().getCameraOn()) {
			cameraView.setSelected(true);
			cameraOnOffText.setSelected(false);
			cameraOnOffText.setText(R.string.close_camera);
		} else {
			cameraView.setSelected(false);
			cameraOnOffText.setSelected(true);
			cameraOnOffText.setText(R.string.open_camera);
		}
	}

	/**
	 * 更改界面mic图标
	 */
	private void updateMicIcon() {
		// A muted mic shows the mute icon; otherwise UserSpeek 2 selects the second icon, and any
		// other value or a missing user selects the first.
		if (!StateFlags.getInstance().isMicEnabled()) {
			micText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meet_mic_mute, 0, 0);
		} else {
			UserInfo userInfo = MeetingState.getInstance().getSelfUser();
			if (userInfo != null && userInfo.UserSpeek == 2) {
				micText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meet_mic_1, 0, 0);
			} else {
				micText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meet_mic_0, 0, 0);
			}
		}
	}

	/**
	 * 更新聊天列表
	 */
	private void refreshChatList() {
		// The adapter is rebuilt from the full message list on each call, keeping only item types
		// 0, 1 and 2, with a single notify at the end.
		List<ChatMsgItem> chatMsgItems = MeetingState.getInstance().getChatMessages();
		chatAdapter.clearItems(false);
		for (ChatMsgItem it : chatMsgItems) {
			//只显示类型为1、2、0的消息
			if (it.getItemType() == 1
					|| it.getItemType() == 2
					|| it.getItemType() == 0) {
				chatAdapter.addItem(it);
			}

		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新聊天可触标记
	 */
	private void updateChatTouchable() {
		// While pen mode is on, the chat list stops taking touches.
		chatList.setTouchAble(!DocumentState.getInstance().getPenMode());
	}

	/**
	 * 更新未读信息
	 */
	private void updateChatBadge() {
		// The dot shows for any unread count above 0.
		messageDotView.setVisibility(MeetingState.getInstance().getUnreadChatCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 停止滚动文字
	 */
	private void stopRollAnimation() {
		if (titleAnimator != null) {
			titleAnimator.cancel();
			titleAnimator = null;
		}
	}

	/**
	 * 更新滚动文字
	 */
	private void updateRollNotice() {
		// An empty title stops the scroll and puts the text back at offset 0. A non-empty title
		// starts a 15 s endless loop only when none is running; a running loop keeps its position
		// and just shows the new text.
		String title = MeetingState.getInstance().getCurrentTitle();
		rollNoticeText.setText(title);
		if (TextUtils.isEmpty(title)) {
			rollNoticeText.setTranslationX(0);
			stopRollAnimation();
		} else {
			if (titleAnimator == null) {
				titleAnimator = ValueAnimator.ofFloat(1f, 0);
				titleAnimator.setInterpolator(new LinearInterpolator());
				titleAnimator.addUpdateListener(titleUpdateListener);
				titleAnimator.setDuration(15000);
				titleAnimator.setRepeatMode(ValueAnimator.RESTART);
				titleAnimator.setRepeatCount(ValueAnimator.INFINITE);
				titleAnimator.start();
			}
		}
	}

	/**
	 * 更新聊天显示
	 */
	private void updateChatVisibility() {
		// The bullet-chat flag in SelectionState decides the chat list's visibility.
		chatList.setVisibility(SelectionState.getInstance().getBulletChatOn() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 首次加入房间显示的聊天引导
	 */
	private void showChatGuide() {
		// Runs at most once per activity because of guideChecked. The preference is set to 1
		// before the guide is inflated, so the guide appears only while the stored value is still
		// 0.
		if (!guideChecked) {
			guideChecked = true;
			if (PrefsStore.getInstance().getInt("ShowGuideMeet2019Chat") == 0) {
				PrefsStore.getInstance().putInt("ShowGuideMeet2019Chat", 1);
				chatGuideView = View.inflate(this, R.layout.layout_guide_chat, null);
				guideTopHeightView = chatGuideView.findViewById(R.id.topHeight);
				// guideTopHeightView must be assigned before this call so the spacer gets its
				// orientation-dependent height.
				updateOrientationLayout();
				rootLayout.addView(chatGuideView);
				Animation inAnim = new AlphaAnimation(0, 1);
				inAnim.setDuration(400);
				inAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						guideAnimating = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						guideAnimating = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				chatGuideView.startAnimation(inAnim);
				chatGuideView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!guideAnimating) {
							dismissChatGuide();
						}
					}
				});
				// While this flag is set, hiding the menu is refused and showDocGuide waits.
				chatGuideShown = true;
			}
		}
	}

	/**
	 * Ignored during any guide fade. When the fade-out ends it removes the view, clears the flag,
	 * shows the document guide if updateDocVisibility asked for it meanwhile, and drops the spacer
	 * reference.
	 */
	private void dismissChatGuide() {
		if (!guideAnimating && chatGuideView != null) {
			Animation outAnim = new AlphaAnimation(1, 0);
			outAnim.setDuration(400);
			outAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					guideAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					guideAnimating = false;
					if (chatGuideView != null) {
						rootLayout.removeView(chatGuideView);
					}
					chatGuideView = null;
					chatGuideShown = false;
					if (docGuideNeeded) {
						showDocGuide();
					}
					guideTopHeightView = null;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			chatGuideView.startAnimation(outAnim);
		}
	}

	private void showDocGuide() {
		// The doc guide never starts while the chat guide is up. docGuideNeeded remembers the
		// request so that dismissChatGuide can show it afterwards.
		if (!chatGuideShown && !docGuideChecked) {
			docGuideChecked = true;
			if (PrefsStore.getInstance().getInt("ShowGuideMeet2019CloseDoc") == 0) {
				PrefsStore.getInstance().putInt("ShowGuideMeet2019CloseDoc", 1);
				docGuideView = View.inflate(this, R.layout.layout_guide_doc, null);
				rootLayout.addView(docGuideView);
				Animation inAnim = new AlphaAnimation(0, 1);
				inAnim.setDuration(400);
				docGuideView.startAnimation(inAnim);
				docGuideView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDocGuide();
					}
				});

				// The operation menu is forced visible and any running fade is cleared;
				// operationAnimating is reset directly here, as the menu-fade callbacks are not
				// relied on for that.
				docGuideShown = true;
				setSystemUiVisible(true);
				operationView.setVisibility(View.VISIBLE);
				operationView.clearAnimation();
				operationAnimating = false;
			}
		}
	}

	/**
	 * The document guide's own fade-in does not set guideAnimating, so it can be dismissed at
	 * once; only a running chat-guide fade or dismiss fade blocks it.
	 */
	private void dismissDocGuide() {
		if (!guideAnimating && docGuideView != null) {
			Animation outAnim = new AlphaAnimation(1, 0);
			outAnim.setDuration(400);
			outAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					guideAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					guideAnimating = false;
					if (docGuideView != null) {
						rootLayout.removeView(docGuideView);
					}
					docGuideView = null;
					docGuideShown = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			docGuideView.startAnimation(outAnim);
		}
	}

	public void showShareDocTips() {
		showLeaderDialog(getString(R.string.share_doc_need_leader_tips));
	}

	/**
	 * The dialog's action button requests leadership. Failures use the same toast rules as
	 * speakCallback, with code 0 mapped to the generic failure text, and success shows nothing.
	 */
	public void showLeaderDialog(final String message) {
		TipsDialog dialog = new TipsDialog(this, message, null, null, getString(R.string.apply_leader), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//申请leader
				ConferenceController.getInstance().obtainLeading(new ResultCallback() {

					@Override
					public void onResult(boolean result, int code, Object arg) {
						if (!result) {
							if (code == 0) {
								showToast(R.string.result_fail);
							} else {
								showToast(ErrorMessages.getErrorMessage(getApplicationContext(), code));
							}
						}
					}

				});
			}
		});
		dialog.getRightButton().setTextColor(getResources().getColor(R.color.gray_999));
		dialog.show();
	}

	/**
	 * Confirming opens the sign-in page chosen by the meeting media type, in portrait; closing
	 * only dismisses.
	 */
	public void showSignInDialog() {
		final ScreenSizedDialog dialog = new ScreenSizedDialog(this, R.layout.dialog_sign_in);
		dialog.findViewById(R.id.tvSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showPageInPortrait(MeetingState.getInstance().getMediaType());

			}
		});
		dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The local lock can only narrow the base class decision, never widen it.
	 */
	@Override
	public boolean isOrientationEnabled() {
		return super.isOrientationEnabled() && !orientationLocked;
	}

	/**
	 * The orientation lock is set first so rotation stays off while the page is open. In landscape
	 * the screen is forced to portrait and a showPage is posted to the main looper to run after
	 * the switch.
	 */
	public void showPageInPortrait(final int page) {
		orientationLocked = true;
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setScreenPortrait(true);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showPage(page);
				}
			});
		}
		showPage(page);
	}

	/**
	 * Page 2 opens the sign-in camera fragment, 1 the share dialog with no arguments, and 10 the
	 * sign-in preview; any other value opens nothing.
	 */
	private void showPage(int page) {
		if (page == 2) {
			showDialogFragment(SignInTackPictureFragment.class);
		} else if (page == 1) {
			showDialogFragment((Bundle) null);
		} else if (page == 10) {
			showDialogFragment(SignInPreviewDialog.class);
		}
	}

	public void showDialogFragment(Bundle bundle) {
		showDialogFragment(ShareDialogFragment.class, bundle);
	}

	/**
	 * The lock stays while a ChatDialogMarker dialog is still showing, so closing some other
	 * dialog does not re-enable rotation.
	 */
	private void resetOrientationLock() {
		if (!isDialogShowing(ChatDialogMarker.class)) {
			orientationLocked = false;
		}
	}

	/**
	 * Returning to the foreground ends the backToApp retry loop: the pending flag is cleared and
	 * the posted task is disabled. The floating share window is hidden, and the share helper and
	 * vote dot are refreshed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		backgroundPending = false;
		if (restoreTask != null) {
			restoreTask.enabled = false;
			restoreTask = null;
		}
		if (shareHelper != null) {
			shareHelper.refresh();
		}
		if (screenShareBinder != null) {
			screenShareBinder.hideWindow();
		}
		loadVoteCount();
	}

	/**
	 * Pairs with onResume: the floating share window shows whenever the screen stops while sharing
	 * is bound.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (screenShareBinder != null) {
			screenShareBinder.showWindow();
		}
	}

	/**
	 * Every result is forwarded to the QR dialog. For the screen-share code, sharing is retried
	 * only when the first permission was granted and the helper exists.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionDialog != null) {
			permissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if (requestCode == REQUEST_SCREEN_SHARE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (screenShareHelper != null) {
				startScreenShare();
			}
		}
	}

	/**
	 * 加载会议的其他信息
	 */
	private void loadUserInfo() {
		// Only a same-server join loads anything. Without a login bean it goes straight to the
		// conference lookup; otherwise the current user is fetched first, and a null user leaves
		// the lookup unrun.
		if (inSameServer) {
			//已经登录获取用户信息
			if (SessionManager.getInstance().getLoginBean() == null) {
				loadConfInfo();
			} else {
				MeetingApi.getInstance().getCurrentUser(false, new com.jalvavik.callback.Callback<UserInfoBean>() {
					@Override
					public void onResult(UserInfoBean resultData) {
						if (resultData != null) {
							userInfoBean = resultData;
							loadConfInfo();
						}
					}
				});
			}
		}

	}

	/**
	 * Skipped when the intent already supplied confInfoBean; the lookup uses the numeric ConfID as
	 * a string, and a null answer leaves the field null.
	 */
	private void loadConfInfo() {
		if (confInfoBean == null) {
			//获取会议详情，用以分享
			MeetingApi.getInstance().queryMeetingById("" + conferenceInfo.ConfID, new com.jalvavik.callback.Callback<ConfInfoBean>() {
				@Override
				public void onResult(ConfInfoBean resultData) {
					confInfoBean = resultData;
				}
			});
		}
	}

	public void showShareMenu() {
		shareMenu = new TypeSelectDialog(this);
		List<TypeItem> list = new ArrayList<>();
		// The contacts entry needs all four: leader granted, same server, a login bean and a
		// logged-in contact state. The link and QR entries need confInfoBean, and WeChat also
		// needs the have_wx_share resource, so the menu can be empty.
		if (MeetingState.getInstance().isLeaderGranted() && isInSameServer() &&
				SessionManager.getInstance().getLoginBean() != null && ContactState.getInstance().getLoggedIn()) {
			list.add(new TypeItem(getString(R.string.address_book_calling), TYPE_CONTACTS, R.drawable.share_logo_contacts));
		}
		if ((confInfoBean != null)) {
			if (getResources().getBoolean(R.bool.have_wx_share)) {
				list.add(new TypeItem(getString(R.string.wechat_invite), TYPE_WECHAT, R.drawable.share_logo_wechat));
			}
			list.add(new TypeItem(getString(R.string.conf_link_invite), TYPE_LINK, R.drawable.share_logo_link));
			list.add(new TypeItem(getString(R.string.conf_qrcode), TYPE_QR_CODE, R.drawable.share_logo_qrcode));
		}
		shareMenu.setItems(list);
		shareMenu.setListWidth(DensityUtil.dipToPx(this, 180));
		shareMenu.setOnTypeSelectedListener(new TypeSelectDialog.OnTypeSelectedListener() {
			@Override
			public void onTypeSelected(TypeItem item) {
				if (item.getType() == TYPE_CONTACTS) {
					showDialogFragment(OneKeyCallDialog.class);
				} else {
					// The share coordinator is created on the first non-contacts choice with the
					// user, conference and system values held at that moment, and then reused.
					if (shareHelper == null) {
						shareHelper = new ConfShareCoordinator(self());
						shareHelper.setUserInfo(userInfoBean);
						shareHelper.setConfInfo(confInfoBean);
						shareHelper.setSystemValue(systemValueBean);
					}
					switch (item.getType()) {
						case TYPE_WECHAT:
							shareHelper.shareToWechat();
							break;
						case TYPE_LINK:
							shareHelper.copyShareLink();
							break;
						case TYPE_QR_CODE:
							permissionDialog = shareHelper.showQrCodeDialog();
							break;
					}
				}

			}
		});
		shareMenu.show();
	}

	/**
	 * Only states 13 and 272 are handled. State 13 stops the scroll first, so updateRollNotice
	 * restarts it from the right edge with the new title.
	 */
	private void handleStateChange(int state) {
		switch (state) {
			case 13:
				stopRollAnimation();
				updateRollNotice();
				break;

			case 272:
				// An external state change ends hold-to-talk only while interposing and when the
				// episode right no longer allows it.
				if (MeetingState.getInstance().isInterposing() && MeetingState.getInstance().getEpisodeRight() != 1) {
					setSpeaking(false);
				}
				break;
		}
	}

	/**
	 * 主持人变更提示
	 */
	private void showChairmanTip(int cid, int oid) {
		// Only a change naming the local user shows a toast, and the toast text depends on whether
		// leadership is now granted.
		if (cid == MeetingState.getInstance().getSelfUserId()) {
			if (MeetingState.getInstance().isLeaderGranted()) {
				showToast(R.string.chairman_get_tips2);
			} else {
				showToast(R.string.chairman_giveup_tips2);
			}
		}
	}

	public void addPageListener(DocPageListener listener) {
		pageListeners.add(listener);
	}

	public void removePageListener(DocPageListener listener) {
		pageListeners.remove(listener);
	}

	/**
	 * Listeners are called synchronously in registration order with the same page number.
	 */
	public void notifyPageSelected(int currentPage) {
		for (DocPageListener l : pageListeners) {
			l.onPageSelected(currentPage);
		}
	}

	public boolean isInSameServer() {
		return inSameServer;
	}

	public ConfInfoBean getConfInfoBean() {
		return confInfoBean;
	}

	/**
	 * Routes the callback through exitWithCallback, so screen sharing is stopped with a forced
	 * logout before the screen exits.
	 */
	@Override
	public void setCallback(CallbackHolder.Callback callback) {
		exitWithCallback(callback);
	}

	/**
	 * 屏幕分享
	 */
	public boolean startScreenShare() {
		// Returns true only when the helper's onAction ran. Below Android 6.0 it shows a tip; a
		// non-leader gets the leader dialog; a missing overlay permission opens the system
		// settings page, and onActivityResult resumes from there.
		boolean handle = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//android 6.0以下不支持屏幕共享
			showOverlayPermissionTip();
		} else if (!MeetingState.getInstance().isSelfLeading()) {
			showLeaderDialog(getString(R.string.share_screen_need_leader_tips));
		} else if (Settings.canDrawOverlays(getApplicationContext())) {
			if (screenShareHelper == null) {
				screenShareHelper = new ThrottledMediaProjectionRecorder(this);
			}
			// When sharing is already running, another start only switches the meeting to watch
			// mode and refreshes the layout, unless meeting mode is already 8.
			if (screenShareHelper.isSharing()) {
				if (MeetingState.getInstance().getMeetingMode() != 8) {
					MeetingState.getInstance().enterWatchMode();
					ConferenceController.getInstance().refreshLayoutAndNotify();
				}
			} else {
				// Codes -10, -4 and -3 get a toast; any other code is only logged.
				int code = screenShareHelper.onAction(REQUEST_SCREEN_SHARE);
				switch (code) {
					case -10:
						showToast(R.string.result_try_error);
						break;
					case -4:
						showToast(R.string.result_no_login_server);
						break;
					case -3:
						showToast(R.string.system_version_not_suport);
						break;
				}
				LogUtils.info("screenShareTest, code:" + code);
				handle = true;
			}

		} else {
			// The package URI opens the overlay settings page for this app;
			// REQUEST_OVERLAY_PERMISSION brings the answer back to onActivityResult.
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
		}
		return handle;
	}

	/**
	 * 6.0以下系统版本提示
	 */
	private void showOverlayPermissionTip() {
		// Shown only below Android 6.0, where startScreenShare stops.
		TipsDialog dialog = new TipsDialog(this, getString(R.string.system_version_not_suport2), null);
		dialog.getRightButton().setText(getString(R.string.i_already_know));
		dialog.show();
	}

	public void showCancelShareDialog() {
		// Created once and reused; confirming stops sharing with a forced media-server logout.
		if (cancelShareDialog == null) {
			cancelShareDialog = new TipsDialog(this, getString(R.string.cancel_screen_share_tips, SystemUtils.getAppName(getApplicationContext())),
					null, view -> stopScreenShare(true));
			cancelShareDialog.getRightButton().setTextColor(getResources().getColor(R.color.gray_999));
		}
		cancelShareDialog.show();
	}

	private void stopScreenShare(boolean forceLogout) {

		// The media side is closed first, then the local projection, service and receiver are
		// released.
		exitMediaServer(forceLogout);
		releaseScreenShare();
	}

	/**
	 * 关闭屏幕分享
	 * 1.停止分享
	 * 2.解绑服务
	 * 3.注销广播
	 */
	private void releaseScreenShare() {
		// The service is unbound only when a binder was received. The receiver is unregistered on
		// its own check. Both fields are nulled, so a second call skips the unbind and unregister.
		if (screenShareHelper != null) {
			screenShareHelper.onStop();
			if (screenShareBinder != null) {
				screenShareBinder.hideWindow();
				unbindService(screenServiceConnection);
				screenShareBinder = null;
			}
		}
		if (screenShareReceiverInstance != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(screenShareReceiverInstance);
			screenShareReceiverInstance = null;
		}

	}

	/**
	 * A projection result goes on only with RESULT_OK, data and a helper, and leadership is
	 * checked again because it may have changed while the system dialog was open. Returning from
	 * overlay settings retries the start or shows the retry prompt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.info("onActivityResult, requestCode:" + requestCode);
		if (requestCode == REQUEST_SCREEN_SHARE && resultCode == Activity.RESULT_OK && data != null && screenShareHelper != null) {
			if (!MeetingState.getInstance().isSelfLeading()) {
				showToast(R.string.leading_auth_tip);
			} else if (screenShareHelper.onPermissionResult(resultCode, data)) {
				//获取屏幕截图权限
				connectScreenShareMedia();
			}
		} else if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 回到屏幕分享
			if (Settings.canDrawOverlays(getApplicationContext())) {
				startScreenShare();
			} else {
				showOverlayPermissionRetry();
			}
		}
	}

	/**
	 * 悬浮窗权限提示
	 */
	private void showOverlayPermissionRetry() {
		// Confirming calls startScreenShare again, which reopens the settings page if overlay
		// permission is still missing.
		TipsDialog dialog = new TipsDialog(self(), getString(R.string.no_overlay_permission_tips), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScreenShare();
			}
		});
		dialog.getRightButton().setText(R.string.to_authorization);
		dialog.show();
	}

	/**
	 * 连接屏幕分享媒体服务器
	 */
	private void connectScreenShareMedia() {
		// A successful data channel connect leads to the service bind; a failure shows a tip and
		// releases any share state already set up.
		DataChannelManager.getInstance().connect(new ResultCallback() {
			@Override
			public void onResult(boolean result, int code, Object arg) {
				if (result) {
					bindScreenShareService();
				} else {
					new TipsDialog(getContext2(), getString(R.string.media_server_login_fail), null).show();
					releaseScreenShare();
				}
			}
		});
	}

	/**
	 * The data channel disconnects on a forced logout or while the camera is capturing; the
	 * disconnect result is ignored.
	 */
	private void exitMediaServer(boolean forceLogout) {
		if (forceLogout || CameraState.getInstance().getCapturing()) {
			DataChannelManager.getInstance().disconnect(new ResultCallback() {
				@Override
				public void onResult(boolean result, int resultCode, Object obj) {
				}
			});
		}

		// When the share owner id equals the local user id, the selfUserId + 7 media state is
		// reset to 0. A leader in meeting mode 8 is then moved to speak mode.
		if (TextureState.getInstance().getShareOwnerId() == MeetingState.getInstance().getSelfUserId()) {
			ConferenceController.getInstance().setVideoBroadcast(MeetingState.getInstance().getSelfUserId() + 7, 0);
			if (MeetingState.getInstance().getMeetingMode() == 8 && MeetingState.getInstance().isSelfLeading()) {
				MeetingState.getInstance().enterSpeakMode();
				ConferenceController.getInstance().refreshLayoutAndNotify();
			}
		}
	}

	/**
	 * 绑定屏幕分享服务
	 */
	private void bindScreenShareService() {

		// BIND_AUTO_CREATE starts the service if needed; screenServiceConnection continues once it
		// is connected.
		Intent intent = new Intent(self(), ScreenShareService.class);
		bindService(intent, screenServiceConnection, Context.BIND_AUTO_CREATE);
	}


	/**
	 * 应用在后台时将任务移到前台并重新打开本界面
	 */
	private void backToApp() {
		// Runs only while the app is in the background and no retry is pending. After 500 ms, if
		// onResume has not cleared backgroundPending, it starts this activity as SINGLE_TOP and
		// posts a RestoreTask for 5000 ms later. For example: move at 0 ms, restart at 500 ms,
		// another attempt at 5500 ms unless the screen resumed first.
		if (SystemUtils.isAppInBackground(getApplicationContext()) && restoreTask == null) {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
			backgroundPending = true;
			restoreTask = new RestoreTask();
			HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (backgroundPending) {
						HandlerManager.getInstance().getHandler().postDelayed(restoreTask, 5000);
						Intent intent = new Intent(self(), Meet2019Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			}, 500);
		}
	}

	/**
	 * Screen sharing is stopped with a forced media-server logout before the base exit runs.
	 */
	@Override
	public void exitWithCallback(CallbackHolder.Callback callback) {
		stopScreenShare(true);
		super.exitWithCallback(callback);
	}

	/**
	 * 仍在后台时再次尝试回到前台
	 */
	private class RestoreTask implements Runnable {
		/**
		 * onResume sets this to false instead of removing the posted callback, so a task that is
		 * already queued does nothing when it fires. run clears restoreTask before calling
		 * backToApp, so the retry guard lets a new attempt through.
		 */
		private boolean enabled = true;

		@Override
		public void run() {
			if (enabled) {
				restoreTask = null;
				backToApp();
			}
		}
	}

	/**
	 * 屏幕分享广播
	 */
	public class ScreenShareReceiver extends BroadcastReceiver {

		/**
		 * Every broadcast, whatever its action, first tries to bring the app to the front; the
		 * end-share action then also shows the cancel dialog.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			backToApp();
			if (intent != null) {
				String action = intent.getAction();
				if (BACK_APP_ACTION.equals(action)) {
					// 返回APP,逻辑在onResume
				} else if (END_SCREEN_SHARE_ACTION.equals(action)) {
					// 显示关闭屏幕共享
					showCancelShareDialog();
				}
			}
		}
	}

}
