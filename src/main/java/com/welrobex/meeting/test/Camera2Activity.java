/*
 * Shows a Camera2 preview fragment in a container sized to a 3:4 portrait ratio of the screen
 * width, and forwards capture start and stop to that fragment. initPreview sizes the container,
 * then reuses a fragment the FragmentManager restored or creates a new one, and attaches the
 * activity's photo listener to it. onCreate adds the fragment only on a fresh start, posting the
 * transaction to the handler so it runs after onCreate returns. Capture results come back through
 * the listener, which only logs them.
 */
package com.welrobex.meeting.test;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Activity extends BaseActivity {

    private FrameLayout previewContainer;

    private MyCamera2BasicFragment cameraFragment;

    private Handler handler = new Handler();

    /**
     * replace swaps out whatever fragment currently fills fl_camera2 for cameraFragment.
     */
    private Runnable showFragmentTask = new Runnable() {
        @Override
        public void run() {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_camera2, cameraFragment)
                    .commit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);

        initPreview();

        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would place a second copy in the container.
        if (savedInstanceState == null) {
            handler.post(showFragmentTask);
        }
    }

    private void initPreview() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_camera2);
        int width = DensityUtil.getInstance(getApplicationContext()).getScreenWidth();
        // Height is four thirds of width, e.g. width 1080 gives 1080 * 640 / 480 = 1440;
        // multiplying first keeps integer precision.
        int height = width * 640 / 480;

        ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        previewContainer.setLayoutParams(params);

        Object restored = getFragmentManager().findFragmentById(R.id.fl_camera2);
        cameraFragment = restored instanceof MyCamera2BasicFragment
                ? (MyCamera2BasicFragment) restored : MyCamera2BasicFragment.newInstance();
        // Set on the new or restored fragment, so every capture callback reaches this activity.
        cameraFragment.setPhotoListener(fragmentListener);
    }

    /**
     * Relies on initPreview having set cameraFragment during onCreate.
     */
    public void startCapture() {
        cameraFragment.takePicture();
    }

    /**
     * Forwards to the fragment to release the focus lock after a capture.
     */
    public void stopCapture() {
        cameraFragment.unlockFocus();
    }

    private MyCamera2BasicFragment.PhotoListener fragmentListener = new MyCamera2BasicFragment.PhotoListener() {
        @Override
        public void onCaptureComplete() {
            LogUtils.info("onCaptureCompleted");
        }

        @Override
        public void onPictureData(byte[] data) {
            // Logs only that data arrived; the bytes are not kept or written anywhere.
            LogUtils.info("onImageAvailable:data:" + data);

        }
    };
}
