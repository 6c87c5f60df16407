package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.row;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensabex.ConferenceLicense;
import com.rensabex.UserInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong.dialog.MeetSettingDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.AttenderFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.MoreDialog;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chair's tools on the meeting screen: the attendees and their floor, mute all, kick, the room's settings, recording, ending the meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingChairTest {
    private MeetingScreen ann;
    private UserInfo bob;

    @Before
    public void setUp() {
        MeetingScreen.open();
        bob = MeetingServer.join(MeetingScreen.ROOM, "bob");
        bob.HasVideo = 1;
        ann = MeetingScreen.join("ann").asChair();
    }

    @After
    public void leave() {
        ann.leave();
    }

    private ListView attendees() {
        ann.click(R.id.tvAttender);
        return ann.shown(AttenderFragment.class).getView().findViewById(R.id.mListView);
    }

    /** "More" gives the chair up and takes it back with the chair's password (a wrong one is refused); the chair's panel follows. */
    @Test
    public void moreTakesTheChairWithItsPassword() {
        ann.click(R.id.tvMore);
        View more = ann.shown(MoreDialog.class).getView();
        more.findViewById(R.id.tvAdmin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idleUntil(() -> !MeetingState.getInstance().isLeaderGranted());
        assertEquals(View.GONE, more.findViewById(R.id.llAdminShow).getVisibility());
        assertTrue(more.findViewById(R.id.tvAdmin).isShown());

        int toasts = ShadowToast.shownToastCount();
        more.findViewById(R.id.tvAdmin).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPassword)).setText("nope");
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_left).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(ann.activity.getString(R.string.chairman_giveup_tips2), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ann.user("ann").UserType);

        more.findViewById(R.id.tvAdmin).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPassword)).setText(MeetingScreen.CHAIR_PASSWORD);
        assertEquals("OK", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bn_left)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_left).performClick();
        idleUntil(() -> MeetingState.getInstance().isLeaderGranted());
        assertEquals(View.VISIBLE, more.findViewById(R.id.llAdminShow).getVisibility());
        assertEquals(ann.activity.getString(R.string.chairman_get_tips2), ShadowToast.getTextOfLatestToast());
    }

    /** The chair lets bob speak and present from his row; broadcasting his video sits behind the licence. */
    @Test
    public void attendeeRowGrantsTheFloor() {
        ListView list = attendees();
        row(list, "bob").findViewById(R.id.markFirstIv).performClick();
        idleUntil(() -> bob.UserSpeek == 2);
        row(list, "bob").findViewById(R.id.markIv).performClick();
        idleUntil(() -> bob.LeadingStatus == 2);
        // the engine's licence grants no broadcast video: refused before anything is sent
        row(list, "bob").findViewById(R.id.markSecondIv).performClick();
        MeetingScreen.idle();
        assertEquals(ann.activity.getString(R.string.broadcast_max_tips2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, bob.VideoBroadcast);
        // the test's own licence allows four
        ConferenceLicense license = new ConferenceLicense();
        license.mMaxBroadcastVideos = 4;
        MeetingState.getInstance().setLicense(license);
        row(list, "bob").findViewById(R.id.markSecondIv).performClick();
        idleUntil(() -> bob.VideoBroadcast == 1);
        idleUntil(() -> MeetingState.getInstance().getVideoUserById(bob.UserID) != null);
    }

    /** Mute all takes the floor from everyone who speaks. */
    @Test
    public void muteAllSilencesTheSpeakers() {
        MeetingServer.floor(ann.room, bob, 8, 2);
        attendees();
        ann.shown(AttenderFragment.class).getView().findViewById(R.id.tvAllMute).performClick();
        idleUntil(() -> bob.UserSpeek == 0);
        assertEquals(ann.activity.getString(R.string.whole_scene_has_been_silent), ShadowToast.getTextOfLatestToast());
    }

    /** The row's swipe menu removes bob after the chair confirms; the list follows. */
    @Test
    public void kickedUserLeavesTheList() {
        ListView list = attendees();
        MeetingScreen.withText(row(list, "bob"), ann.activity.getString(R.string.exit_user)).performClick();
        MeetingScreen.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idleUntil(() -> ann.user("bob") == null);
        MeetingScreen.idle();
        for (View row : rows(list)) assertFalse(MeetingScreen.texts(row).contains("bob"));
    }

    /** The settings dialog switches the room's lock and rights on the server, and shows what the server says. */
    @Test
    public void settingsChangeTheRoom() {
        ann.click(R.id.tvMore);
        ann.shown(MoreDialog.class).getView().findViewById(R.id.llMeetSet).performClick();
        View settings = ann.shown(MeetSettingDialog.class).getView();
        settings.findViewById(R.id.rbLockMeetRoom).performClick();
        settings.findViewById(R.id.rbPublicChat).performClick();
        settings.findViewById(R.id.rbPrivateChat).performClick();
        settings.findViewById(R.id.rbMeetRecord).performClick();
        settings.findViewById(R.id.rbInterpose).performClick();
        idleUntil(() -> ann.room.locked && !ann.room.publicChat && !ann.room.privateChat && ann.room.recordRight && ann.room.episodeRight == 1);
        idleUntil(() -> settings.findViewById(R.id.rbInterpose).isSelected());
        assertTrue(settings.findViewById(R.id.rbLockMeetRoom).isSelected());
        assertFalse(settings.findViewById(R.id.rbPublicChat).isSelected());
        assertFalse(settings.findViewById(R.id.rbPrivateChat).isSelected());
        assertTrue(settings.findViewById(R.id.rbMeetRecord).isSelected());
    }

    /** Server recording sits behind the licence: "More" offers it only once the test's own licence grants it. */
    @Test
    public void serverRecordingStartsBehindTheLicence() {
        ann.click(R.id.tvMore);
        MoreDialog more = ann.shown(MoreDialog.class);
        assertEquals(View.GONE, more.getView().findViewById(R.id.llMeetRecord).getVisibility());
        more.dismiss();
        ann.activity.removeShownDialog(MoreDialog.class);
        ConferenceLicense license = new ConferenceLicense(); // the test's own licence, with server recording
        license.mServerRecord = true;
        MeetingState.getInstance().setLicense(license);
        ann.click(R.id.tvMore);
        View view = ann.shown(MoreDialog.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.llMeetRecord).getVisibility());
        view.findViewById(R.id.ivMeetRecord).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idleUntil(() -> ann.room.recording);
        idleUntil(() -> MeetingState.getInstance().isOnlineRecording());
        assertEquals(ann.activity.getString(R.string.record_start), ShadowToast.getTextOfLatestToast());
    }

    /** Ending the meeting sends everyone out and leaves the screen. */
    @Test
    public void dismissEndsTheMeeting() {
        ann.click(R.id.tvMore);
        ann.shown(MoreDialog.class).getView().findViewById(R.id.llMeetDiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idleUntil(ann.activity::isFinishing);
        assertTrue(ann.room.users.isEmpty());
        assertEquals(ann.activity.getString(R.string.dismiss_tip), ShadowToast.getTextOfLatestToast());
    }
}
