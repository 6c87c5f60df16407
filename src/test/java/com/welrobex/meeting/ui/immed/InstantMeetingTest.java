package com.welrobex.meeting.ui.immed;

import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong2019.InMeeting;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.StartApp;
import com.welrobex.standin.web.WebApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The instant meeting and the 1:1 call: inviting through the IM server, the ringback until the other side comes. */
@RunWith(RobolectricTestRunner.class)
public class InstantMeetingTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private String bob;
    private P2PMeetActivity call;

    @Before
    public void setUp() {
        InMeeting.open();
        InMeeting.signIn();
        bob = WebApiServer.addAccount("bob", "Bob", "bob123");
        StartApp.host();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        InMeeting.imSignIn();
    }

    @After
    public void tearDown() {
        InMeeting.leave(call);
        ImManager.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** Calls bob as PersonalUserInfoActivity opens the call: bob's user, the caller's side, voice only. */
    private void callBob() {
        UserInfoBean him = new UserInfoBean("Bob");
        him.setUserId(bob);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMeetActivity.class)
                .putExtra("Parcelable", InMeeting.conference(WebApiServer.SEED_ACCOUNT))
                .putExtra(P2PMeetActivity.EXTRA_HIS_INFO, him)
                .putExtra(P2PMeetActivity.EXTRA_IS_CREATER, true)
                .putExtra(P2PMeetActivity.EXTRA_IS_VIDEO, false);
        call = InMeeting.join(P2PMeetActivity.class, intent);
        idleUntil(() -> MeetingServer.invitations().size() == 1);
        assertEquals("bob", MeetingServer.invitations().get(0).to);
    }

    private MediaPlayer ringback() {
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == R.raw.call2) return p;
        return null;
    }

    /** The IM manager is made on whichever thread asks for it first; its handler stays on the main thread. */
    @Test
    public void theImManagerCanBeMadeOffTheMainThread() throws InterruptedException {
        ImManager before = ReflectionHelpers.getStaticField(ImManager.class, "instance");
        ReflectionHelpers.setStaticField(ImManager.class, "instance", null);
        ImManager[] made = new ImManager[1];
        Thread worker = new Thread(() -> made[0] = ImManager.getInstance());
        worker.start();
        worker.join();
        ReflectionHelpers.setStaticField(ImManager.class, "instance", before);
        assertTrue(made[0] != null);
    }

    /** The attendees but the owner are invited; one who comes in (with his account, as the invitation joins) shows beside the caller. */
    @Test
    public void anInstantMeetingInvitesItsAttendeesButTheOwner() {
        ConferenceInfo conf = InMeeting.accountMeeting("Now", "3");
        ArrayList<UserInfoBean> attendees = new ArrayList<>();
        for (String id : new String[]{(String) WebApiServer.account(WebApiServer.SEED_ACCOUNT).get("userId"), bob}) {
            UserInfoBean u = new UserInfoBean();
            u.setUserId(id);
            attendees.add(u);
        }
        boolean[] listed = new boolean[1];
        MeetingApi.getInstance().distributeAttendees(String.valueOf(conf.ConfID), attendees, "1", ok -> listed[0] = ok);
        idleUntil(() -> listed[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImmedMeetActivity.class)
                .putExtra("Parcelable", conf).putParcelableArrayListExtra(ImmedMeetActivity.EXTRA_ATTEND_LIST, attendees);
        ImmedMeetActivity meeting = InMeeting.join(ImmedMeetActivity.class, intent);
        idleUntil(() -> MeetingState.getInstance().getUserBeans().size() == 2);
        idleUntil(() -> MeetingServer.invitations().size() == 1);
        assertEquals("bob", MeetingServer.invitations().get(0).to);
        idleUntil(() -> "Bob".equals(MeetingState.getInstance().getUserBeanById(Integer.parseInt(bob)).getDisplayName())); // the web's attendees
        MeetingServer.join(conf.ConfID, "bob");
        ViewGroup tiles = meeting.findViewById(R.id.flVideos);
        idleUntil(() -> tiles.getChildCount() == 2);
        assertEquals("Bob", ((TextView) tiles.getChildAt(1).findViewById(R.id.tvUserName)).getText().toString());
        InMeeting.leave(meeting);
    }

    @Test
    public void aCallRingsBackUntilTheOtherSideComes() {
        callBob();
        idleUntil(() -> ringback() != null && ringback().isPlaying());
        assertTrue(ringback().isLooping());
        MeetingServer.join(InMeeting.ROOM, "bob");
        idleUntil(() -> shadowOf(ringback()).getState() == ShadowMediaPlayer.State.END);
        assertTrue(!call.isFinishing());
    }

    @Test
    public void aPeerDroppingOutEndsTheCallAsDisconnected() {
        callBob();
        UserInfo him = MeetingServer.join(InMeeting.ROOM, "bob");
        idleUntil(() -> !MeetingState.getInstance().isWaitingForPeer());
        MeetingServer.leave(InMeeting.ROOM, him);
        idleUntil(call::isFinishing);
        assertEquals(call.getString(R.string.he_disconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMeetingWithoutItsConferenceKeepsTheCameraQuality() {
        int quality = CameraSettings.getInstance().getQualityLevel();
        ImmedMeetActivity meeting = Robolectric.buildActivity(ImmedMeetActivity.class).setup().get();
        idleUntil(meeting::isFinishing);
        assertEquals(quality, CameraSettings.getInstance().getQualityLevel());
    }

    @Test
    public void aRefusedCallEndsAsBusy() {
        callBob();
        MeetingServer.answer(InMeeting.ROOM, "bob", (String) WebApiServer.account(WebApiServer.SEED_ACCOUNT).get("userId"), false);
        idleUntil(call::isFinishing);
        assertEquals(call.getString(R.string.he_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnansweredCallEndsAfterFortySeconds() {
        callBob();
        idleUntil(() -> ringback() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertTrue(!call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(call::isFinishing);
    }
}
