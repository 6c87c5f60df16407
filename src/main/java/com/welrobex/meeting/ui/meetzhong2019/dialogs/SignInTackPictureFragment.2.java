package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MediaEngine;
import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.device.tile.CameraController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.image.ImageConverter;

/**
 * 签到 拍摄照片
 */
@Deprecated
public class SignInTackPictureFragment extends BaseDialogFragment implements ChatDialogMarker {

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_CAPTURED = 1;

    private boolean viewActive = false;
    private Handler handler = new Handler();

    private Meet2019Activity meetActivity;

    private int captureState;
    private TimeoutTask timeoutTask;
    private boolean cameraFlag;
    private boolean previewing;
    private boolean retryRequested = false;
    private int blinkStep;
    private int retryCount;
    private Dialog timeoutDialog;

    private View savedPictureView;
    private TextView tipsText, blinkText;
    private ImageView savedImage, previewImage;
    private FrameLayout videoContainer;
    private VideoTileHolder videoTile;
    private View tackPictureLayout, previewLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Meet2019Activity; any other activity throws ClassCastException here.
        meetActivity = (Meet2019Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(messageListener);
        viewActive = true;
        startPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(messageListener);
        stopPreview();
        viewActive = false;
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
        tipsText = findViewById(R.id.tvTackPictureTips);
        blinkText = findViewById(R.id.tvPleaseBlink);
        savedImage = findViewById(R.id.ivSaved);
        previewImage = findViewById(R.id.ivPreview);

        //拍照时 布局
        videoContainer = findViewById(R.id.flVideo);
        videoTile = createPreviewView();

        //按钮 布局
        tackPictureLayout = findViewById(R.id.llTackPicture);
        previewLayout = findViewById(R.id.llPreview);

        //初始化界面
        videoTile.getNameView().setVisibility(View.GONE);
        videoTile.getOverlayView().setVisibility(View.GONE);

        findViewById(R.id.btnTest).setOnClickListener(clickListener);
        findViewById(R.id.btnUsed).setOnClickListener(clickListener);
        findViewById(R.id.btnReTackPicture).setOnClickListener(clickListener);
    }

    /**
     * 视频容器
     */
    private VideoTileHolder createPreviewView() {
        VideoTileHolder tile = VideoViewHelper.createCameraClosedVideo(meetActivity);

        return tile;
    }

    /**
     * 开始预览
     */
    private void startPreview() {
        // Guarded so repeated calls from retry, retake or message 1018 never add the tile view
        // twice, which would throw because a view can have only one parent. After onDestroyView,
        // viewActive is false and calls do nothing.
        if (viewActive && !previewing) {
            // cameraFlag keeps the auto-focus setting seen at start, and stopPreview compares it
            // with the current setting.
            cameraFlag = CameraSettings.getInstance().isAutoFocus();
            if (!cameraFlag) {
                meetActivity.getCameraController().getCaptureHeight();
            }

            videoContainer.addView(videoTile.getRootView());

            setCaptureState(STATE_PREVIEW);

            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }

            timeoutTask = new TimeoutTask();
            // Each preview gets 20 seconds (20000 ms) to pass the liveness steps before the
            // timeout dialog appears.
            handler.postDelayed(timeoutTask, 20000L);
            blinkStep = -1;

            meetActivity.getCameraController().setFrameListener(frameListener);
            previewing = true;
        }
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        if (!cameraFlag && CameraSettings.getInstance().isAutoFocus()) {
            meetActivity.getCameraController().getCaptureHeight();
        }
        // Detaching the tile here is what lets startPreview add it again.
        videoContainer.removeAllViews();

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        meetActivity.getCameraController().setFrameListener(null);
        previewing = false;
    }

    private void showTimeoutDialog() {
        // Defaults to retry: dismissing through the dialog button restarts the preview. The back
        // key clears the flag, so that dismiss closes this fragment instead.
        retryRequested = true;
        timeoutDialog = new TipsDialog(activity, meetActivity.getString(R.string.sign_chack_timeout_tips), false,
                null, null, true, meetActivity.getString(R.string.retry), null);

        timeoutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    retryRequested = false;
                    timeoutDialog.dismiss();
                }
                // Returning false lets the dialog handle back as usual, which dismisses it.
                return false;
            }
        });

        timeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (retryRequested) {
                    startPreview();
                } else {
                    dismiss();
                }
            }
        });

        timeoutDialog.show();
    }

    private void setCaptureState(int state) {
        captureState = state;
        refreshUi();
    }

    private void refreshUi() {
        final boolean preview = captureState == STATE_PREVIEW;

        tipsText.setText(preview ? R.string.sign_in_tack_picture_tips : R.string.tack_picture_ok);

        if (preview) {
            blinkText.setVisibility(View.VISIBLE);
            // The blink prompt shows from step 1 on; steps -1 and 0 ask for a front face.
            blinkText.setText(blinkStep >= 1 ? R.string.please_blink : R.string.please_front_face);
        } else {
            // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift.
            blinkText.setVisibility(View.INVISIBLE);
        }

        previewImage.setVisibility(preview ? View.GONE : View.VISIBLE);
        tackPictureLayout.setVisibility(preview ? View.VISIBLE : View.GONE);
        previewLayout.setVisibility(preview ? View.GONE : View.VISIBLE);
    }

    /**
     * 预览照片被创建
     */
    private void onFrameCaptured(byte[] frame, int width, int height, int rotation) {
        // Only the first capture counts: stopPreview clears previewing and the frame listener, so
        // results arriving later are ignored.
        if (previewing) {
            stopPreview();
            SystemUtils.playShutterSound(activity);
            Bitmap bitmap = ImageConverter.yuvToBitmap(frame, rotation, width, height);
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
        // Replaces the liveness listener with a one-shot one. The first frame unregisters it, so
        // this path takes a photo without the blink checks.
        meetActivity.getCameraController().setFrameListener(new CameraController.EncodedFrameListener() {
            @Override
            public void onFrame(byte[] frame, int width, int height, int stride, int rotation, int format, boolean frontFace) {
                meetActivity.getCameraController().setFrameListener(null);
                SystemUtils.playShutterSound(activity);
                Bitmap bitmap = ImageConverter.yuvToBitmap(frame, rotation, width, height);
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

    /**
     * 保存并返回签到照片
     */
    private void saveAndReturn() {
        // The drawing cache renders the whole saved-picture view, not only the bitmap, and is
        // released right after saving.
        savedPictureView.setDrawingCacheEnabled(true);
        savedPictureView.buildDrawingCache();
        Bitmap bitmap = savedPictureView.getDrawingCache();
        CacheManager cacheManager = CacheManager.getInstance(getAppContext());
        // A fixed key, so each save overwrites the previous sign-in photo.
        String signPicturePath = cacheManager.getFilePathByKey("sign_in_picture.jpg");
        boolean saveResult = FileUtil2.saveBitmap(bitmap, signPicturePath, 80);
        savedPictureView.destroyDrawingCache();
        savedPictureView.setDrawingCacheEnabled(false);
        if (saveResult) {
            Bundle args = new Bundle();
            // The saved file path is passed under the key "String".
            args.putString("String", signPicturePath);
            meetActivity.showDefaultFragment(args);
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

    private CameraController.EncodedFrameListener frameListener = new CameraController.EncodedFrameListener() {
        @Override
        public void onFrame(byte[] frame, int width, int height, int stride, int rotation, int format, boolean frontFace) {
            MediaEngine.getInstance().encodeFrame(frame, width, height, stride, rotation, format, frontFace, resultCallback);
        }
    };

    /**
     * 调用活体 返回结果
     */
    private ResultCallback<CaptureDataBean> resultCallback = new ResultCallback<CaptureDataBean>() {

        @Override
        public void onResult(boolean success, int status, CaptureDataBean data) {
            // Liveness state machine over blinkStep: -1 waits for a front face, 0 holds it, 1 asks
            // for a blink, 2 and 3 confirm after the blink. Status 0 or -1 resets to -1, and
            // statuses not listed leave the step unchanged.
            switch (status) {
                // A status-1 result at step 0 drops back to -1. At step 3 it falls back to 2, so
                // the five-result run toward capture starts over.
                case 1: {
                    if (blinkStep == 0) {
                        blinkStep = -1;
                    } else if (blinkStep == 1) {
                        blinkStep = 2;
                    } else if (blinkStep == 3) {
                        blinkStep = 2;
                    }
                    break;
                }
                case 2: {
                    // Starting at -1, five status-2 results in a row reach step 1. The first sets
                    // step 0 and clears retryCount, three more raise it to 3, and the fifth
                    // advances. Steps 2 and 3 reach the capture the same way.
                    if (blinkStep == -1) {
                        blinkStep = 0;
                        retryCount = 0;
                    } else if (blinkStep == 0) {
                        if (retryCount >= 3) {
                            blinkStep = 1;
                        } else {
                            retryCount += 1;
                        }
                    } else if (blinkStep == 2) {
                        blinkStep = 3;
                        retryCount = 0;
                    } else if (blinkStep == 3) {
                        if (retryCount >= 3) {
                            // The bean's getData, getIndex, getFrameSize and getVolume values go
                            // in as frame, width, height and rotation. Returning skips refreshUi,
                            // because onFrameCaptured has already set the captured state.
                            onFrameCaptured(data.getData(), data.getIndex(), data.getFrameSize(), data.getVolume());
                            return;
                        } else {
                            retryCount += 1;
                        }
                    }
                    break;
                }
                case -1:
                case 0: {
                    blinkStep = -1;
                    break;
                }
            }
            refreshUi();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnTest: {
                    captureOnce();
                    break;
                }
                case R.id.btnUsed: {
                    saveAndReturn();
                    break;
                }
                case R.id.btnReTackPicture: {
                    retake();
                    break;
                }
            }
        }
    };

    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(boolean success, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {
            // Codes 0, 2, 23 and 1019 close this dialog. Code 1018 restarts the preview, and
            // startPreview ignores it while already previewing.
            switch (what) {
                case 0:
                case 2:
                case 23: {
                    dismiss();
                    break;
                }
                case 1018: {
                    startPreview();
                    break;
                }
                case 1019: {
                    dismiss();
                    break;
                }
            }
        }
    };

    /**
     * The posted runnable is never removed from the handler. Cancel only marks it, so a stale task
     * still runs after its delay but does nothing.
     */
    private class TimeoutTask implements Runnable {

        private boolean cancelled = false;

        private void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                // Cleared first so the stopPreview below has no task to cancel, and the next
                // startPreview creates a fresh one.
                timeoutTask = null;
                stopPreview();
                showTimeoutDialog();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also closes a pending timeout dialog so it does not stay on screen after this one
        // closes.
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
    }
}
