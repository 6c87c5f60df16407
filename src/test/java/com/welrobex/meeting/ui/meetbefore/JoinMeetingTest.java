package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.ui.meetbefore.MeetingSession.assertOpened;
import static com.welrobex.meeting.ui.meetbefore.MeetingSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.welrobex.meeting.ui.meetcontrol.MeetControlPasswordActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ways into a meeting from the home screens: a scheduled one, an instant one, by number, by link, by scan. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** A meeting of the home list opens its details, whose "meet" finds it on the meeting server and opens the meeting screen. */
    @Test
    public void scheduledMeetingIsJoinedFromItsDetails() {
        MeetingSession.signIn();
        String confId = MeetingScheduleTest.schedule("Board");
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        ListView list = home.findViewById(R.id.mListView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.llRoot).performClick();
        ConfInfoActivity info = Robolectric.buildActivity(ConfInfoActivity.class, assertOpened(home, ConfInfoActivity.class)).setup().get();
        idleUntil(() -> info.findViewById(R.id.ivThreeDot).getVisibility() == View.VISIBLE);

        info.findViewById(R.id.btnMeet).performClick();
        idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent meeting = assertOpened(info, Meet2019Activity.class);
        assertEquals(Integer.parseInt(confId), ((ConferenceInfo) meeting.getParcelableExtra("Parcelable")).ConfID);
    }

    /** "Instant meeting" picks the attendees (the user pre-selected), creates the meeting for them and opens it. */
    @Test
    public void instantMeetingWithContactsOpensIt() {
        MeetingSession.signIn();
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        home.findViewById(R.id.llImmedConf).performClick();
        Intent pick = assertOpened(home, ConfSelectUser2Activity.class);
        assertEquals(2, pick.getIntExtra("Mode", 0));
        ConfSelectUser2Activity select = Robolectric.buildActivity(ConfSelectUser2Activity.class, pick).setup().get();
        idleUntil(() -> true);
        select.findViewById(R.id.tvSubmit).performClick();
        assertTrue(select.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent meeting = assertOpened(home, ImmedMeetActivity.class);
        ConferenceInfo conf = meeting.getParcelableExtra("Parcelable");
        assertEquals("3", WebApiServer.meeting(String.valueOf(conf.ConfID)).get("isReservedConf"));
        assertEquals(1, meeting.getParcelableArrayListExtra("attendList").size());
    }

    /** Meeting control lists the user's meetings; one signs in to it as a control client and asks for the chair's password. */
    @Test
    public void controlListSignsInForControl() {
        MeetingSession.signIn();
        String confId = MeetingScheduleTest.schedule("Board");
        MeetControlListActivity control = Robolectric.buildActivity(MeetControlListActivity.class).setup().get();
        ListView list = control.findViewById(R.id.mListView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.llRoot).performClick();
        idleUntil(() -> shadowOf(control).peekNextStartedActivity() != null);
        Intent next = assertOpened(control, MeetControlPasswordActivity.class);
        assertEquals(Integer.parseInt(confId), ((ConferenceInfo) next.getParcelableExtra("Parcelable")).ConfID);
        assertEquals(1, MeetingServer.room(Integer.parseInt(confId)).users.size());
    }
}
