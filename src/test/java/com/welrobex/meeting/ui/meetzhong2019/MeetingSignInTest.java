package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.fragment;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idle;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.rensabex.ConferenceInfo;
import com.rensabex.ConferenceLicense;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.SignInBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.MoreDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ShareDialogFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.SignInPreviewDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.SignInTackPictureFragment;
import com.welrobex.standin.StartApp;
import com.welrobex.standin.web.WebApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Signing in to one's own meeting, behind the licence's sign-in type (the test's own licence in MeetingState):
 * a face photo taken by hand (the liveness stand-in finds no live face) and a written signature, both kept by the
 * web API; then the record is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSignInTest {
    private ConferenceInfo conf;
    private Meet2019Activity activity;

    @Before
    public void setUp() {
        InMeeting.cameras();
        StartApp.host();
        InMeeting.open();
        InMeeting.signIn();
        conf = InMeeting.accountMeeting("Board", "1");
        ConfInfoBean[] bean = new ConfInfoBean[1];
        MeetingApi.getInstance().queryMeetingById(String.valueOf(conf.ConfID), b -> bean[0] = b);
        idleUntil(() -> bean[0] != null);
        // opened as ConfInfoActivity opens it: the conference and its web bean
        activity = InMeeting.join(Meet2019Activity.class, new Intent(RuntimeEnvironment.getApplication(), Meet2019Activity.class)
                .putExtra("Parcelable", conf).putExtra(Meet2019Activity.EXTRA_CONF_INFO_BEAN, bean[0]));
        // the display gives the local video its surface, and the camera opens
        MeetingScreen.find(activity.findViewById(R.id.flVideo), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        assertNotNull(camera());
    }

    @After
    public void tearDown() {
        InMeeting.leave(activity);
        ShadowCamera.clearCameraInfo(); // the shadow keeps its cameras for the next tests
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** Behind the licence: the test's own licence with this sign-in type, applied to MeetingState as the join applies it. */
    private static void licence(int signType) {
        ConferenceLicense licence = new ConferenceLicense();
        licence.signType = (byte) signType;
        MeetingState.getInstance().setLicense(licence);
        MeetingState.getInstance().setMediaType(licence.signType);
    }

    /** The camera that the meeting's video has open (the shadow keeps only its id). */
    private Camera camera() {
        Object capture = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getVideoFragment(), "cameraManager"), "camera");
        return ReflectionHelpers.getField(capture, "camera");
    }

    /** One preview frame from that camera, in its preview size. */
    private void frame() {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        idle();
    }

    private void openSignIn() {
        activity.findViewById(R.id.tvMore).performClick();
        fragment(activity, MoreDialog.class).getView().findViewById(R.id.llSignIn).performClick();
        idle();
    }

    private SignInBean record() {
        SignInBean[] bean = new SignInBean[1];
        boolean[] done = new boolean[1];
        MeetingApi.getInstance().querySignInRecord("", b -> {
            bean[0] = b;
            done[0] = true;
        });
        idleUntil(() -> done[0]);
        return bean[0];
    }

    @Test
    public void signingInWithAPhotoTakenByHandAndASignature() {
        licence(2);
        openSignIn();
        SignInTackPictureFragment photo = fragment(activity, SignInTackPictureFragment.class);
        frame(); // the liveness stand-in finds no live face in it
        assertEquals(View.VISIBLE, photo.getView().findViewById(R.id.llTackPicture).getVisibility());
        photo.getView().findViewById(R.id.btnTest).performClick();
        frame();
        assertEquals(View.VISIBLE, photo.getView().findViewById(R.id.llPreview).getVisibility());
        photo.getView().findViewById(R.id.btnUsed).performClick();

        ShareDialogFragment signature = fragment(activity, ShareDialogFragment.class);
        View pad = signature.getView().findViewById(R.id.spSignPad);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 50, 0));
        signature.getView().findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> MeetingState.getInstance().getSelfUser().bSign == 1);
        SignInBean signed = record();
        assertNotNull(signed.getFace());
        assertNotNull(signed.getSignTrue());

        // signed: the same entry now shows the record
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the success note closes itself, and the signature with it
        assertNull(fragment(activity, ShareDialogFragment.class));
        openSignIn();
        SignInPreviewDialog preview = fragment(activity, SignInPreviewDialog.class);
        idleUntil(() -> preview.getView().findViewById(R.id.flSign).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.flFace).getVisibility());
    }
}
