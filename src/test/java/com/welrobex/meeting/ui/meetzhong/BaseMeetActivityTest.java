package com.welrobex.meeting.ui.meetzhong;

import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error.ConferenceRequester;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The meeting screen joins its room on the engine's stand-in and leaves it as the server's notices say: removed
 * (event 2) or meeting ended (23); after a lost connection (0) it joins again; a refused join is shown, then left.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMeetActivityTest {
    private static final int ROOM = 4711;
    private MeetingServer.Room room;
    private Meet2019Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        room = MeetingServer.openRoom(ROOM, "Weekly", "", "", true);
    }

    /** Every test leaves its meeting, as the app does before the next one. */
    @After
    public void leave() {
        if (activity != null && !activity.isFinishing()) {
            activity.exit();
            idleUntil(activity::isFinishing);
        }
    }

    private void open(int mode) {
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = ROOM;
        conf.ConfName = "Weekly";
        conf.ServerIP = "localhost";
        conf.UserName = "ann";
        conf.Mode = (short) mode;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Meet2019Activity.class).putExtra("Parcelable", conf);
        activity = Robolectric.buildActivity(Meet2019Activity.class, intent).setup().get();
    }

    private void join() {
        open(MeetingServer.MODE_PUBLIC);
        idleUntil(() -> MeetingState.getInstance().isConnected());
        assertEquals(1, room.users.size());
        assertEquals("ann", room.users.get(0).UserName);
    }

    /** The server's notice, as the engine raises it. */
    private static void serverSays(int event, int param1) {
        ConferenceRequester.getInstance(null).getConfManager().callback(event, param1, 0, 0, 0);
    }

    @Test
    public void removedFromTheMeetingLeavesItAfterTheNotice() {
        join();
        serverSays(2, 1);
        idleUntil(() -> !activity.isRunning);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(activity::isFinishing);
        assertTrue(room.users.isEmpty());
        assertFalse(MeetingState.getInstance().isConnected());
    }

    @Test
    public void endedMeetingIsLeft() {
        join();
        serverSays(23, 0);
        idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.dismiss_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(room.users.isEmpty());
    }

    @Test
    public void lostConnectionIsJoinedAgain() {
        join();
        serverSays(0, 0);
        idleUntil(() -> !MeetingState.getInstance().isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> MeetingState.getInstance().isConnected());
        assertEquals(1, room.users.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedJoinIsShownThenLeft() {
        room = MeetingServer.openRoom(ROOM, "Weekly", "pw", "", false);
        open(MeetingServer.MODE_PUBLIC);
        idleUntil(() -> !activity.isRunning);
        assertTrue(room.users.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(activity::isFinishing);
    }
}
