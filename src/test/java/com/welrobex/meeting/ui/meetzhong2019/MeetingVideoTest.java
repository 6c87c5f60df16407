package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static org.junit.Assert.assertEquals;

import com.rensabex.UserInfo;
import com.rensabex.WinLayoutData;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video grid of the meeting screen and the presenter's layout (event 28, RequestTransmitData). */
@RunWith(RobolectricTestRunner.class)
public class MeetingVideoTest {
    private MeetingScreen ann;
    private UserInfo bob, cid;

    @Before
    public void setUp() {
        MeetingScreen.open();
        bob = MeetingServer.join(MeetingScreen.ROOM, "bob");
        cid = MeetingServer.join(MeetingScreen.ROOM, "cid");
        bob.HasVideo = cid.HasVideo = 1;
    }

    @After
    public void leave() {
        ann.leave();
    }

    private List<String> grid() {
        List<String> names = new ArrayList<>();
        for (VideoTileHolder tile : ann.activity.getVideoFragment().getItems())
            if (tile.getUserInfo() != null) names.add(tile.getUserInfo().UserName);
        return names;
    }

    /** The grid shows the broadcast videos (four places when no one has sent a layout); a presenter's layout of one shows its first. */
    @Test
    public void gridFollowsBroadcastsAndThePresentersLayout() {
        MeetingServer.floor(MeetingServer.room(MeetingScreen.ROOM), bob, 3, 1);
        ann = MeetingScreen.join("ann");
        assertEquals(Arrays.asList("bob"), grid());
        MeetingServer.floor(ann.room, cid, 3, 1);
        MeetingScreen.idle();
        assertEquals(Arrays.asList("bob", "cid"), grid());
        WinLayoutData layout = new WinLayoutData();
        layout.bWinMode = 0;
        layout.wVideoUserID[0] = (short) cid.UserID;
        layout.wVideoUserID[1] = (short) bob.UserID;
        layout.layoutBufSize = 4;
        MeetingServer.sendLayout(MeetingScreen.ROOM, bob, layout);
        MeetingScreen.idle();
        assertEquals(Arrays.asList("cid"), grid());
        MeetingServer.floor(ann.room, cid, 3, 0);
        MeetingScreen.idle();
        assertEquals(Arrays.asList("bob"), grid());
    }

    /** As presenter the user's layout follows the broadcasts and goes to the server for the others. */
    @Test
    public void presenterSendsTheLayout() {
        ann = MeetingScreen.join("ann");
        ConferenceController.getInstance().obtainLeading(new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
            }
        });
        idleUntil(() -> ann.user("ann").LeadingStatus == 2);
        MeetingServer.floor(ann.room, bob, 3, 1);
        idleUntil(() -> ann.room.layout != null && ann.room.layout.wVideoUserID[0] == bob.UserID);
    }
}
