/*
 * Shows an incoming conference invitation over the lock screen, rings or vibrates, and turns the
 * user's accept or refuse into an IM response followed by entering the meeting. handleIntent
 * rebuilds the invite from intent extras or push payloads, then shows the invite, forwards other
 * message types to MessageActivity, or finishes. A button click stops the alert, logs into IM if
 * needed, and calls respondInvite, which answers through ImManager.startConf. On acceptance the
 * conference comes from the web API or the conference list, then every CallbackHolder activity is
 * closed in turn before the meeting screen opens. The alert objects and the instance set are
 * static, shared by all open invite screens.
 */
package com.welrobex.meeting.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.control.conferenceMng.IMJoinConfInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.api.ImLogoutController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.welrobex.meeting.ui.immed.P2PMeetActivity;
import com.welrobex.meeting.ui.login.BaseLoginActivity;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.ui.meetbefore.MessageActivity;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.rensabex.ConferenceInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.crypto.KeyEncoder;
import com.jalvavik.helper.DateUtils;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class InviteActivity extends BaseLoginActivity {

	/** 邀请超时时间 30s */
	public static final int TIMEOUT_MS = 30 * 1000;

	/**
	 * Static so one vibration and one ringtone are shared by every open invite screen; a null
	 * value means no alert is running, which lets the start methods skip a second start.
	 */
	private static Vibrator vibrator;
	private static MediaPlayer ringPlayer;
	private AudioManager audioManager;
	/**
	 * Tracks live invite screens so stopVibrate(false) and stopRing(false) act only when the last
	 * one is gone, and so openMeetingActivity can finish them all.
	 */
	private static Set<InviteActivity> instances = new HashSet<InviteActivity>();

	private TextView confNameView;
	private TextView inviterView;
	private IMJoinConfInfo joinInfo;
	/**
	 * True when the invite was raised inside the app; such invites skip the timestamp expiry
	 * check.
	 */
	private boolean fromApp;
	/**
	 * Set on any button click; the delayed 40 s runnables read it and leave an answered screen
	 * open.
	 */
	private boolean responded = false;
	private int clickedViewId; // 最后点击的view id
	/**
	 * Conference handed to the meeting screen; filled by joinConference or loadConferenceList.
	 */
	private ConferenceInfo conferenceInfo = null;
	/**
	 * Stays null on the path without a web URL, which makes openMeetingActivity pick MeetActivity.
	 */
	private ConfInfoBean confBean = null;
	private List<CallbackHolder> pendingActivities;
	/**
	 * Becomes true once at least one CallbackHolder was waited on, adding a 1000 ms delay before
	 * the meeting screen opens.
	 */
	private boolean waitingToFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops any queued invite in ImManager as soon as this screen exists; handleIntent repeats
		// it for intents delivered later.
		ImManager.getInstance().clearPendingInvite();
		SystemUtils.showOverKeyguard(this);
		setContentView(R.layout.activity_invite2);
		// Registered before handleIntent because that method may finish this screen, and onDestroy
		// removes it again.
		instances.add(this);
		LogUtils.info("InviteActivity:onCreate");
		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.info("InviteActivity:onNewIntent");
		// Needed because handleIntent reads getIntent(); without it a second invite would be
		// parsed from the old extras.
		setIntent(intent);
		handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed before the stop calls so that, when this was the last screen, the set is empty
		// and the non-forced stops really release the shared alert.
		instances.remove(this);
		stopVibrate(false);
		stopRing(false);
	}

	public IMJoinConfInfo getJoinInfo() {
		return joinInfo;
	}

	/** 处理intent参数 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		LogUtils.info("intent:" + intent);

		// When the app is reopened from recents with only this activity alive, the stale invite is
		// dropped and the app restarts at the splash screen.
		if (AppManager.getInstance().getActivityCount() == 1
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			startActivity(SplashActivity.class);
			finish();
			return;
		}

		joinInfo = getIntent().getParcelableExtra("IMJoinConfInfo");
		ImManager.getInstance().clearPendingInvite();
		fromApp = getIntent().getBooleanExtra("inApp", false);

		if (joinInfo != null) {
			LogUtils.logPrefixIm("消息=" + joinInfo.toString());
		}

		// 如果是从通知栏点进来的
		if (joinInfo == null) {
			// Login type 0 means the intent carries a Xiaomi push message, 1 means Huawei push
			// extras; any other value leaves joinInfo null and the screen finishes below.
			short pushType = ContactState.getInstance().getLoginType();
			LogUtils.logPrefixIm("从通知栏点击进来,");
			if (pushType == 0) {
				// 小米推送
				MiPushMessage miMsg = (MiPushMessage) getIntent()
						.getSerializableExtra("key_message");
				if (miMsg != null) {
					try {
						// If the content is not valid JSON the constructor throws before joinInfo
						// is created, so it stays null; a later getInt failure leaves a partly
						// filled object with the remaining fields at their defaults.
						JSONObject msg = new JSONObject(miMsg.getContent());
						joinInfo = new IMJoinConfInfo();
						if (msg.has("HWMsgType")) {
							joinInfo.wReceiveType = (short) msg
									.getInt("HWMsgType");
						}
						if (msg.has("SUID"))
							joinInfo.dwSrcUID = msg.getInt("SUID");
						if (msg.has("SIMID"))
							joinInfo.wIMID = (short) msg.getInt("SIMID");
						if (msg.has("SAppType"))
							joinInfo.bAppType = (short) msg.getInt("SAppType");

						if (msg.has("DUID"))
							joinInfo.dwDstUID = msg.getInt("DUID");
						if (msg.has("CID"))
							joinInfo.wConfID = msg.getInt("CID");
						if (msg.has("LgType"))
							joinInfo.LgType = (short) msg.getInt("LgType");
						if (msg.has("CPwd"))
							joinInfo.szCPwd = msg.getString("CPwd");
						if (msg.has("TSd"))
							joinInfo.TSd = msg.getString("TSd");

						if (msg.has("DUName"))
							joinInfo.szDUName = msg.getString("DUName");
						if (msg.has("DUDispName"))
							joinInfo.szDUDispName = msg.getString("DUDispName");
						if (msg.has("SUDispName"))
							joinInfo.szSUDispName = msg.getString("SUDispName");
						if (msg.has("CName"))
							joinInfo.szCName = msg.getString("CName");
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				LogUtils.info("小米推送消息=" + joinInfo);
			} else if (pushType == 1) {
				// 华为推送
				joinInfo = new IMJoinConfInfo();
				// Missing extras fall back to 0 for numbers and null for strings, so a bare intent
				// still yields a non-null joinInfo with receive type 0, which enters the invite
				// branch.
				joinInfo.wReceiveType = (short) getIntent().getIntExtra(
						"HWMsgType", 0);
				joinInfo.szSUDispName = getIntent().getStringExtra("SUDispName");
				joinInfo.bAppType = (short) getIntent().getIntExtra("SAppType",
						0);
				joinInfo.wConfID = getIntent().getIntExtra("CID", 0);
				joinInfo.TSd = getIntent().getStringExtra("TSd");
				joinInfo.dwSrcUID = getIntent().getIntExtra("SUID", 0);
				joinInfo.szCName = getIntent().getStringExtra("CName");
				joinInfo.wIMID = (short) getIntent().getIntExtra("SIMID", 0);
				joinInfo.szDUName = getIntent().getStringExtra("DUName");
				joinInfo.szCPwd = getIntent().getStringExtra("CPwd");
				LogUtils.info("华为推送消息=" + joinInfo);
			}
		}

		if (joinInfo == null) {
			LogUtils.logPrefixIm("pushMsg == null");
			finish();
			return;
		}

		// Types 0, 2049 and 2050 go through the invite checks, the listed message types open
		// MessageActivity, type 8 goes to redirectIfNoMeeting, and anything else just closes the
		// screen.
		switch (joinInfo.wReceiveType) {
		case 0:
		case 2049:
		case 2050:
			if (TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp())) {
				LogUtils.logPrefixIm("TextUtils.isEmpty(AppConfig.getInstance().getIMServerIp())");
				finish();
				return;
			}
			// Short-circuit order matters: each check finishes the screen itself when it fails,
			// and the expiry check runs only for invites not raised in the app.
			if (!isAlreadyInConference() && checkAccountMatches()
					&& (fromApp || !isInvitationExpired()))
				showInviteView();
			break;

		case 4:
		case 5:
		case 6:
		case 7:
		case 2053:
		case 2054:
		case 2055:
		case 2056:
			startActivity(MessageActivity.class);
			finish();
			break;
		case 8:
			redirectIfNoMeeting();
			finish();
			break;
		default:
			finish();
			break;
		}

	}

	private void redirectIfNoMeeting() {
		// For type 8 the conference ID field carries a code; for 100 through 109 the splash screen
		// starts only when every tracked activity is an InviteActivity, and other values do
		// nothing.
		switch (joinInfo.wConfID) {
		case 100:
			// 有其它可见的 activity 不需要刷新
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
			boolean hasOtherActivity = false;
			for (Activity a : AppManager.getInstance().getAllActivities()) {
				if (!(a instanceof InviteActivity)) {
					hasOtherActivity = true;
					break;
				}
			}
			if (!hasOtherActivity) {
				startActivity(SplashActivity.class);
			}
			break;
		}
	}

	/** 是否已经在会议中 */
	private boolean isAlreadyInConference() {
		// Returns true (and finishes) only when the invite names the conference currently joined
		// and meeting control is not active.
		ConferenceInfo ci = MeetingState.getInstance().getCurrentConference();
		// In meeting control, an invite to the current conference is still shown.
		if (ci == null || joinInfo.wConfID != ci.ConfID
				|| MeetingState.getInstance().isInMeetControl()) {
			return false;
		} else {
			finish();
			return true;
		}
	}

	/** IM账号和登录账号是否一致 */
	private boolean checkAccountMatches() {
		// Counts as logged out only when auto-login is off and no login bean exists.
		if (!PrefsStore.getInstance().isAutoLogin()
				&& SessionManager.getInstance().getLoginBean() == null) {
			LogUtils.logPrefixIm("未登录");
			finish();
			return false;
		}

		String loginAccount = PrefsStore.getInstance().getUserName();
		String inviteAccount = joinInfo.szDUName;
		// The comparison ignores case, so "User01" and "user01" match; an empty account on either
		// side fails and shows the account toast.
		if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(inviteAccount)
				|| !loginAccount.equalsIgnoreCase(inviteAccount)) {
			showToast(R.string.invite_account_out);
			finish();
			return false;
		}

		return true;
	}

	/**
	 * 检查邀请是否过期
	 * 
	 * @return 过期返回true
	 */
	private boolean isInvitationExpired() {
		if (joinInfo == null || TextUtils.isEmpty(joinInfo.TSd)) {
			finish();
			return true;
		}

		// Example: a TSd parsed to time T stays valid until T + 180,000 ms; an unparsable TSd
		// gives a deadline of 0, so it always counts as expired.
		Date date = DateUtils
				.parseDate(joinInfo.TSd, "yyyyMMddHHmmss");
		long invalidTime = date != null ? date.getTime() + TIMEOUT_MS * 6 : 0;
		if (System.currentTimeMillis() > invalidTime) {
			showToast(R.string.invitation_overdue);
			finish();
			return true;
		}

		return false;
	}

	private void showInviteView() {
		confNameView = (TextView) findView(R.id.tvConfName);
		inviterView = (TextView) findView(R.id.tvInviter);
		findViewById(R.id.btnRefuse).setOnClickListener(clickListener);
		findViewById(R.id.btnAccept).setOnClickListener(clickListener);
		confNameView.setText(joinInfo.szCName);
		inviterView.setText(joinInfo.szSUDispName);
		// Reads the ringer mode once when the invite appears; changing the mode afterwards does
		// not switch between ring and vibration.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// In silent mode the phone only vibrates, and the screen closes after 40 s unless the
		// user already answered.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			startVibrate();

			HandlerManager.getInstance().getHandler()
					.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!responded) {
								finish();
							}
						}
					}, 40 * 1000);
		} else
			startRing();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Set before stopping the alert so the pending 40 s runnable sees the answer and
			// leaves the screen open.
			responded = true;
			clickedViewId = v.getId();
			// Forced stops release the shared alert at once, even while other invite screens are
			// still registered.
			stopRing(true);
			stopVibrate(true);
			// When IM is not logged in, the click is stored in clickedViewId and replayed by
			// handleButtonClick after a successful login.
			if (ContactState.getInstance().getLoggedIn())
				handleButtonClick();
			else
				loginImThenRespond();
		}

	};

	private void startVibrate() {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Pattern alternates off and on durations starting with off: no delay, 3 s on, 80 ms
			// off, 3 s on, 80 ms off; repeat index 0 loops it until cancel.
			long pattern[] = { 0, 3 * 1000, 80, 3 * 1000, 80 };
			vibrator.vibrate(pattern, 0);
		}
	}

	private void stopVibrate(boolean force) {
		if (force || instances.size() <= 0) {
			try {
				if (vibrator != null) {
					vibrator.cancel();
					vibrator = null;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void startRing() {

		// The ring path also vibrates, so the non-silent case has both alerts and stopVibrate must
		// run alongside stopRing.
		startVibrate();

		if (ringPlayer == null) {
			ringPlayer = MediaPlayer.create(this, R.raw.call2);
			ringPlayer.setLooping(true);
			ringPlayer.start();
		}

		// A new timer is posted for each call, even when the player already existed, and each one
		// closes only this screen if no button was pressed.
		HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!responded) {
					finish();
				}
			}
		}, 40 * 1000);
	}

	private void stopRing(boolean force) {
		if (force || instances.size() <= 0) {
			try {
				if (ringPlayer != null) {
					ringPlayer.release();
					ringPlayer = null;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/** 登录IM后响应 */
	private void loginImThenRespond() {
		ConferenceController.getInstance();

		PrefsStore store = PrefsStore.getInstance();

		CancelKeyListener listener = new CancelKeyListener();
		showLoadingData(R.string.is_login_im_ing, listener);
		// The returned request is given to the cancel listener so dismissing the loading dialog
		// can cancel the login.
		listener.setRequest(ImManager.getInstance().login(
				store.getUserName(),
				store.getUserPwd(),
				store.getImServerIp(),
				store.getImPort(),
				new ResultCallback() {
					@Override
					public void onResult(boolean success, int code, Object obj) {
						hideLoading();
						if (success) {
							handleButtonClick();
						} else {
							showToast(ErrorMessages.getErrorMessage(getContext2(), code));
							// Error 4102 additionally forces a logout: without a web URL the IM
							// session is logged out and only LoginActivity remains, otherwise
							// MeetingApi handles it; every failure then closes the invite.
							if (code == 4102) {
								if (TextUtils.isEmpty(SessionManager
										.getInstance().getWebUrl())) {
									ImLogoutController.getInstance().logout(
											new ResultCallback() {
												@Override
												public void onResult(
														boolean success,
														int resultCode,
														Object obj) {
													startActivity(LoginActivity.class);
													AppManager
															.getInstance()
															.finishAllExcept(
																	LoginActivity.class);
												}
											});
								} else {
									MeetingApi.logout((Activity) getBaseActivity());
								}
							}

							finish();
						}
					}
				}));
	}

	private void handleButtonClick() {
		// Any other view ID sends no response.
		switch (clickedViewId) {
		case R.id.btnAccept:
			respondInvite(true);
			break;
		case R.id.btnRefuse:
			respondInvite(false);
			break;
		}
	}

	public void respondInvite(final boolean accept) {

		// With a web URL the meeting is first loaded by ID so the response can use its details; a
		// null result only hides the loading dialog and sends nothing, leaving the screen open.
		if (!TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
			showLoadingData();
			MeetingApi.getInstance().queryMeetingById(joinInfo.wConfID + "",
					new Callback<ConfInfoBean>() {
						@Override
						public void onResult(ConfInfoBean result) {
							hideLoading();
							if (result == null) {
								return;
							}
							result.setAndroidIsMyConf(true);
							sendResponse(accept, result);
						}
					});

		} else {
			sendResponse(accept, null);
		}

	}

	private void sendResponse(final boolean accept, final ConfInfoBean conf) {
		boolean isP2P = false;
		// The P2P flag is raised only when refusing a meeting whose reserved type is "3", and is
		// passed to startConf as 1 or 0.
		if (!accept && conf != null) {
			isP2P = ("3".equals(conf.getIsReservedConf()));
		}

		CancelKeyListener listener = new CancelKeyListener();
		showLoadingData(listener);
		listener.setRequest(ImManager.getInstance().startConf(joinInfo.wConfID,
				joinInfo.wIMID, joinInfo.dwSrcUID, joinInfo.bAppType, 
				joinInfo.szCName, accept, isP2P ? 1 : 0,
				new ResultCallback() {
					@Override
					public void onResult(boolean success, int code, Object obj) {
						hideLoading();
						if (success) {
							if (accept) {
								showToast(R.string.invite_status_accept);
								// A null conf means no web URL, so the conference is resolved from
								// the refreshed list instead of the web API.
								if (conf == null) {
									loadConferenceList();
								} else {
									fetchUserAndJoin(conf);
								}
							} else {
								showToast(R.string.refused);
								finish();
							}
						} else {
							// On failure the screen stays open so the user can press a button
							// again.
							showToast(ErrorMessages.getErrorMessage(getApplicationContext(), code));
						}
					}
				}));
	}

	private void fetchUserAndJoin(final ConfInfoBean conf) {
		// Captured before the request: when no user info was cached yet, the free-traffic check
		// runs before joining, and the join proceeds whatever that check returns.
		final boolean needFreeCheck = SessionManager.getInstance().getUserInfo() == null;

		showLoadingData();
		MeetingApi.getInstance().getCurrentUser(false,
				new Callback<UserInfoBean>() {
					@Override
					public void onResult(final UserInfoBean bean) {
						hideLoading();
						if (bean != null) {
							if (needFreeCheck) {
								FreeTrafficManager.getInstance()
										.checkOpenFreeTraffic(false, self(),
												true, new Callback() {
													@Override
													public void onResult(
															Object result) {
														joinConference(conf,
																bean, true);
													}
												});
							} else {
								joinConference(conf, bean, true);
							}
						}
					}
				});
	}

	private void loadConferenceList() {
		CancelKeyListener listener = new CancelKeyListener();
		showLoadingData(listener);
		listener.setRequest(ConferenceController.getInstance()
				.refreshConferences(false,
						new ResultCallback<List<ConferenceInfo>>() {
							@Override
							public void onResult(boolean success, int code,
									List<ConferenceInfo> confList) {
								hideLoading();
								if (success) {
									// Takes the first list entry whose ConfID matches the invite;
									// if none matches, one is built from the invite fields.
									for (ConferenceInfo ci : confList) {
										if (joinInfo.wConfID == ci.ConfID) {
											conferenceInfo = ci;
											break;
										}
									}
									// 会议列表中没有此会议时，由邀请信息生成
									if (conferenceInfo == null) {
										conferenceInfo = buildConferenceInfo(joinInfo);
									}
									collectPendingActivities();
								} else {
									showToast(com.welrobex.meeting.connect.error.ErrorMessages.getErrorMessage(
											getApplicationContext(), code));
								}
							}
						}));
	}

	/**
	 * Trace: the first call has notOwner true and enters as non-owner; a null result retries once
	 * with notOwner false, entering as owner and marking the bean as not this user's conference; a
	 * second null result ends with no further attempt.
	 */
	private void joinConference(final ConfInfoBean confInfo,
			final UserInfoBean user, final boolean notOwner) {
		confBean = confInfo;

		if (notOwner) {
			confInfo.setAndroidIsMyConf(true);
		} else {
			confInfo.setAndroidIsMyConf(false);
		}

		MeetingApi.enterConference(notOwner ? false : true,
				user, confInfo, joinInfo.szCPwd, this,
				new Callback<ConferenceInfo>() {
					@Override
					public void onResult(ConferenceInfo result) {
						conferenceInfo = result;
						if (conferenceInfo == null) {
							if (notOwner) {
								joinConference(confInfo, user, false);
							}
						} else {
							collectPendingActivities();
						}
					}
				});
	}

	public static ConferenceInfo buildConferenceInfo(IMJoinConfInfo joinInfo) {
		PrefsStore store = PrefsStore.getInstance();
		ConferenceInfo ci = new ConferenceInfo();
		ci.ConfName = joinInfo.szCName;
		ci.ServerIP = store.getServer();
		ci.UserName = store.getUserName();
		// Example: an empty invite password gives an empty stored password, Mode 1 and a public
		// conference; a non-empty one is encoded with KeyEncoder and gives Mode 2, not public.
		ci.UserPassword = TextUtils.isEmpty(joinInfo.szCPwd) ? "" : KeyEncoder
				.encode(joinInfo.szCPwd);
		ci.ConfID = joinInfo.wConfID;
		ci.ServerPort = 8875;
		ci.Mode = (short) (TextUtils.isEmpty(joinInfo.szCPwd) ? 1 : 2);
		ci.NeedTransConf = false;
		ci.isPublic = TextUtils.isEmpty(joinInfo.szCPwd);
		return ci;
	}

	/**
	 * 收集所有实现CallbackHolder的activity
	 */
	private void collectPendingActivities() {
		// Snapshot of tracked activities; only those implementing CallbackHolder are waited on
		// before the meeting opens.
		List<Activity> list = AppManager.getInstance().getAllActivities();
		pendingActivities = new ArrayList<CallbackHolder>();
		for (Activity activity : list) {
			if (activity instanceof CallbackHolder) {
				pendingActivities.add((CallbackHolder) activity);
			}
		}
		showLoadingData();
		finishPendingActivities();
	}

	private void finishPendingActivities() {
		// Holders are handled one at a time from the end of the list: each gets a callback that,
		// once invoked, moves on to the next. Example with A and B: B first, then A, then a 1000
		// ms delay before opening.
		if (pendingActivities.size() > 0) {
			waitingToFinish = true;
			pendingActivities.remove(pendingActivities.size() - 1)
					.setCallback(new CallbackHolder.Callback() {
						@Override
						public void onResult() {
							finishPendingActivities();
						}
					});
		} else if (waitingToFinish) {
			HandlerManager.getInstance().getHandler()
					.postDelayed(new Runnable() {
						@Override
						public void run() {
							openMeetingActivity();
						}
					}, 1000);
		} else {
			openMeetingActivity();
		}
	}

	private void openMeetingActivity() {
		hideLoading();
		// A null confBean means the legacy list path; reserved type "3" opens ImmedMeetActivity
		// and "4" opens P2PMeetActivity only while Mode is 0, otherwise an end message closes this
		// screen; other types open Meet2019Activity with both objects.
		if (confBean == null) {
			startActivity(MeetActivity.class, conferenceInfo);
		} else if ("3".equals(confBean.getIsReservedConf())) {
			if (conferenceInfo.Mode == 0) {
				startActivity(ImmedMeetActivity.class,
						conferenceInfo);
			} else {
				showToast(R.string.meeting_end);
				finish();
				return;
			}
		} else if("4".equals(confBean.getIsReservedConf())){
			if (conferenceInfo.Mode == 0) {
				startActivity(P2PMeetActivity.class,
						conferenceInfo);
			} else {
				showToast(R.string.conversation_end);
				finish();
				return;
			}
			
		}else {
			Bundle meetBundle = new Bundle();
			meetBundle.putParcelable("Parcelable", conferenceInfo);
			meetBundle.putParcelable("confInfoBean", confBean);
			startActivity(Meet2019Activity.class, meetBundle);
		}

		// Closes every invite screen, including this one, once the meeting activity has been
		// started.
		for (InviteActivity activity : instances) {
			activity.finish();
		}
	}
}
