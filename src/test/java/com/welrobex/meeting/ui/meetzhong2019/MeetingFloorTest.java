package com.welrobex.meeting.ui.meetzhong2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.common.dialog.InputPasswordDialog;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.MoreDialog;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.engine.ShadowAudioJni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The floor on the meeting screen: raising a hand, holding to talk, presenting, taking the chair with its password. */
@RunWith(RobolectricTestRunner.class)
public class MeetingFloorTest {
    private MeetingScreen ann;

    @After
    public void leave() {
        if (ann != null) ann.leave();
    }

    private int speakIcon() {
        return shadowOf(((ImageView) ann.activity.findViewById(R.id.ivSpeak2)).getDrawable()).getCreatedFromResId();
    }

    /** The raised hand reaches the server, and the chair's grant lets the user speak. */
    @Test
    public void raisedHandIsGrantedByTheChair() {
        ann = MeetingScreen.join("ann");
        ann.click(R.id.ivSpeak2);
        MeetingScreen.idleUntil(() -> ann.user("ann").UserSpeek == 1);
        assertEquals(R.drawable.speak_logo_unhand, speakIcon());
        MeetingServer.floor(ann.room, ann.user("ann"), 8, 2);
        MeetingScreen.idle();
        assertEquals(ann.activity.getString(R.string.speak_yes), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.speak_logo_give_up_speak, speakIcon());
        ann.click(R.id.ivSpeak2);
        MeetingScreen.idleUntil(() -> ann.user("ann").UserSpeek == 0);
    }

    /** Where the chair lets users interpose, holding the speak button interposes until it is let go. */
    @Test
    public void holdToTalkInterposesWhileHeld() {
        MeetingScreen.open().episodeRight = 1;
        ann = MeetingScreen.join("ann");
        View speak = ann.activity.findViewById(R.id.ivSpeak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        MeetingScreen.idleUntil(() -> ann.user("ann").bInsertIm == 1);
        assertEquals(View.VISIBLE, ann.activity.findViewById(R.id.flSpeakReading).getVisibility());
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        MeetingScreen.idleUntil(() -> ann.user("ann").bInsertIm == 0);
        assertEquals(View.GONE, ann.activity.findViewById(R.id.flSpeakReading).getVisibility());
    }

    /** Leaving while holding to talk: the next meeting starts with the microphone off. */
    @Test
    public void leavingWhileInterposingStartsTheNextMeetingMuted() {
        MeetingScreen.open().episodeRight = 1;
        ann = MeetingScreen.join("ann");
        ann.activity.findViewById(R.id.ivSpeak).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        MeetingScreen.idleUntil(() -> ann.user("ann").bInsertIm == 1);
        ann.leave();
        ann = MeetingScreen.join("ann");
        MeetingScreen.idle();
        assertFalse(ShadowAudioJni.micOn);
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    /** "More" asks to present; no one else presents, so the server grants it; giving it up again is heard too. */
    @Test
    public void presenterIsTakenAndGivenUp() {
        ann = MeetingScreen.join("ann");
        ann.click(R.id.tvMore);
        TextView leader = ann.shown(MoreDialog.class).getView().findViewById(R.id.tvLeader);
        leader.performClick();
        MeetingScreen.idleUntil(() -> ann.user("ann").LeadingStatus == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ann.activity.getString(R.string.host_yes), ShadowToast.getTextOfLatestToast());
        assertEquals(ann.activity.getString(R.string.cancel_leader), leader.getText().toString());
        leader.performClick();
        MeetingScreen.idleUntil(() -> ann.user("ann").LeadingStatus == 0);
        assertEquals(ann.activity.getString(R.string.host_no), ShadowToast.getTextOfLatestToast());
        assertEquals(ann.activity.getString(R.string.apply_leader), leader.getText().toString());
    }

    /** The chair's password makes the user chair; the chair's tools then show. */
    @Test
    public void chairIsTakenWithItsPassword() {
        ann = MeetingScreen.join("ann");
        ann.click(R.id.tvMore);
        View more = ann.shown(MoreDialog.class).getView();
        assertEquals(View.GONE, more.findViewById(R.id.llAdminShow).getVisibility());
        more.findViewById(R.id.tvAdmin).performClick();
        InputPasswordDialog dialog = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtPassword)).setText(MeetingScreen.CHAIR_PASSWORD);
        dialog.findViewById(R.id.bn_left).performClick();
        MeetingScreen.idleUntil(() -> !dialog.isShowing());
        MeetingScreen.idle();
        assertEquals(0, ann.user("ann").UserType);
        assertEquals(ann.activity.getString(R.string.chairman_get_tips2), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, more.findViewById(R.id.llAdminShow).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.llMeetDiss).getVisibility());
    }
}
