/*
 * Shows a local camera preview with buttons to turn the camera on or off, switch between front and
 * rear cameras, and close the dialog. initView puts the preview tile into the flVideo container,
 * wires all three buttons to one click listener, and calls refreshCameraState to match
 * SelectionState's camera flag. From onActivityCreated until onDestroyView a listener on
 * ConferenceController re-runs that refresh on event type 1011 and closes the dialog on types 0, 2
 * and 23.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;

public class LocalVideoDialog extends BaseDialogFragment {

    /**
     * Set in onAttach by casting the host context, so a host that is not a Meet2019Activity fails
     * there with a ClassCastException.
     */
    private Meet2019Activity meetActivity;

    private TextView cameraToggleText;
    private FrameLayout videoContainer;
    private VideoTileHolder cameraTile;
    /**
     * Time in milliseconds of the last switch tap, whether or not it switched. Starting at 0 means
     * the first tap always passes the 1000 ms check.
     */
    private long lastSwitchTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        meetActivity = (Meet2019Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View cv = super.onCreateView(inflater, container, savedInstanceState);
        return cv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeListener in onDestroyView, so events stop reaching refreshCameraState
        // once the views are gone.
        ConferenceController.getInstance().addListener(eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(eventListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_preview_local_video;
    }

    @Override
    protected void initView() {

        videoContainer = (FrameLayout) findViewById(R.id.flVideo);
        // The tile is built from meetActivity, so onAttach must already have run.
        cameraTile = createCameraTile();
        videoContainer.addView(cameraTile.getRootView());
        cameraToggleText = (TextView) findViewById(R.id.tvCameraOnOff);
        cameraToggleText.setOnClickListener(clickListener);
        findViewById(R.id.tvCameraSwitch).setOnClickListener(clickListener);
        findViewById(R.id.tvExit).setOnClickListener(clickListener);
        // Runs once so the first display matches the current camera state before any 1011 event
        // arrives.
        refreshCameraState();
    }

    /**
     * Create the local camera preview shown in {@link R.id#flVideo}.
     *
     * @return VideoTileHolder
     */
    private VideoTileHolder createCameraTile() {
        return VideoViewHelper.createCameraClosedVideo(meetActivity);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {//摄像头开关、前后置切换、退出

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCameraOnOff:
                    // This sends the negation of the current camera state. Text and overlay update
                    // on event 1011, not here.
                    ParticipantManager.getInstance().setVideoEnabled(!SelectionState.getInstance().getCameraOn());
                    break;
                case R.id.tvCameraSwitch:
                    // lastSwitchTime is updated on every tap, including ignored ones. After a
                    // switch at 10000, taps at 10600 and 11200 are both ignored, because each is
                    // only 600 ms after the previous tap; a pause of at least 1000 ms is needed to
                    // switch again.
                    if (System.currentTimeMillis() - lastSwitchTime >= 1000) {
                        meetActivity.getVideoFragment().switchCamera();  //切换前后置摄像头
                    }
                    lastSwitchTime = System.currentTimeMillis();

                    break;
                case R.id.tvExit:
                    dismiss();
                    break;
            }
        }
    };

    private MessageListener eventListener = new MessageListener() {

        @Override
        public void onMessage(boolean isUi, Message message, int type, int subType, int nParam1, int nParam2, int nParam3) {
            switch (type) {
                case 1011:
                    refreshCameraState();
                    break;
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * When the camera is off, the overlay covers the preview and the toggle is selected with the
     * "open" text. When it is on, the overlay is hidden and the toggle is unselected.
     */
    private void refreshCameraState() {
        if (SelectionState.getInstance().getCameraOn()) {   //说明摄像头是打开的
            cameraTile.getOverlayView().setVisibility(View.GONE);
            cameraToggleText.setSelected(false);
            cameraToggleText.setText(R.string.close_camera);
        } else {
            cameraTile.getOverlayView().setVisibility(View.VISIBLE);
            cameraToggleText.setSelected(true);
            cameraToggleText.setText(R.string.open_camera);
        }
    }
}
