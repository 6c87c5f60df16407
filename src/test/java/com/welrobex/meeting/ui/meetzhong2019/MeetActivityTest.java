package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.row;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.rows;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.texts;
import static org.junit.Assert.assertArrayEquals;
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
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.dialog.InputPasswordDialog;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong.dialog.FindAttenderDialog;
import com.welrobex.meeting.ui.meetzhong.fragment.AttendeeFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.ChatFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.OperationFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.VideoFragment;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older meeting screen (MeetActivity) where it differs: its tabs of attendees, operations and chat, broadcast all, the attendee search. */
@RunWith(RobolectricTestRunner.class)
public class MeetActivityTest {
    private MeetingScreen ann;
    private UserInfo bob, cid;

    @Before
    public void setUp() {
        MeetingScreen.open();
        bob = MeetingServer.join(MeetingScreen.ROOM, "bob");
        cid = MeetingServer.join(MeetingScreen.ROOM, "cid");
        bob.HasVideo = cid.HasVideo = 1;
        ann = MeetingScreen.join(MeetActivity.class, "ann");
    }

    @After
    public void leave() {
        ann.leave();
    }

    private ListView attendees() {
        ann.click(R.id.rbAttender);
        return ann.page(AttendeeFragment.class).getView().findViewById(R.id.mListView);
    }

    /** Joined, the attendees tab lists everyone in the meeting. */
    @Test
    public void attendeesTabListsTheMeeting() {
        ListView list = attendees();
        row(list, "ann");
        row(list, "bob");
        row(list, "cid");
    }

    /** Broadcast all sits behind the licence: refused under the engine's, it broadcasts both videos under the test's own. */
    @Test
    public void broadcastAllBehindTheLicence() {
        ann.asChair();
        ann.click(R.id.rbAttender);
        View tab = ann.page(AttendeeFragment.class).getView();
        tab.findViewById(R.id.oneKeyBroadcastTV).performClick();
        MeetingScreen.idle();
        assertEquals(ann.screen.getString(R.string.broadcast_max_tips2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, bob.VideoBroadcast + cid.VideoBroadcast);
        ConferenceLicense license = new ConferenceLicense(); // the test's own licence: four broadcast videos
        license.mMaxBroadcastVideos = 4;
        MeetingState.getInstance().setLicense(license);
        tab.findViewById(R.id.oneKeyBroadcastTV).performClick();
        idleUntil(() -> bob.VideoBroadcast == 1 && cid.VideoBroadcast == 1);
        assertEquals(ann.screen.getString(R.string.all_video_has_been_broadcast), ShadowToast.getTextOfLatestToast());
    }

    /** The attendee search narrows the list to the typed name, and its row gives the chair's floor control. */
    @Test
    public void findAttenderSearchesAndGrants() {
        ann.asChair();
        ann.click(R.id.rbAttender);
        ann.page(AttendeeFragment.class).getView().findViewById(R.id.searchFL).performClick();
        View find = ann.shown(FindAttenderDialog.class).getView();
        ((EditText) find.findViewById(R.id.etSearch)).setText("bo");
        ListView list = find.findViewById(R.id.mListView);
        assertEquals(1, rows(list).size());
        row(list, "bob").findViewById(R.id.markFirstIv).performClick();
        idleUntil(() -> bob.UserSpeek == 2);
    }

    /** The operations tab takes the chair with its password and gives it up again. */
    @Test
    public void operationsTakeAndGiveUpTheChair() {
        ann.click(R.id.rbOperation);
        View tab = ann.page(OperationFragment.class).getView();
        tab.findViewById(R.id.rlAdminiState).performClick();
        InputPasswordDialog dialog = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtPassword)).setText(MeetingScreen.CHAIR_PASSWORD);
        dialog.findViewById(R.id.bn_left).performClick();
        idleUntil(() -> ann.user("ann").UserType == 0);
        MeetingScreen.idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlMeetDiss).getVisibility());
        tab.findViewById(R.id.rlAdminiState).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        idleUntil(() -> ann.user("ann").UserType == 1);
        MeetingScreen.idle();
        assertEquals(View.GONE, tab.findViewById(R.id.rlMeetDiss).getVisibility());
    }

    /** The chat tab sends the typed line to everyone and lists what the others say. */
    @Test
    public void chatTabSendsAndReceives() {
        ann.click(R.id.rbChat);
        View tab = ann.page(ChatFragment.class).getView();
        ((EditText) tab.findViewById(R.id.etMsg)).setText("good morning");
        tab.findViewById(R.id.btnSend).performClick();
        idleUntil(() -> ann.room.chat.size() == 1);
        assertArrayEquals(new Object[]{ann.user("ann").UserID, 0, "good morning"}, ann.room.chat.get(0));
        MeetingServer.say(MeetingScreen.ROOM, bob, 0, "morning ann");
        MeetingScreen.idle();
        List<String> shown = new ArrayList<>();
        for (View row : rows(tab.findViewById(R.id.mListView))) shown.addAll(texts(row));
        assertTrue(shown.contains("good morning"));
        assertTrue(shown.contains("morning ann"));
    }

    /** The video area (VideoFragment) shows a video while it is broadcast. */
    @Test
    public void videoAreaFollowsTheBroadcasts() {
        MeetingServer.floor(ann.room, bob, 3, 1);
        MeetingScreen.idle();
        assertEquals(Arrays.asList("bob"), videos());
        MeetingServer.floor(ann.room, bob, 3, 0);
        MeetingScreen.idle();
        assertFalse(videos().contains("bob"));
    }

    private List<String> videos() {
        List<String> names = new ArrayList<>();
        for (VideoTileHolder tile : ann.page(VideoFragment.class).getVideoViews())
            if (tile.getUserInfo() != null) names.add(tile.getUserInfo().UserName);
        return names;
    }
}
