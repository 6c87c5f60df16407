package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idle;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.widget.ListView;

import com.rensabex.ConferenceLicense;
import com.rensabex.UserInfo;
import com.rensabex.doc.entity.DocItem;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen share in the meeting: watching a computer's shared screen (event 20) up to its tile, where the renderer
 * (RenderManager, MediaShareManager) takes over; sharing the phone's own screen up to the system's capture prompt,
 * after which MediaProjection (a device) gives the host nothing; the licence's switch that refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    private MeetingServer.Room room;
    private Meet2019Activity activity;

    @Before
    public void setUp() {
        room = InMeeting.open();
        activity = InMeeting.join(Meet2019Activity.class, "ann");
    }

    @After
    public void tearDown() {
        InMeeting.leave(activity);
    }

    @Test
    public void aSharedScreenIsShownAndListedUntilItStops() {
        UserInfo bob = MeetingServer.join(InMeeting.ROOM, "bob");
        MeetingServer.shareScreen(InMeeting.ROOM, bob, true);
        idleUntil(() -> DocumentState.getInstance().getBottomDoc() != null);
        DocItem screen = DocumentState.getInstance().getBottomDoc();
        assertEquals("bob-" + activity.getString(R.string.shared_screen), screen.getName());
        assertEquals(16, activity.getVideoFragment().getItems().get(0).getType());
        activity.findViewById(R.id.tvData).performClick();
        idle();
        ListView docs = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        assertEquals(screen, docs.getAdapter().getItem(0));

        MeetingServer.shareScreen(InMeeting.ROOM, bob, false);
        idleUntil(() -> DocumentState.getInstance().getBottomDoc() == null);
        assertEquals(0, docs.getAdapter().getCount());
    }

    @Test
    public void sharingTheOwnScreenAsksTheSystemToCaptureIt() {
        ConferenceController.getInstance().obtainLeading(new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
            }
        });
        idleUntil(MeetingState.getInstance()::isSelfLeading);
        ShadowSettings.setCanDrawOverlays(true);
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(capture.getComponent());

        activity.findViewById(R.id.tvData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llScreenShare).performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(capture.getComponent(), prompt.intent.getComponent());
        // the user allows it; the host's MediaProjection (a device) gives no projection, so nothing is sent
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertFalse(CameraState.getInstance().getPreviewing());
        assertEquals(0, room.screenShare);
    }

    @Test
    public void aLicenceThatDisablesMobileScreenShareRefusesIt() {
        // behind the licence: the test's own licence, applied to MeetingState as the join applies it
        ConferenceLicense licence = new ConferenceLicense();
        licence.bDisableMobileScreenShare = 1;
        MeetingState.getInstance().setLicense(licence);
        MeetingState.getInstance().setChatEnabled(licence.bDisableMobileScreenShare == 1);

        activity.findViewById(R.id.tvData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llScreenShare).performClick();
        assertEquals(activity.getString(R.string.no_permission_please_contact_administrator), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
