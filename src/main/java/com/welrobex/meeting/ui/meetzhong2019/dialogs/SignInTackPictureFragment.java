/*
 * Runs a sign-in camera dialog that takes a photo once a liveness check passes, or when the user
 * taps the shutter. When MeetingState reports a connection, frames come from the meeting
 * activity's video fragment; otherwise a local CameraController created in onActivityCreated feeds
 * a TextureView. startPreview attaches frameCallback, which sends each frame to
 * LivenessController. Once faceCallback sees session state 2, frameCallback skips a few frames and
 * then turns the next one into the picture. A 20-second TimeoutTask stops the preview and offers a
 * retry. previewRunning, frameSkipCount, liveBean and timeoutTask are shared by these callbacks
 * and are reset by startPreview and stopPreview.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.LivenessController;
import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.liveness.LivenessHintMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.device.tile.CameraController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.entity.LiveBean;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.util.DebugLog;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.image.ImageConverter;

/**
 * 签到 拍摄照片
 */
public class SignInTackPictureFragment extends BaseDialogFragment implements ChatDialogMarker {

    /**
     * Drives refreshUi: the preview state shows the live camera with the take-picture buttons, and
     * the captured state shows the still image with the use and retake buttons.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_CAPTURED = 1;

    /**
     * True only between onActivityCreated and onDestroyView; startPreview refuses to run while it
     * is false.
     */
    private boolean viewActive = false;
    private TextView tipsText, blinkTipText;
    private ImageView savedImage, previewImage;
    private Meet2019Activity meetActivity;
    private FrameLayout videoContainer;
    private View savedPictureView, takePictureLayout, previewLayout;
    private VideoTileHolder videoPreview;

    /**
     * Tells the timeout dialog's dismiss listener whether to restart the preview (true) or close
     * this fragment (false, after a back press).
     */
    private boolean timedOut = false;
    private int captureState;
    private TimeoutTask timeoutTask;

    /**
     * frontCameraAtStart records whether the front camera was already active when startPreview
     * ran, so stopPreview switches back only if startPreview itself switched.
     */
    private boolean previewRunning, frontCameraAtStart;
    /**
     * 0 while frames go to liveness; set to 1 when the check passes, then counted up to 4 by
     * frameCallback, at which point the frame is captured.
     */
    private int frameSkipCount;
    private String cid, userId, logConfId;
    private LiveBean liveBean;
    /**
     * Time of the last hint text change, used to limit hint updates to about one every 500 ms.
     */
    private long lastTipUpdateTime;
    private Dialog timeoutDialog;

    private CameraController deviceCamera;

    private Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (MeetingState.getInstance().isConnected()) {
            // The cast is done only when connected, so meetActivity stays null in the local-camera
            // case and is only used on connected paths.
            meetActivity = ((Meet2019Activity) context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pooling is turned on for the life of the view; onDestroyView resets the pools in the
        // local-camera case.
        CaptureDataBean.setPoolEnabled(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Local capture needs its own CameraController and the identifiers passed in the
        // arguments, which saveAndReturn forwards to the next dialog.
        if (!MeetingState.getInstance().isConnected()) {
            deviceCamera = new CameraController();
            Bundle bundle = getArguments();
            if (bundle != null) {
                cid = bundle.getString("cid");
                userId = bundle.getString("userId");
                logConfId = bundle.getString("logConfId");
            }
        }
        // The listener is registered before the first startPreview so that messages such as 1018
        // can restart the preview later.
        ConferenceController.getInstance().addListener(connectListener);
        // Must be set before startPreview, which returns early while viewActive is false.
        viewActive = true;
        startPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener first keeps a late message from restarting the preview on a
        // destroyed view.
        ConferenceController.getInstance().removeListener(connectListener);
        stopPreview();
        viewActive = false;
        if (!MeetingState.getInstance().isConnected()) {
            CaptureDataBean.resetPools();
            if (deviceCamera != null) {
                deviceCamera.stopCapture();
                deviceCamera.pausePreview();
            }
        }
    }

    /**
     * 视频容器
     */
    public VideoTileHolder createPreviewView() {
        // Builds the local preview tile; its PreviewSurfaceListener starts the camera once the
        // TextureView's surface exists, and the texture fills the container, centred.
        View view = View.inflate(activity, R.layout.layout_video_2019, null);
        VideoTileHolder holder = new VideoTileHolder(view, (byte) 2);
        holder.setLayoutMode(2);
        TextureView textureView = holder.getTextureView();
        textureView.setSurfaceTextureListener(new PreviewSurfaceListener(holder));
        FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        textureParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        textureView.setLayoutParams(textureParams);
        return holder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_sign_in_tack_picture;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        setTitle(R.string.conf_sign_in);

        //照片 布局
        savedPictureView = findViewById(R.id.flSavedPicture);
        tipsText = (TextView) findViewById(R.id.tvTackPictureTips);
        blinkTipText = (TextView) findViewById(R.id.tvPleaseBlink);
        savedImage = (ImageView) findViewById(R.id.ivSaved);
        previewImage = (ImageView) findViewById(R.id.ivPreview);

        //拍照时 布局
        videoContainer = (FrameLayout) findViewById(R.id.flVideo);
        // When connected the meeting's video tile is reused with its name and overlay views
        // hidden; otherwise a local preview tile is built.
        if (MeetingState.getInstance().isConnected()) {
            videoPreview = createMeetingVideo();
            videoPreview.getNameView().setVisibility(View.GONE);
            videoPreview.getOverlayView().setVisibility(View.GONE);
        } else {
            videoPreview = createPreviewView();
        }

        //按钮 布局
        takePictureLayout = findViewById(R.id.llTackPicture);
        previewLayout = findViewById(R.id.llPreview);
        findViewById(R.id.btnTest).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnUsed).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnReTackPicture).setOnClickListener(buttonClickListener);
    }

    private VideoTileHolder createMeetingVideo() {
        return VideoViewHelper.createCameraClosedVideo(meetActivity);
    }

    /**
     * 开始预览
     */
    private void startPreview() {
        // Makes repeated calls harmless: the preview view is added to the container at most once
        // per start.
        if (!viewActive || previewRunning) {
            return;
        }
        // The front-camera flag at start (CameraSettings keeps it as frontFacing) is recorded so
        // stopPreview can compare it with the current value.
        frontCameraAtStart = CameraSettings.getInstance().isFrontFacing();
        // Switches to the front camera if needed; stopPreview reverses this only when
        // frontCameraAtStart was false.
        if (!frontCameraAtStart) {
            if (MeetingState.getInstance().isConnected()) {
                meetActivity.getVideoFragment().switchCamera();
            } else if (deviceCamera != null) {
                deviceCamera.switchCamera();
            }
        }

        videoContainer.addView(videoPreview.getRootView());
        setCaptureState(STATE_PREVIEW);
        // Any earlier timeout is cancelled so only one 20-second countdown is pending per preview.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timeoutTask = new TimeoutTask();
        handler.postDelayed(timeoutTask, 20 * 1000L);
        // Resetting to 0 sends frames to liveness again after a retake or retry.
        frameSkipCount = 0;
        if (MeetingState.getInstance().isConnected()) {
            meetActivity.getVideoFragment().setCameraListener(frameCallback);
        } else if (deviceCamera != null) {
            deviceCamera.setFrameListener(frameCallback);
        }

        previewRunning = true;
    }


    /**
     * 停止预览
     */
    private void stopPreview() {
        // Switches back only if the camera was not front-facing at start and is front-facing now,
        // so a second call after the camera is restored does nothing.
        if (!frontCameraAtStart
                && CameraSettings.getInstance().isFrontFacing()) {
            if (MeetingState.getInstance().isConnected()) {
                meetActivity.getVideoFragment().switchCamera();
            } else if (deviceCamera != null) {
                deviceCamera.switchCamera();
            }
        }
        // Removes the preview view that startPreview added, so the next start can add it again.
        videoContainer.removeAllViews();
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (MeetingState.getInstance().isConnected()) {
            meetActivity.getVideoFragment().setCameraListener((CameraController.EncodedFrameListener) null);
        } else if (deviceCamera != null) {
            deviceCamera.setFrameListener((CameraController.EncodedFrameListener) null);
        }
        // Clearing liveBean hides the blink hint on the next refreshUi.
        liveBean = null;
        previewRunning = false;
        // Ends the liveness session on every stop, so the next preview starts a fresh one.
        LivenessController.getInstance().destroySession();
    }

    private void showTimeoutDialog() {
        // Set before the dialog exists so that closing it by anything other than the back key
        // restarts the preview.
        timedOut = true;
        timeoutDialog = new TipsDialog(activity, activity.getString(R.string.sign_chack_timeout_tips),
                false,
                null,
                null,
                true,
                activity.getString(R.string.retry),
                null);
        timeoutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press clears timedOut before dismissing, so the dismiss listener closes
                // this fragment instead of retrying; returning false leaves the key to normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_UP) {
                    timedOut = false;
                    timeoutDialog.dismiss();
                }
                return false;
            }
        });
        timeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timedOut) {
                    startPreview();
                } else {
                    dismiss();
                }
            }
        });

        timeoutDialog.show();
    }

    private void setCaptureState(int captureState) {
        this.captureState = captureState;
        refreshUi();
    }

    private void refreshUi() {
        boolean preview = captureState == STATE_PREVIEW;
        tipsText.setText(preview ? R.string.sign_in_tack_picture_tips : R.string.tack_picture_ok);
        // The blink hint is shown only while previewing and after liveness has returned data.
        if (preview && liveBean != null) {
            blinkTipText.setVisibility(View.VISIBLE);
            long curTime = System.currentTimeMillis();
            // Throttles text changes: with the last update at 1000 ms, a callback at 1300 ms keeps
            // the old text and one at 1600 ms replaces it.
            if (curTime -lastTipUpdateTime > 500) {
                blinkTipText.setText(LivenessHintMessages.getHintMessage(activity, liveBean));
                lastTipUpdateTime = curTime;
            }
        } else {
            blinkTipText.setVisibility(View.INVISIBLE);
        }
        previewImage.setVisibility(preview ? View.GONE : View.VISIBLE);
        takePictureLayout.setVisibility(preview ? View.VISIBLE : View.GONE);
        previewLayout.setVisibility(preview ? View.GONE : View.VISIBLE);
    }

    /**
     * 预览照片被创建
     */
    private void onFrameCaptured(byte[] data, int width, int height, int rotation) {
        // Frames arriving after the preview has stopped are ignored; stopPreview runs first so no
        // further frames reach this method.
        if (previewRunning) {
            stopPreview();
            SystemUtils.playShutterSound(activity);
            // Converts the raw frame with its rotation; the same bitmap fills both the saved view
            // used for the file and the visible still image.
            Bitmap bitmap = ImageConverter.yuvToBitmap(data, rotation, width, height);
            if (bitmap != null) {
                setCaptureState(STATE_CAPTURED);
                savedImage.setImageBitmap(bitmap);
                previewImage.setImageBitmap(bitmap);
            } else {
                showToast("yuv转换失败");
            }
        }
    }

    /**
     * 预览完 点击拍摄后 捕捉帧
     */
    private void captureOnce() {
        // Installs a one-shot listener in place of frameCallback, so liveness frames stop and the
        // next frame is taken as the picture regardless of the liveness state.
        if (MeetingState.getInstance().isConnected()) {
            meetActivity.getVideoFragment().setCameraListener(new CameraController.EncodedFrameListener() {
                @Override
                public void onEncodedFrame(byte[] data, int width, int height, int stride, int rotation, int flags, boolean keyFrame) {
                    // The listener removes itself first so only one frame is handled.
                    meetActivity.getVideoFragment().setCameraListener((CameraController.EncodedFrameListener) null);
                    SystemUtils.playShutterSound(activity);
                    Bitmap bitmap = ImageConverter.yuvToBitmap(data, rotation, width, height);
                    // The preview is stopped only when conversion succeeds; if conversion fails,
                    // only a toast is shown and the preview view stays in place.
                    if (bitmap != null) {
                        stopPreview();
                        setCaptureState(STATE_CAPTURED);
                        savedImage.setImageBitmap(bitmap);
                        previewImage.setImageBitmap(bitmap);
                    } else {
                        showToast("yuv转换失败");
                    }
                }
            });
        } else if (deviceCamera != null) {
            deviceCamera.setFrameListener(new CameraController.EncodedFrameListener() {
                @Override
                public void onEncodedFrame(byte[] data, int width, int height, int stride, int rotation, int flags, boolean keyFrame) {
                    deviceCamera.setFrameListener((CameraController.EncodedFrameListener) null);
                    SystemUtils.playShutterSound(activity);
                    Bitmap bitmap = ImageConverter.yuvToBitmap(data, rotation, width, height);
                    if (bitmap != null) {
                        stopPreview();
                        setCaptureState(STATE_CAPTURED);
                        savedImage.setImageBitmap(bitmap);
                        previewImage.setImageBitmap(bitmap);
                    } else {
                        showToast("yuv转换失败");
                    }
                }
            });
        }
    }

    /**
     * 调用活体 返回结果
     */
    private ResultCallback<CaptureDataBean> faceCallback = new ResultCallback<CaptureDataBean>() {
        @Override
        public void onResult(boolean success, int error, CaptureDataBean bean) {
            LogUtils.logPrefixIcd("faceCallback, code:" + error);
            // Once capture has been triggered, late liveness results are dropped so they cannot
            // reset liveBean or frameSkipCount.
            if (frameSkipCount > 0) {
                return;
            }
            if (success && bean.getLiveInfo() != null) {
                DebugLog.debug("devlog------------");
                LiveBean live = bean.getLiveInfo();
                liveBean = live;
                // State 2 starts the frame-skip countdown in frameCallback, which leads to the
                // automatic capture.
                if (bean.getLiveInfo().getSessionState() == 2) {
                    frameSkipCount = 1;
                }
            }
            refreshUi();
        }
    };

    /**
     * 保存并返回签到照片
     */
    private void saveAndReturn() {
        // Renders the whole saved-picture view through its drawing cache, so the file holds what
        // is shown in that view, not just the raw bitmap.
        savedPictureView.setDrawingCacheEnabled(true);
        savedPictureView.buildDrawingCache();
        Bitmap bitmap = savedPictureView.getDrawingCache();
        String localFile = CacheManager.getInstance(getAppContext()).getFilePathByKey("sign_in_picture.jpg") ;
        // Writes a JPEG at quality 80 to a fixed cache path, so each sign-in replaces the previous
        // file.
        boolean result = FileUtil2.saveBitmap(bitmap, localFile, 80);
        // The cache is released only after the save, because the bitmap belongs to it.
        savedPictureView.destroyDrawingCache();
        savedPictureView.setDrawingCacheEnabled(false);
        if (result) {
            Bundle bundle = new Bundle();
            // The file path travels under the key "String", along with the identifiers read in
            // onActivityCreated.
            bundle.putString("String", localFile);
            bundle.putString("cid", cid);
            bundle.putString("userId", userId);
            bundle.putString("logConfId", logConfId);
            if (MeetingState.getInstance().isConnected()) {
                meetActivity.showDialogFragment(bundle);
            } else {
                activity.showDialogFragment(ShareDialogFragment.class, bundle);
            }
        } else {
            showToast("保存失败");
        }
    }

    /**
     * 重新拍摄照片
     */
    private void retake() {
        startPreview();
    }

    private class PreviewSurfaceListener extends VideoViewHelper.BaseSurfaceListener {

        private int lastFrameWidth, lastFrameHeight, lastViewWidth, lastViewHeight;

        public PreviewSurfaceListener(VideoTileHolder holder) {
            super(holder, true);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureAvailable");
            // Local capture begins only once the TextureView has a surface to draw into.
            deviceCamera.startCapture(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureDestroyed");
            // Returning false means TextureView does not release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            int viewWidth = holder.getRootView().getWidth();
            int viewHeight = holder.getRootView().getHeight();
            // 旋转90或270度时交换宽高
            int displayOrientation = deviceCamera.getDisplayOrientation();
            int frameWidth, frameHeight;
            // At 90 or 270 degrees the frame is shown sideways, so a 640x480 capture is treated as
            // 480x640 for sizing.
            if (displayOrientation == 90 || displayOrientation == 270) {
                frameWidth = deviceCamera.getCaptureHeight();
                frameHeight = deviceCamera.getCaptureWidth();
            } else {
                frameWidth = deviceCamera.getCaptureWidth();
                frameHeight = deviceCamera.getCaptureHeight();
            }
            boolean selected = holder.isSelected();
            // applySize runs only when the holder is marked selected or a frame or view dimension
            // has changed, not on every texture update.
            if (selected || frameWidth != lastFrameWidth || lastFrameHeight != frameHeight
                    || viewWidth != lastViewWidth || viewHeight != lastViewHeight) {
                applySize(frameWidth, frameHeight);
                // Clears the selected mark so the next update re-applies the size only if a
                // dimension changes.
                holder.setSelected(false);
                lastViewWidth = viewWidth;
                lastViewHeight = viewHeight;
                lastFrameWidth = frameWidth;
                lastFrameHeight = frameHeight;
            }
        }
    }

    private CameraController.EncodedFrameListener frameCallback = new CameraController.EncodedFrameListener() {
        @Override
        public void onEncodedFrame(byte[] data, int width, int height, int stride, int rotation, int flags, boolean keyFrame) {
            // after the liveness check passes, skip a few frames before taking the picture
            if (frameSkipCount > 0) {
                // After liveness passes (count 1), the count goes 1→2→3→4 over three frames, and
                // the frame that arrives at 4 is captured.
                if (frameSkipCount < 4) {
                    frameSkipCount++;
                } else {
                    // captured
                    onFrameCaptured(data, width, height, rotation);
                }
            } else {
                DebugLog.debug("devlog------------");
                // Each frame goes to liveness with faceCallback, which may set frameSkipCount and
                // start the countdown.
                LivenessController.getInstance().sendFrame(data, width, height, stride, rotation,
                        flags, keyFrame, faceCallback);
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // btnTest captures immediately, btnUsed saves and moves on, and btnReTackPicture
            // starts a new preview.
            switch (v.getId()) {
                case R.id.btnTest:
                    captureOnce();
                    break;
                case R.id.btnUsed:
                    saveAndReturn();
                    break;
                case R.id.btnReTackPicture:
                    retake();
                    break;
            }
        }
    };



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes any open timeout dialog along with this fragment.
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
    }

    private class TimeoutTask implements Runnable {
        /**
         * handler.removeCallbacks is not used, so a cancelled task still runs after its delay but
         * does nothing.
         */
        private boolean cancelled = false;

        private void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                // Cleared before stopPreview so stopPreview does not cancel the task that is
                // already running.
                timeoutTask = null;
                stopPreview();
                showTimeoutDialog();
            }
        }
    }

    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {
            // Codes 0, 2, 23 and 1019 close this fragment, and 1018 restarts the preview; any
            // other code is ignored.
            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                case 1018:
                    startPreview();
                    break;
                case 1019:
                    dismiss();
                    break;
            }
        }
    };
}
