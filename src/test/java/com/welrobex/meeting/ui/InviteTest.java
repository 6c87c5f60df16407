package com.welrobex.meeting.ui;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idle;
import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.meetzhong2019.InMeeting;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An invitation to a meeting pushed by the IM server (ImManager.handlePush) rings on InviteActivity until it is
 * accepted (into the meeting), refused, or 40 s pass. The offline push channels (MiPushChannel, HuaweiPushChannel)
 * are stand-ins that deliver nothing, so only the IM server's push is tried.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private ConferenceInfo meeting;
    private MeetingServer.Invitation invitation;
    private ActivityController<InviteActivity> screen;
    private InviteActivity invite;

    @Before
    public void setUp() {
        InMeeting.open();
        InMeeting.signIn();
        WebApiServer.addAccount("bob", "Bob", "bob123");
        meeting = InMeeting.accountMeeting("Weekly", "1");
        StartApp.host();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        InMeeting.imSignIn();

        invitation = MeetingServer.invite(meeting.ConfID, "bob", WebApiServer.SEED_ACCOUNT);
        idle();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), shown.getComponent().getClassName());
        screen = Robolectric.buildActivity(InviteActivity.class, shown).setup();
        invite = screen.get();
        assertEquals("Weekly", ((TextView) invite.findViewById(R.id.tvConfName)).getText().toString());
        assertEquals("Bob", ((TextView) invite.findViewById(R.id.tvInviter)).getText().toString());
        assertTrue(ring().isPlaying());
    }

    /** The system destroys the finished screen, as it would before the next invitation. */
    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    private MediaPlayer ring() {
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == R.raw.call2) return p;
        return null;
    }

    @Test
    public void acceptingJoinsTheMeeting() {
        invite.findViewById(R.id.btnAccept).performClick();
        idleUntil(() -> invitation.accepted != null);
        assertTrue(invitation.accepted);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring()).getState());
        idleUntil(invite::isFinishing);
        assertTrue(ShadowToast.showedToast("Accepted"));
        Intent next = assertOpened(invite, Meet2019Activity.class);
        assertEquals(meeting.ConfID, ((ConferenceInfo) next.getParcelableExtra("Parcelable")).ConfID);
    }

    /** Android hands the screen its intent through a parcel; the meeting's number (above 32767) comes through whole. */
    @Test
    public void aParcelledInvitationJoinsItsMeeting() {
        Parcel parcel = Parcel.obtain();
        invite.getIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(InviteActivity.class.getClassLoader());
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(InviteActivity.class, copy).setup();
        invite = screen.get();

        invite.findViewById(R.id.btnAccept).performClick();
        idleUntil(invite::isFinishing);
        Intent next = assertOpened(invite, Meet2019Activity.class);
        assertEquals(meeting.ConfID, ((ConferenceInfo) next.getParcelableExtra("Parcelable")).ConfID);
    }

    @Test
    public void refusingTellsTheInviter() {
        invite.findViewById(R.id.btnRefuse).performClick();
        idleUntil(invite::isFinishing);
        assertFalse(invitation.accepted);
        assertEquals(invite.getString(R.string.refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnansweredInvitationClosesAfterFortySeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(invite.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(invite.isFinishing());
        assertEquals(null, invitation.accepted);
    }
}
