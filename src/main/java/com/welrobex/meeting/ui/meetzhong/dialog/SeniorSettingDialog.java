/*
 * An advanced video settings screen with three quality radio buttons, a hardware-encode toggle and
 * a TCP toggle. The quality and hard-encode handlers write to a manager or state singleton and
 * then call refreshChecked, which redraws all controls from stored state. The TCP handler writes
 * only the UDP setting and is redrawn when a later message triggers refreshChecked. refreshChecked
 * also runs at registration, on conference message 27 and on MediaManager2 message 5. Conference
 * messages 0, 2 and 23 close the dialog; listeners live from onActivityCreated to onDestroyView.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DataChannelManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;

public class SeniorSettingDialog extends BaseDialogFragment {

    private RadioGroup videoEffectGroup;
    private SeekBar qualitySeekBar;
    private TextView qualityLabel;
    private SeekBar bitrateSeekBar;
    private TextView bitrateLabel;
    private SeekBar fpsSeekBar;
    private TextView fpsLabel;
    private View hardEncodeButton;
    private View extraView;
    private View tcpButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterListeners();
    }

    @Override
    protected int getLayoutId() {
        // Hosts implementing AccusationCallback get the 2019 layout, and in initView the
        // main-colour status bar.
        return (getContext() instanceof AccusationCallback) ? R.layout.dialog_fragment_senior_setting_2019 : R.layout.dialog_fragment_senior_setting;
    }

    @Override
    protected void initView() {
        if (activity instanceof AccusationCallback) {
            setStatusBarMainColor();
        } else {
            initStatusBar();
        }

        setTitle(R.string.conf_manager_high);

        hardEncodeButton = findViewById(R.id.btnHardEncode);
        hardEncodeButton.setOnClickListener(clickListener);

        tcpButton = findViewById(R.id.tcpBtn);
        tcpButton.setOnClickListener(clickListener);

        videoEffectGroup = (RadioGroup) findViewById(R.id.videoEffectRg);
        // Each radio button gets a click listener instead of the group getting a change listener,
        // so setChecked calls in refreshChecked do not send a new bitrate.
        findViewById(R.id.lowRb).setOnClickListener(clickListener);
        findViewById(R.id.middleRb).setOnClickListener(clickListener);
        findViewById(R.id.highRb).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnHardEncode:
                    // Flips the stored flag, then redraws the controls from state.
                    SelectionState.getInstance().setHardEncode(!SelectionState.getInstance().getHardEncode());
                    refreshChecked();
                    break;
                case R.id.lowRb:
                    // The values 1, 3 and 6 fall in the bands refreshChecked maps to low, middle
                    // and high (2 or less, 3 to 4, 5 or more).
                    setVideoEffect(1);
                    break;
                case R.id.middleRb:
                    setVideoEffect(3);
                    break;
                case R.id.highRb:
                    setVideoEffect(6);
                    break;
                case R.id.tcpBtn:
                    // The current UDP flag is passed as the disabled value. The data channel's
                    // UDP is set too only while capturing.
                    boolean disableUdp = TextureState.getInstance().getUdpEnabled();
                    MediaManager2.getInstance().setUdpDisabled(disableUdp);
                    if (CameraState.getInstance().getCapturing())
                        DataChannelManager.getInstance().setUdpDisabled(disableUdp);
                    break;
            }
        }
    };

    private void setVideoEffect(int quality) {
        ConferenceController.getInstance().setBitRate(quality);
        // The radio buttons follow CameraSettings' stored level, not the value just passed;
        // message 27 redraws them again later.
        refreshChecked();
    }

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean isFirstHandle, Message message, int messageId, int wParam, int lParam, int param1, int param2) {
            switch (messageId) {
                // Message 27 redraws the controls, while 0, 2 and 23 close the dialog.
                case 27:
                    refreshChecked();
                    break;
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
            }
        }
    };

    private MessageListener settingListener = new MessageListener() {
        @Override
        public void onMessage(boolean isFirstHandle, Message message, int messageId, int wParam, int lParam, int param1, int param2) {
            switch (messageId) {
                // Message 5 from MediaManager2 redraws the controls, which covers the TCP toggle
                // after its click.
                case 5:
                    refreshChecked();
                    break;
            }
        }
    };

    private void registerListeners() {
        // The controls are drawn once from current state before any message can arrive.
        refreshChecked();
        ConferenceController.getInstance().addListener(meetingListener);
        MediaManager2.getInstance().addListener(settingListener);
    }

    private void unregisterListeners() {
        ConferenceController.getInstance().removeListener(meetingListener);
        MediaManager2.getInstance().removeListener(settingListener);
    }

    private void refreshChecked() {
        int quality = CameraSettings.getInstance().getQualityLevel();
        // For example, level 4 checks the middle button and level 5 or more checks the high one.
        // This relies on the group's first three children being RadioButtons in low, middle, high
        // order.
        if (quality <= 2) {
            ((RadioButton) videoEffectGroup.getChildAt(0)).setChecked(true);
        } else if (quality >= 5) {
            ((RadioButton) videoEffectGroup.getChildAt(2)).setChecked(true);
        } else {
            ((RadioButton) videoEffectGroup.getChildAt(1)).setChecked(true);
        }
        // The tcp button shows selected when udpEnabled is false.
        tcpButton.setSelected(!TextureState.getInstance().getUdpEnabled());
        hardEncodeButton.setSelected(SelectionState.getInstance().getHardEncode());
    }

    private abstract class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

}
