package com.welrobex.meeting.ui.login.routelogin;

import static com.welrobex.meeting.Screens.findWebRoot;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.signIn;
import static com.welrobex.meeting.Screens.signedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Joining from a link of the app's scheme (RouteAction), as a user who is not signed in, against the engine's and the
 * web API's stand-ins: a meeting of a server with a web root, and a room of a server without one.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActionTest {

    @Before
    public void setUp() {
        signedOut();
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** A web meeting: its details from the web API, then the meeting screen of that server's generation. */
    @Test
    public void linkToAWebMeetingOpensIt() {
        String confId = scheduledMeeting();
        Intent meet = follow("server=127.0.0.1&confId=" + confId + "&nick=Ann&type=1");
        assertEquals(Meet2019Activity.class.getName(), meet.getComponent().getClassName());
        ConferenceInfo conference = meet.getParcelableExtra("Parcelable");
        assertEquals(Integer.parseInt(confId), conference.ConfID);
        assertEquals("Weekly", ((ConfInfoBean) meet.getParcelableExtra("confInfoBean")).getConfName());
    }

    /** A room of a server without a web root: the older meeting screen. */
    @Test
    public void linkToAServerWithoutWebRootOpensTheOlderMeeting() {
        Intent meet = follow("server=localhost&confId=" + MeetingServer.DEMO_ROOM + "&nick=Ann&type=1");
        assertEquals(MeetActivity.class.getName(), meet.getComponent().getClassName());
        ConferenceInfo conference = meet.getParcelableExtra("Parcelable");
        assertEquals(MeetingServer.DEMO_ROOM, conference.ConfID);
        assertEquals("localhost", conference.ServerIP);
    }

    /** The organiser (demo) schedules a meeting and signs out again: its id. */
    private static String scheduledMeeting() {
        findWebRoot();
        assertNotNull(signIn(WebApiServer.SEED_PASSWORD, true));
        final ConfInfoBean[] saved = new ConfInfoBean[1];
        MeetingApi.getInstance().saveMeeting(null, "Weekly", "", "", false, "", null, null, null, "0", "1", 0, "0",
                bean -> saved[0] = bean);
        idleUntil(() -> saved[0] != null);
        SessionManager.getInstance().clearSession();
        PrefsStore.getInstance().putString("Address1", "");
        return saved[0].getConfId();
    }

    /** Opens the link as the system would, and waits for the screen it starts. */
    private static Intent follow(String query) {
        Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.scheme) + "://join?" + query);
        RouteAction route = Robolectric.buildActivity(RouteAction.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        idleUntil(route::isFinishing);
        Intent next = shadowOf(route).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
