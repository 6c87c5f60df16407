package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
import org.robolectric.annotation.Config;

/** Joining a meeting on the meeting screen, its attendees, leaving it, and the server's active test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingScreenTest {
    private MeetingScreen ann;

    @After
    public void leave() {
        if (ann != null) ann.leave();
    }

    /** Joined, the screen lists who is in the meeting, and follows who comes in later. */
    @Test
    public void joinedScreenListsTheAttendees() {
        MeetingServer.openRoom(MeetingScreen.ROOM, "Weekly", "", MeetingScreen.CHAIR_PASSWORD, true);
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
}
