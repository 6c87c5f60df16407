package com.welrobex.meeting.ui.meetcontrol;

import static com.welrobex.meeting.Screens.idle;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.dialog.DocPreviewDialog;
import com.welrobex.meeting.ui.common.dialog.OneKeyCallDialog2;
import com.welrobex.meeting.ui.meetzhong2019.InMeeting;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The meeting control console: in with the chair's password, its tabs (attendees, layout, documents, settings),
 * the chat room and a participant's video page.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetControlTest {
    private MeetingServer.Room room;
    private UserInfo bob;
    private MeetControlActivity console;

    @Before
    public void setUp() {
        InMeeting.open();
        room = MeetingServer.openRoom(InMeeting.ROOM, "Weekly", "", "chair1", true);
        bob = MeetingServer.join(InMeeting.ROOM, "bob");
        bob.HasVideo = 1;
    }

    @After
    public void tearDown() {
        if (console != null && !console.isFinishing()) {
            console.exitMeeting();
            idleUntil(console::isFinishing);
        }
    }

    /** Logs in as the control list does (client type 12), then types the chair's password into the field as it opens; the page it leaves. */
    private MeetControlPasswordActivity password(String typed) {
        ConferenceInfo conf = InMeeting.conference("ann");
        boolean[] in = new boolean[1];
        ConferenceController.getInstance().loginConf(conf.ConfID, conf.UserName, conf.UserPassword, conf.ServerIP, conf.Mode,
                (short) 12, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {
                        in[0] = success;
                    }
                });
        idleUntil(() -> in[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetControlPasswordActivity.class).putExtra("Parcelable", conf);
        MeetControlPasswordActivity page = Robolectric.buildActivity(MeetControlPasswordActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.editMeetPwd)).append(typed);
        page.findViewById(R.id.btnLogin).performClick();
        return page;
    }

    private void openConsole() {
        MeetControlPasswordActivity page = password("chair1");
        idleUntil(page::isFinishing);
        console = opened(page, MeetControlActivity.class);
        idleUntil(() -> DocumentState.getInstance().getEditable());
    }

    @Test
    public void theChairsPasswordOpensTheConsoleWhoseTabsShowTheMeeting() {
        openConsole();
        assertTrue(MeetingState.getInstance().isLeaderGranted());
        ListView attendees = console.findViewById(R.id.mListView);
        assertEquals(2, attendees.getAdapter().getCount());

        ViewPager tabs = console.findViewById(R.id.mViewPager);
        console.findViewById(R.id.rbLayout).performClick();
        assertEquals(1, tabs.getCurrentItem());
        console.findViewById(R.id.rbSetting).performClick();
        assertEquals(3, tabs.getCurrentItem());
        console.findViewById(R.id.rbLockMeetRoom).performClick();
        idleUntil(() -> room.locked);
    }

    /** The field opens empty, so nothing is sent; a wrong chair password is refused on the page, which stays. */
    @Test
    public void aWrongChairPasswordIsRefusedOnThePage() {
        MeetControlPasswordActivity page = password("");
        assertEquals(page.getString(R.string.chair_pwd_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.editMeetPwd)).setText("nope");
        page.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> page.getString(R.string.apply_admin_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void theDocumentsTabSharesALibraryFileAndClosesIt() {
        MeetingServer.Doc plan = MeetingServer.putDocument(InMeeting.ROOM, "Plan", png(40, 30));
        openConsole();
        console.findViewById(R.id.rbData).performClick();
        console.findViewById(R.id.rbSkyDrive).performClick();
        ListView files = console.findViewById(R.id.lvData);
        idleUntil(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        idle();
        DocPreviewDialog preview = (DocPreviewDialog) console.getSupportFragmentManager().findFragmentByTag(DocPreviewDialog.class.toString());
        preview.getView().findViewById(R.id.llShare).performClick();
        idleUntil(() -> room.openDocs.size() == 1);

        console.findViewById(R.id.rbOpen).performClick();
        idleUntil(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        idleUntil(room.openDocs::isEmpty);
    }

    @Test
    public void theChatRoomSendsALineToEveryone() {
        openConsole();
        console.findViewById(R.id.ivChat).performClick();
        ChatRoomActivity chat = opened(console, ChatRoomActivity.class);
        ((EditText) chat.findViewById(R.id.etMsg)).setText("hello all");
        chat.findViewById(R.id.btnSend).performClick();
        idleUntil(() -> room.chat.size() == 1);
        assertEquals("hello all", room.chat.get(0)[2]);
        assertEquals(0, room.chat.get(0)[1]);
    }

    /** The attendees tab's call dialog, once it lists the server users of those names (account, name, password each). */
    private View callDialog(String... accounts) {
        InMeeting.signIn();
        for (int i = 0; i < accounts.length; i += 3) WebApiServer.addAccount(accounts[i], accounts[i + 1], accounts[i + 2]);
        InMeeting.imSignIn();
        openConsole();
        console.findViewById(R.id.oneKeyCallTV).performClick();
        idle();
        View call = console.getSupportFragmentManager().findFragmentByTag(OneKeyCallDialog2.class.toString()).getView();
        ListView people = call.findViewById(R.id.mListView);
        idleUntil(() -> people.getAdapter().getCount() == accounts.length / 3);
        return call;
    }

    @Test
    public void theAttendeesTabCallsServerUsersIn() {
        View call = callDialog("carol", "Carol", "carol1");
        ListView people = call.findViewById(R.id.mListView);
        assertEquals("Carol", ((UserInfo) people.getAdapter().getItem(0)).displayName);
        people.performItemClick(null, 0, 0);
        call.findViewById(R.id.tvOneKeyCall).performClick();
        idleUntil(() -> MeetingServer.invitations().size() == 1);
        assertEquals("carol", MeetingServer.invitations().get(0).to);
        WebApiServer.stop();
    }

    /** "All" under a search selects only the users that the search shows. */
    @Test
    public void selectingAllUnderASearchLeavesHiddenUsersAlone() {
        View call = callDialog("carol", "Carol", "carol1", "dave", "Dave", "dave12");
        ListView people = call.findViewById(R.id.mListView);
        ((EditText) call.findViewById(R.id.etSearch)).setText("Car");
        call.findViewById(R.id.btnRight).performClick();
        ((EditText) call.findViewById(R.id.etSearch)).setText("");
        for (int i = 0; i < 2; i++) {
            UserInfo user = (UserInfo) people.getAdapter().getItem(i);
            assertEquals(user.displayName, "Carol".equals(user.displayName), user.isSelect);
        }
        WebApiServer.stop();
    }

    @Test
    public void anAttendeesVideoPageMakesThemPresenter() {
        openConsole();
        ListView attendees = console.findViewById(R.id.mListView);
        int row = ((UserInfo) attendees.getAdapter().getItem(0)).UserID == bob.UserID ? 0 : 1;
        attendees.performItemClick(null, row, row);
        PreviewUserVideoActivity video = opened(console, PreviewUserVideoActivity.class);
        video.findViewById(R.id.btnLeading).performClick();
        idleUntil(() -> bob.LeadingStatus == 2);
    }
}
