/*
 * Drives the meeting operations tab: device toggles, speaking and host requests, chair rights,
 * server recording, meeting settings and dissolving the meeting. initView loads the state label
 * arrays and binds every control to one click listener. That listener calls AudioController,
 * ParticipantManager or ConferenceController, several times behind a confirmation dialog. The
 * refresh methods read the displayed state back from the MeetingState, SelectionState and
 * StateFlags singletons; loadData and onVisible run them all, and meetListener runs one when a
 * matching action arrives. Failed calls are reported through toasts, several of them via the
 * shared actionCallback.
 */
package com.welrobex.meeting.ui.meetzhong.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.ErrorCodes;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.common.dialog.InputPasswordDialog;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong.dialog.MeetSettingDialog;
import com.welrobex.meeting.ui.meetzhong.dialog.SeniorSettingDialog;
import com.welrobex.meeting.util.UiUtils;
import com.rensabex.ConferenceLicense;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;

/**
 * 功能：会议-操作
 */
public class OperationFragment extends BaseFragment {
	/**
	 * Host activity cast in onAttach, so attaching to a context that is not a MeetActivity throws
	 * ClassCastException.
	 */
	private MeetActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (MeetActivity) context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_meet_operation;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with removal in onDestroyView, so refresh callbacks do not touch views after they
		// are destroyed.
		ConferenceController.getInstance().addListener(meetListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ConferenceController.getInstance().removeListener(meetListener);
	}

	@Override
	protected void initView() {
		// Label arrays must be loaded before any refresh runs, because every refresh method
		// indexes into them.
		loadStateArrays();

		cameraView = findViewById(R.id.ivCamera);
		speakerView = findViewById(R.id.ivSpeaker);
		microphoneView = findViewById(R.id.ivMicrophone);
		voiceModelView = findViewById(R.id.ivVoiceModel);
		seniorSetView = findViewById(R.id.rlSeniorSet);
		speakStateView = findViewById(R.id.rlSpeakState);
		speakStateText = (TextView) findViewById(R.id.tvSpeakState);
		hostStateView = findViewById(R.id.rlHostState);
		hostStateText = (TextView) findViewById(R.id.tvHostState);
		adminStateView = findViewById(R.id.rlAdminiState);
		adminStateText = (TextView) findViewById(R.id.tvAdminiState);
		recordView = findViewById(R.id.rlMeetRecord);
		recordText = (TextView) findViewById(R.id.tvMeetRecord);
		meetSetView = findViewById(R.id.rlMeetSet);
		dissolveView = findViewById(R.id.rlMeetDiss);
		//控件单击事件
		cameraView.setOnClickListener(clickListener);
		speakerView.setOnClickListener(clickListener);
		microphoneView.setOnClickListener(clickListener);
		voiceModelView.setOnClickListener(clickListener);
		seniorSetView.setOnClickListener(clickListener);
		speakStateView.setOnClickListener(clickListener);
		hostStateView.setOnClickListener(clickListener);
		adminStateView.setOnClickListener(clickListener);
		recordView.setOnClickListener(clickListener);
		meetSetView.setOnClickListener(clickListener);
		dissolveView.setOnClickListener(clickListener);
	}

	/**
	 * 加载状态描述
	 */
	private void loadStateArrays() {
		Resources res = activity.getResources();
		// Each array is indexed by a state value: speak and host labels by 0 to 2, admin labels by
		// 0 or 2, record labels by 0 or 1. Each resource array therefore needs at least that many
		// entries.
		meetRecordStates = res.getStringArray(R.array.meet_record_state);
		adminPermissionStates = res.getStringArray(R.array.admini_permission_state);
		hostPermissionStates = res.getStringArray(R.array.host_permission_state);
		speakPermissionStates = res.getStringArray(R.array.speek_permission_state);
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		activity.selectTab(3);
		// Refreshes every time the tab is shown, so the controls reflect current state even if no
		// listener event arrived while another tab was visible.
		refreshAll();
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		super.loadData();
		refreshAll();
	}

	/**
	 * 刷新所有控件状态
	 */
	private void refreshAll() {
		//刷新设备及模式状态
		refreshDeviceStates();
		//刷新发言状态
		refreshSpeakState();
		//刷新主会场状态
		refreshHostState();
		//刷新主持人状态
		refreshAdminState();
		//是否允许服务器录像
		refreshRecordState();
	}

	/**
	 * 刷新设备和模式状态
	 */
	private void refreshDeviceStates() {
		SelectionState selectionState = SelectionState.getInstance();
		StateFlags stateFlags = StateFlags.getInstance();
		// 摄像头
		boolean selectedCamera = selectionState.getCameraOpened() && selectionState.getCameraOn();
		cameraView.setSelected(selectedCamera);
		// 听筒
		boolean selectedSpeaker = stateFlags.isSpeakerEnabled();
		speakerView.setSelected(selectedSpeaker);
		// 麦克风
		boolean selectedMicrophone = stateFlags.isMicEnabled();
		microphoneView.setSelected(selectedMicrophone);
		// 语音激励模式
		boolean selectedVoiceModel = selectionState.getVoiceMode();
		voiceModelView.setSelected(selectedVoiceModel);
	}

	/**
	 * 设置发言状态
	 */
	public void refreshSpeakState() {
		int state = MeetingState.getInstance().getSelfSpeakState();
		// Any state other than 0, 1 or 2 leaves the previous text in place.
		if (state == 0) {
			speakStateText.setText(speakPermissionStates[0]);
		} else if (state == 1) {
			speakStateText.setText(speakPermissionStates[1]);
		} else if (state == 2) {
			speakStateText.setText(speakPermissionStates[2]);
		}
	}

	/**
	 * 设置主会场状态
	 */
	public void refreshHostState() {
		UserInfo user = MeetingState.getInstance().getSelfUser();
		// With no self user, or a LeadingStatus outside 0 to 2, the host text keeps its earlier
		// value.
		if (user != null) {
			if (user.LeadingStatus == 0) {
				hostStateText.setText(hostPermissionStates[0]);
			} else if (user.LeadingStatus == 1) {
				hostStateText.setText(hostPermissionStates[1]);
			} else if (user.LeadingStatus == 2) {
				hostStateText.setText(hostPermissionStates[2]);
			}
		}
	}

	/**
	 * 设置主持人状态
	 */
	public void refreshAdminState() {
		MeetingState meetingState = MeetingState.getInstance();
		boolean leadingGranted = meetingState.isLeaderGranted();
		// Only labels 2 and 0 of the admin array are used: 2 when chair rights are granted, 0
		// otherwise.
		if (leadingGranted) {
			adminStateText.setText(adminPermissionStates[2]);
		} else {
			adminStateText.setText(adminPermissionStates[0]);
		}
		// Visibility changes only once a conference exists. A chair gets the settings and dissolve
		// rows, and the recording row is left to refreshRecordState. A non-chair has all three
		// rows hidden, and refreshRecordState keeps the recording row hidden.
		if (meetingState.getCurrentConference() != null) {
			//主持人
			if (leadingGranted) {
				//是否显示会议设置和解散会议
				meetSetView.setVisibility(View.VISIBLE);
				dissolveView.setVisibility(View.VISIBLE);
			} else {
				recordView.setVisibility(View.GONE);
				meetSetView.setVisibility(View.GONE);
				dissolveView.setVisibility(View.GONE);
			}
			//是否允许服务器录像
			refreshRecordState();
		}
	}

	/**
	 * 设置服务器录像状态
	 */
	private void refreshRecordState() {
		MeetingState meetingState = MeetingState.getInstance();
		ConferenceLicense license = meetingState.getLicense();
		// Nothing changes when there is no license. The recording row shows only for a chair when
		// mAutoServerRecord is not 1 and mServerRecord is true. For example, a chair with 0 and
		// true sees the row, with label 1 while recording and label 0 otherwise.
		if (license != null) {
			if (meetingState.isLeaderGranted() //主持人
					&& license.mAutoServerRecord != 1 //服务器不允许自动录像
					&& license.mServerRecord) { //服务器支持录像
				recordView.setVisibility(View.VISIBLE);
				if (meetingState.isOnlineRecording()) {
					recordText.setText(meetRecordStates[1]);
				} else {
					recordText.setText(meetRecordStates[0]);
				}
			} else {
				recordView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 控件单击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivCamera://摄像头
				// The camera toggles only when it was opened, to the inverse of its current on
				// flag. Unlike the speaker and microphone, its icon is not redrawn here; it
				// updates on the next refreshDeviceStates run, such as after action 1010 or 1011.
				if (SelectionState.getInstance().getCameraOpened()) {
					ParticipantManager.getInstance().setVideoEnabled(!SelectionState.getInstance().getCameraOn());
				} else {
					showToast(R.string.check_camera_permission);
				}
				break;
			case R.id.ivSpeaker://听筒
				// Flips the speaker from its current StateFlags value, then redraws the device
				// icons at once.
				AudioController.getInstance().setSpeakerEnabled(!StateFlags.getInstance().isSpeakerEnabled());
				refreshDeviceStates();
				break;
			case R.id.ivMicrophone://麦克风
				AudioController.getInstance().setAudioEnabled(!StateFlags.getInstance().isMicEnabled());
				refreshDeviceStates();
				break;
			case R.id.ivVoiceModel://语音激励
				ParticipantManager.getInstance().setVoiceMode(!SelectionState.getInstance().getVoiceMode());
				break;
			case R.id.rlSeniorSet://高级设置
				activity.showDialogFragment(SeniorSettingDialog.class);
				break;
			case R.id.rlSpeakState://发言申请
				toggleSpeak();
				break;
			case R.id.rlHostState://主会场申请
				toggleHost();
				break;
			case R.id.rlAdminiState://主持权限
				// The same row releases chair rights when they are held and asks for the chair
				// password otherwise.
				if (MeetingState.getInstance().isLeaderGranted()) {
					//是主持人
					giveUpAdmin();
				} else {
					//输入主持密码
					showChairPasswordDialog();
				}
				break;
			case R.id.rlMeetRecord://会议录像
				toggleRecord();
				break;
			case R.id.rlMeetSet://会议设置
				activity.showDialogFragment(MeetSettingDialog.class);
				break;
			case R.id.rlMeetDiss://解散会议
				dissolveMeet();
				break;
			}
		}
	};

	/**
	 * 会议录像切换
	 */
	private void toggleRecord() {
		// The current recording state picks the dialog texts and the failure tip, and the
		// confirmed request asks for the opposite state. For example, while recording, the stop
		// texts are shown and record(false) is sent.
		final boolean isRecording = MeetingState.getInstance().isOnlineRecording();
		int msgId;
		final int tipId;
		final int title;
		if (isRecording) {
			title = R.string.conf_manager_record_stop_tips;
			msgId = R.string.conf_manager_record_online_stop;
			tipId = R.string.conf_manager_record_stop_failure;
		} else {
			title = R.string.conf_manager_record_tips;
			msgId = R.string.conf_manager_record_start;
			tipId = R.string.conf_manager_record_failure;
		}
		UiUtils.showDialogByResIds(activity, title, 0, msgId, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//会议录像:true 表示开始录像,false 表示停止录像
				ConferenceController.getInstance().record(!isRecording, new ResultCallback() {
					@Override
					public void onResult(boolean success, int code, Object data) {
						if (!success) {
							showToast(tipId);
						}
					}
				});
			}
		});
	}

	/**
	 * 解散会议
	 */
	private void dissolveMeet() {
		// The conference is only dismissed after the user presses the dialog's confirm button.
		UiUtils.showDialogByResIds(activity, R.string.conf_manager_dissolve_tip, 0,
				R.string.conf_manager_disolve_, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConferenceController.getInstance().dismissConf(
								new ResultCallback() {
									@Override
									public void onResult(boolean success, int code, Object data) {
										// On failure only the error is shown. Exit happens
										// whatever the result.
										if (!success) {
											showToastText(ErrorMessages.getErrorMessage(activity, code));
										} else {
											showToast(R.string.dismiss_tip);
										}
										//退出会议
										activity.exit();
									}
								});
					}
				});
	}

	/**
	 * 输入主持密码
	 */
	private void showChairPasswordDialog() {
		final InputPasswordDialog dialog = new InputPasswordDialog(activity);
		dialog.setCancelable(false);
		dialog.setTitleText(R.string.chair_pwd_title);
		dialog.setListener(new InputPasswordDialog.InputPasswordListener() {
			@Override
			public void onConfirm(String password) {
				// An empty password shows a tip and returns, leaving the dialog open for another
				// try.
				if (TextUtils.isEmpty(password)) {
					showToast(R.string.chair_pwd_empty);
					return;
				}
				ConferenceController.getInstance().obtainChair(
						password, new ResultCallback() {
							@Override
							public void onResult(boolean success, int code, Object data) {
								// The dialog closes only on success. A failure keeps it open and
								// shows the error text mapped from the code.
								if (success) {
									dialog.dismiss();
								} else {
									showToastText(ErrorCodes.getErrorDesc(getAppContext(), code));
								}
							}
						});
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
		//禁止屏幕旋转
		activity.setOrientationEnabled(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//开始自动旋转
				activity.setOrientationEnabled(true);
				HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.resetTitleFocus();
					}
				}, 200L);
			}
		});
	}

	/**
	 * 申请发言
	 */
	private void toggleSpeak() {
		UserInfo user = MeetingState.getInstance().getSelfUser();
		// Sends true when UserSpeek is 0 and false otherwise. With no self user, no request is
		// sent.
		if (user != null) {
			ConferenceController.getInstance().speak(
					user.UserSpeek == 0,
					actionCallback);
		}
	}

	/**
	 * 申请主会场
	 */
	private void toggleHost() {
		UserInfo user = MeetingState.getInstance().getSelfUser();
		if (user != null) {
			// LeadingStatus 0 requests the host role. Any other value releases it.
			if (user.LeadingStatus == 0) {
				ConferenceController.getInstance().obtainLeading(actionCallback);
			} else {
				ConferenceController.getInstance().abandonLeading(actionCallback);
			}
		}
	}

	/**
	 * 放弃主持人
	 */
	private void giveUpAdmin() {
		UiUtils.showDialogByResIds(activity, R.string.conf_manager_chairman_tip, 0,
				R.string.conf_manager_give_up, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//放弃主持人
						ConferenceController.getInstance().abandonChair(new ResultCallback() {
							@Override
							public void onResult(boolean success, int code, Object data) {
								if (!success) {
									showToastText(ErrorCodes.getErrorDesc(getAppContext(), code));
								}
							}
						});
					}
				});
	}

	/**
	 * 会议事件通知
	 */
	private MessageListener meetListener = new MessageListener() {
		@Override
		public void onMessage(boolean success, Message msg, int action, int arg1, int arg2, int arg3, int arg4) {
			// Each action refreshes only its own part: 1010 and 1011 the devices, 8 speaking, 15
			// host, 16 chair rights, and 9 recording. Chair rights also refresh recording when a
			// conference exists.
			switch (action) {
			case 1010:
			case 1011:
				//设备状态改变
				refreshDeviceStates();
				break;
			case 8:
				//发言状态
				refreshSpeakState();
				break;
			case 15:
				//主会场状态
				refreshHostState();
				break;
			case 16:
				//主持权限
				refreshAdminState();
				break;
			case 9:
				//会议录像
				refreshRecordState();
				break;
			}
		}
	};

	/**
	 * 返回结果通知
	 */
	private ResultCallback actionCallback = new ResultCallback() {
		@Override
		public void onResult(boolean success, int code, Object data) {
			// Code 0 gets the generic failure text, and any other code is mapped through
			// ErrorMessages. Success shows nothing.
			if (!success) {
				if (code == 0) {
					showToast(R.string.result_fail);
				} else {
					showToastText(ErrorMessages.getErrorMessage(getAppContext(), code));
				}
			}
		}
	};

	/**
	 * Controls below are looked up in initView, so they are null until it has run.
	 */
	private View dissolveView;
	/**
	 * Filled by loadStateArrays from string-array resources and indexed by state values in the
	 * refresh methods.
	 */
	private String[] meetRecordStates;
	private String[] adminPermissionStates;
	private String[] hostPermissionStates;
	private String[] speakPermissionStates;
	//控件
	private View cameraView;
	private View speakerView;
	private View microphoneView;
	private View voiceModelView;
	private View seniorSetView;
	private View speakStateView;
	private TextView speakStateText;
	private View hostStateView;
	private TextView hostStateText;
	private View adminStateView;
	private TextView adminStateText;
	private View recordView;
	private TextView recordText;
	private View meetSetView;
}
