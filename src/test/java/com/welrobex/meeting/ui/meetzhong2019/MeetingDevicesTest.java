package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.meetzhong.dialog.SeniorSettingDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.LocalVideoDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.MoreDialog;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.engine.ShadowAudioJni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * The devices on the meeting screen: microphone, speaker, camera (Robolectric's camera stands in for the device),
 * voice-only mode and the advanced video settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDevicesTest {
    private MeetingScreen ann;

    @After
    public void leave() {
        if (ann != null) ann.leave();
        ShadowCamera.clearCameraInfo(); // the shadow keeps its cameras for the next tests
    }

    private int micIcon() {
        return shadowOf(((TextView) ann.activity.findViewById(R.id.tvMic)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Joined, the device records; the mic switch stops and starts it; the engine's mic opens once the user has the floor. */
    @Test
    public void micSwitchStopsAndStartsRecording() {
        ann = MeetingScreen.join("ann");
        idleUntil(() -> ShadowAudioJni.recording);
        ann.click(R.id.tvMic);
        idleUntil(() -> !ShadowAudioJni.recording);
        assertEquals(ann.activity.getString(R.string.mic_is_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.meet_mic_mute, micIcon());
        ann.click(R.id.tvMic);
        idleUntil(() -> ShadowAudioJni.recording);
        assertEquals(ann.activity.getString(R.string.mic_is_opened), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAudioJni.micOn);
        MeetingServer.floor(ann.room, ann.user("ann"), 8, 2);
        idleUntil(() -> ShadowAudioJni.micOn);
        assertEquals(R.drawable.meet_mic_1, micIcon());
    }

    /** "More" switches the speaker off and on again at the device. */
    @Test
    public void speakerSwitch() {
        ann = MeetingScreen.join("ann");
        idleUntil(() -> ShadowAudioJni.speakerOn);
        ann.click(R.id.tvMore);
        View sound = ann.shown(MoreDialog.class).getView().findViewById(R.id.ivSound);
        sound.performClick();
        idleUntil(() -> !ShadowAudioJni.speakerOn);
        assertFalse(sound.isSelected());
        sound.performClick();
        idleUntil(() -> ShadowAudioJni.speakerOn);
        assertTrue(sound.isSelected());
    }

    /** Voice-only mode: without the floor the screen shows the speech view in place of the documents and videos. */
    @Test
    public void voiceOnlyModeShowsTheSpeechView() {
        ann = MeetingScreen.join("ann");
        View speech = ann.activity.findViewById(R.id.flSpeech);
        assertEquals(View.GONE, speech.getVisibility());
        ann.click(R.id.tvMore);
        View voice = ann.shown(MoreDialog.class).getView().findViewById(R.id.ivVoiceModel);
        voice.performClick();
        MeetingScreen.idle();
        assertTrue(voice.isSelected());
        assertEquals(View.VISIBLE, speech.getVisibility());
        voice.performClick();
        MeetingScreen.idle();
        assertFalse(voice.isSelected());
        assertEquals(View.GONE, speech.getVisibility());
    }

    /**
     * The camera menu: on and off, the switch between the front and back cameras, the local preview. The camera
     * opens once the display gives the local video its surface (handed in here, as the display would).
     */
    @Test
    public void cameraOnOffSwitchAndPreview() {
        InMeeting.cameras();
        ann = MeetingScreen.join("ann");
        TextureView local = MeetingScreen.find(ann.activity.findViewById(R.id.flVideo), TextureView.class);
        local.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(SelectionState.getInstance().getCameraOpened());
        ann.click(R.id.tvCamera);
        assertEquals(View.VISIBLE, ann.activity.findViewById(R.id.llCameraDialog).getVisibility());
        TextView onOff = ann.activity.findViewById(R.id.tvCameraOnOff);
        String before = onOff.getText().toString();
        ann.click(R.id.tvCameraOnOff);
        assertFalse(before.equals(onOff.getText().toString()));
        ann.click(R.id.tvCameraOnOff);
        assertEquals(before, onOff.getText().toString());
        ann.click(R.id.tvCameraSwitch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, ann.activity.getVideoFragment().getCameraId());
        ann.click(R.id.tvCameraPreview);
        assertNotNull(ann.shown(LocalVideoDialog.class));
    }

    /** A phone whose front camera is the first one (0): the switch goes to the back camera (1). */
    @Test
    public void cameraSwitchWhenTheFrontCameraComesFirst() {
        InMeeting.cameras(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK);
        ann = MeetingScreen.join("ann");
        TextureView local = MeetingScreen.find(ann.activity.findViewById(R.id.flVideo), TextureView.class);
        local.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ann.click(R.id.tvCamera);
        ann.click(R.id.tvCameraSwitch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** In the background the meeting lets the camera go; back in front it opens it again. */
    @Test
    public void backgroundReleasesTheCamera() {
        InMeeting.cameras();
        ann = MeetingScreen.join("ann");
        TextureView local = MeetingScreen.find(ann.activity.findViewById(R.id.flVideo), TextureView.class);
        local.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        Object capture = ReflectionHelpers.getField(ReflectionHelpers.getField(ann.activity.getVideoFragment(), "cameraManager"), "camera");
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        ann.pauseAndResume(() -> assertTrue(shadowOf(camera).isReleased()));
        assertFalse(shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).isReleased());
    }

    /** The advanced video settings set the video's quality level (the bit rate) at the engine and show it. */
    @Test
    public void advancedVideoSettingsSetTheBitRate() {
        ann = MeetingScreen.join("ann");
        ann.click(R.id.tvMore);
        ann.shown(MoreDialog.class).getView().findViewById(R.id.llSeniorSet).performClick();
        View settings = ann.shown(SeniorSettingDialog.class).getView();
        settings.findViewById(R.id.highRb).performClick();
        MeetingScreen.idle();
        assertEquals(6, CameraSettings.getInstance().getQualityLevel());
        assertTrue(((RadioButton) settings.findViewById(R.id.highRb)).isChecked());
        settings.findViewById(R.id.lowRb).performClick();
        MeetingScreen.idle();
        assertEquals(1, CameraSettings.getInstance().getQualityLevel());
        assertTrue(((RadioButton) settings.findViewById(R.id.lowRb)).isChecked());
    }
}
