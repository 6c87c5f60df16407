package com.welrobex.meeting.ui.meetzhong;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelCallback;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.base.callback.ExitCallback;
import com.welrobex.meeting.ui.base.task.UiTask;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetzhong.dialog.SelectLocalPictureDialog;
import com.welrobex.meeting.util.OrientationDetector;
import com.welrobex.meeting.util.UiUtils;
import com.rensabex.ConferenceInfo;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;

/**
 * 会议界面的基类：申请麦克风和摄像头权限，登录 conferenceInfo 的会议(会议、媒体、文档、音频)，
 * 断线后重新登录，被踢出、会议结束或被要求时退出会议，允许时随手机转屏。
 */
public abstract class BaseMeetActivity extends BaseActivity implements CallbackHolder {
    private static final int REQUEST_PERMISSIONS = 101;
    private static final int REQUEST_STORAGE = 102;
    /** 登录会议时的终端类型：会控台是 12，这里是参会的手机 */
    private static final short CLIENT_TYPE = 0;

    /** 当前会议，由子类从 intent 读出后调用 prepareLogin */
    protected ConferenceInfo conferenceInfo;
    /** 界面在会议中：从创建到开始退出(或被踢出) */
    protected boolean isRunning = true;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    private OrientationDetector orientationDetector;
    private boolean orientationEnabled = true;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private Bundle pickerArgs;

    /** 手机转到竖屏、横屏或反向横屏时，允许转屏就跟着转 */
    private final OrientationDetector.OrientationCallback rotationCallback = new OrientationDetector.OrientationCallback() {
        @Override
        public void onRotationChanged(int oldRotation, int rotation) {
            int orientation;
            switch (rotation) {
                case OrientationDetector.ORIENTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case OrientationDetector.ORIENTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case OrientationDetector.ORIENTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    return;
            }
            if (isOrientationEnabled() && orientation != screenOrientation) {
                updateDisplayRotation(orientation);
            }
        }
    };

    /** 有麦克风权限后开始：初始化界面，读出会议并登录 */
    protected abstract void onAudioPermissionGranted();

    /** 登录会议后调用；reconnected 为 true 表示断线后重新登录 */
    protected abstract void onLoggedIn(boolean reconnected);

    /**
     * 屏幕方向改变后调用。
     *
     * @param orientation ActivityInfo.SCREEN_ORIENTATION_*
     * @param rotation    摄像头画面的显示角度(竖屏 90，横屏 0，反向横屏 180)
     */
    protected abstract void applyRotation(int orientation, int rotation);

    /** 刷新会议界面 */
    protected void refreshViews() {
    }

    /** 媒体服务器连上后调用 */
    protected void onMediaConnected() {
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (orientationDetector != null) {
            orientationDetector.release();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ 权限

    protected void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            onAudioPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PERMISSIONS) {
            if (granted) {
                onAudioPermissionGranted();
            } else {
                // 没有麦克风无法参会：提示去设置里打开，然后关闭界面
                TipsDialog dialog = new TipsDialog(this, getString(R.string.agree_permission_tips), getString(R.string.cancel),
                        null, getString(R.string.to_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtils.openAppSettings(getApplicationContext());
                    }
                });
                dialog.setCancelable(false);
                dialog.setOnDismissListener(d -> finish());
                dialog.show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (granted) {
                showDialogFragment(SelectLocalPictureDialog.class, pickerArgs);
            } else {
                showToast(R.string.sd_permission_tips);
            }
        }
    }

    // ------------------------------------------------------------------ 登录

    /** 登录 conferenceInfo 的会议 */
    protected void prepareLogin() {
        login(false);
    }

    /** 断线后重新登录：先断开媒体和文档 */
    protected void reconnect() {
        MediaManager2.getInstance().disconnect(new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object data) {
                DocConnectManager.getInstance().disconnect(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        login(true);
                    }
                });
            }
        });
    }

    private void login(final boolean reconnected) {
        CancelKeyListener cancelListener = new CancelKeyListener();
        cancelListener.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                exit();
            }
        });
        showLoadingData(R.string.is_login_ing, cancelListener);
        cancelListener.setRequest(ConferenceController.getInstance().loginConf(conferenceInfo.ConfID, conferenceInfo.UserName,
                conferenceInfo.UserPassword, conferenceInfo.ServerIP, conferenceInfo.Mode, CLIENT_TYPE, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object message) {
                        LogUtils.info("loginConf:" + success + ", code:" + code);
                        if (!isRunning) {
                            return;
                        }
                        hideLoading();
                        if (success) {
                            // 会议登录后再登录媒体、文档服务器，开始音频
                            MediaManager2.getInstance().connect(new ResultCallback() {
                                @Override
                                public void onResult(boolean success, int code, Object data) {
                                    LogUtils.info("媒体服务器登录:" + success);
                                }
                            });
                            DocConnectManager.getInstance().connect(new ResultCallback() {
                                @Override
                                public void onResult(boolean success, int code, Object data) {
                                    if (!success && isRunning) {
                                        showToast(com.welrobex.meeting.connect.error2.ErrorMessages.getErrorMessage(getApplicationContext(), code));
                                    }
                                }
                            });
                            AudioController.getInstance().start();
                            onLoggedIn(reconnected);
                        } else {
                            // 被踢出后未到时间(带提示)或其他错误：提示后退出
                            isRunning = false;
                            createDialog(message != null ? message.toString() : ErrorMessages.getErrorMessage(getApplicationContext(), code),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            exit();
                                        }
                                    });
                        }
                    }
                }));
    }

    // ------------------------------------------------------------------ 退出

    /**
     * 被踢出会议：提示后 3 秒退出。
     *
     * @param time 时间(单位：分钟)
     */
    protected void showKickedDialog(int time) {
        // 先标记离开，随后的断线事件不再提示和重连
        isRunning = false;
        final Dialog dialog = createDialog(getResources().getString(R.string.kick_tips, time * 60), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                exit();
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        UiUtils.showDialogByResIds(this, R.string.exit_conf, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    /** 退出会议 */
    public void exit() {
        exitWithCallback((CallbackHolder.Callback) null);
    }

    /** 退出会议后再回调(可为 null) */
    @Override
    public void setCallback(CallbackHolder.Callback callback) {
        exitWithCallback(callback);
    }

    public void exitWithCallback(CallbackHolder.Callback callback) {
        exitWithCallback((ExitCallback) callback);
    }

    public void exitWithCallback(ExitCallback callback) {
        exitMeeting(callback);
    }

    /**
     * 登出会议、媒体、文档服务器并停止音频，全部结束后关闭界面再回调。退出中按返回键直接关闭界面。
     */
    public void exitMeeting(final ExitCallback callback) {
        isRunning = false;
        mainHandler.removeCallbacksAndMessages(null);
        CancelKeyListener cancelListener = new CancelKeyListener();
        cancelListener.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        showLoadingData(R.string.is_loginout_ing, cancelListener);
        ResultCallback done = new ResultCallback() {
            private int pending = 4;

            @Override
            public void onResult(boolean success, int code, Object data) {
                if (--pending == 0) {
                    hideLoading();
                    finish();
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            }
        };
        ConferenceController.getInstance().logout(done);
        MediaManager2.getInstance().disconnect(done);
        DocConnectManager.getInstance().disconnect(done);
        AudioController.getInstance().stop(done);
    }

    // ------------------------------------------------------------------ 屏幕方向

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isOrientationEnabled() {
        return orientationEnabled;
    }

    /** 是否允许随手机转屏 */
    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }

    protected void startOrientationListener() {
        if (orientationDetector == null) {
            orientationDetector = new OrientationDetector(this, rotationCallback);
        }
        orientationDetector.startListening();
    }

    /** 切换到竖屏或横屏 */
    public void setScreenPortrait(boolean portrait) {
        updateDisplayRotation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void updateDisplayRotation(int orientation) {
        screenOrientation = orientation;
        setRequestedOrientation(orientation);
        int rotation = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 90
                : orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? 180 : 0;
        applyRotation(orientation, rotation);
    }

    // ------------------------------------------------------------------ 其他

    /**
     * 选择本地图片上传到网盘的 rootId 目录(null 为顶层)；isShare 为 true 时上传后共享。
     */
    public void openShareActivity(boolean isShare, byte[] rootId) {
        pickerArgs = new Bundle();
        pickerArgs.putBoolean("isShare", isShare);
        pickerArgs.putByteArray("rootId", rootId);
        if (SystemUtils.requestWriteStoragePermission(this, REQUEST_STORAGE)) {
            showDialogFragment(SelectLocalPictureDialog.class, pickerArgs);
        }
    }

    /** 键盘是否隐藏：窗口可见部分的底边不在屏幕高度的三分之二以上 */
    public boolean isKeyboardHidden() {
        Rect visible = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        return visible.bottom >= DensityUtil.get(this).getScreenHeight() * 2 / 3;
    }

    public void onTask(UiTask task) {
        handleTask(task);
    }

    /** 在主线程执行，界面已退出会议时丢弃 */
    protected void handleTask(final UiTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    task.run();
                }
            }
        });
    }
}
