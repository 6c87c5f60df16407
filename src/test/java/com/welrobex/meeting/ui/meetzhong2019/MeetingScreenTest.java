package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.AttenderFragment;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Joining a meeting on the meeting screen, its attendees, leaving it, and the server's active test. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {
    private MeetingScreen ann;

    @After
    public void leave() {
        if (ann != null) ann.leave();
    }

    /** Joined, the screen lists who is in the meeting, and follows who comes in later. */
    @Test
    public void joinedScreenListsTheAttendees() {
        MeetingScreen.open();
        MeetingServer.join(MeetingScreen.ROOM, "bob");
        ann = MeetingScreen.join("ann");
        assertEquals("Weekly", ((TextView) ann.activity.findViewById(R.id.titleTv)).getText().toString());
        ann.click(R.id.tvAttender);
        AttenderFragment list = ann.shown(AttenderFragment.class);
        ListView rows = list.getView().findViewById(R.id.mListView);
        row(rows, "ann");
        row(rows, "bob");
        MeetingServer.join(MeetingScreen.ROOM, "cid");
        MeetingScreen.idle();
        row(rows, "cid");
        assertEquals(3, MeetingState.getInstance().getUsers().size());
    }

    /** Back, and yes to leaving: the user is out of the meeting and the screen closes. */
    @Test
    public void backLeavesTheMeeting() {
        ann = MeetingScreen.join("ann");
        ann.activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idleUntil(ann.activity::isFinishing);
        assertTrue(ann.room.users.isEmpty());
        assertFalse(MeetingState.getInstance().isConnected());
    }

    /** Sent out for 5 minutes (event 2), the user reads how long they can't come back. */
    @Test
    public void kickedUserIsToldHowLongTheyAreKeptOut() {
        ann = MeetingScreen.join("ann");
        MeetingScreen.serverSays(2, 5, 0, 0, 0);
        assertTrue(MeetingScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("You have been removed from the meeting and can't join it again for 300 seconds."));
    }

    /** The server's active test (event 38) asks the user to confirm; the answer goes back and the meeting goes on. */
    @Test
    public void activeTestIsConfirmed() {
        ann = MeetingScreen.join("ann");
        MeetingScreen.serverSays(38, 7200, 0, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(MeetingScreen.texts(dialog.getWindow().getDecorView()).contains(
                ann.activity.getString(R.string.conf_active_test_tips, "2" + ann.activity.getString(R.string.time_unit_hour2), 1)));
        dialog.findViewById(R.id.btn1).performClick();
        idleUntil(() -> ann.room.activeAnswers == 1);
        assertFalse(dialog.isShowing());
        assertFalse(ann.activity.isFinishing());
    }

    /** Left unanswered, the test leaves the meeting when the user says no. */
    @Test
    public void activeTestRefusedLeaves() {
        ann = MeetingScreen.join("ann");
        MeetingScreen.serverSays(38, 60, 0, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(ann.activity::isFinishing);
        assertEquals(0, ann.room.activeAnswers);
        assertTrue(ann.room.users.isEmpty());
    }
}
