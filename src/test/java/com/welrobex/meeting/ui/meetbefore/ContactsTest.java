package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idle;
import static com.welrobex.meeting.Screens.returned;
import static com.welrobex.meeting.ui.meetbefore.WebSession.call;
import static com.welrobex.meeting.ui.meetbefore.WebSession.findText;
import static com.welrobex.meeting.ui.meetbefore.WebSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.api.UserCacheManager;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.CountBean;
import com.welrobex.meeting.entity.MessageBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.MyCaprureActivity;
import com.welrobex.meeting.ui.immed.P2PMeetActivity;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The contacts tab, search, the contact card, personal contacts, adding people, requests and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private static final String BOB_PHONE = "13800000002";
    private UserInfoBean bob;

    @Before
    public void setUp() {
        WebSession.begin();
        WebSession.register(BOB_PHONE, "Bob", "bobpass12");
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
        bob = call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb));
        assertNotNull(bob);
    }

    @AfterClass
    public static void stopServer() {
        WebSession.end();
    }

    /** The contacts tab lists a friend from the server and keeps the list in the local cache. */
    @Test
    public void contactsTabListsFriends() {
        befriendBob();
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        home.findViewById(R.id.mailListRb).performClick();
        View root = home.getWindow().getDecorView();
        idleUntil(() -> findText(root, "Bob") != null);
        List<UserInfoBean> cached = call(cb -> UserCacheManager.getInstance().loadAllCachedUsers(cb));
        assertEquals(1, cached.size());
        assertEquals("Bob", cached.get(0).getDisplayName());
    }

    /** The tab counts its one contact; the contact deleted on the card opened from it is gone from the tab on return. */
    @Test
    public void contactsTabListsAnewAfterTheCard() {
        befriendBob();
        ActivityController<MeetBeforeWebActivity> screen = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup();
        MeetBeforeWebActivity home = screen.get();
        home.findViewById(R.id.mailListRb).performClick();
        View root = home.getWindow().getDecorView();
        idleUntil(() -> findText(root, "1 contact") != null);
        assertEquals("1 contact", findText(root, "1 contact").getText().toString());
        WebSession.tap(findText(root, "Bob"));
        screen.pause();
        PersonalUserInfoActivity card = Robolectric.buildActivity(PersonalUserInfoActivity.class,
                assertOpened(home, PersonalUserInfoActivity.class)).setup().get();
        idleUntil(() -> "Bob".contentEquals(((android.widget.TextView) card.findViewById(R.id.tvName)).getText()));
        card.findViewById(R.id.ivThreeDot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(card::isFinishing);
        returned(home, card);
        screen.resume();
        idleUntil(() -> findText(root, "Bob") == null);
    }

    /** Contacts that arrive after the home screen has closed are taken without a crash. */
    @Test
    public void contactsArrivingAfterHomeClosedAreTakenQuietly() {
        befriendBob();
        SessionManager.getInstance().setContacts(null);
        ActivityController<MeetBeforeWebActivity> screen = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup();
        screen.get().findViewById(R.id.mailListRb).performClick();
        screen.pause().stop().destroy();
        idleUntil(() -> SessionManager.getInstance().getContacts() != null && !MeetingApi.getInstance().isFriendsLoading());
        idle();
    }

    /** After a restart the contacts come from the local cache, even while the server can't be reached. */
    @Test
    public void contactsComeFromLocalCacheAfterRestart() {
        befriendBob();
        List<UserInfoBean> loaded = call(cb -> MeetingApi.getInstance().loadCommunications(cb));
        assertEquals(1, loaded.size());
        idleUntil(() -> WebSession.<List<UserInfoBean>>call(cb -> UserCacheManager.getInstance().loadAllCachedUsers(cb)).size() == 1);
        ReflectionHelpers.setStaticField(MeetingApi.class, "instance", null);
        SessionManager.getInstance().setContacts(null);
        WebApiServer.stop();
        List<UserInfoBean> cached = call(cb -> MeetingApi.getInstance().loadCommunications(cb));
        assertEquals("Bob", cached.get(0).getDisplayName());
    }

    /** Search filters the contacts as typed; a name nobody has is looked up on the server and said not to exist. */
    @Test
    public void searchFiltersContactsThenAsksTheServer() {
        befriendBob();
        MailListSearch2Activity search = Robolectric.buildActivity(MailListSearch2Activity.class).setup().get();
        idleUntil(() -> findText(search.getWindow().getDecorView(), "Bob") != null);
        EditText input = search.findViewById(R.id.etSearch);
        input.setText("nobody");
        idleUntil(() -> findText(search.findViewById(R.id.mListView), "Bob") == null);
        search.findViewById(R.id.llSearchResult).performClick();
        idleUntil(() -> search.findViewById(R.id.tvUserNotExist).getVisibility() == View.VISIBLE);

        PersonalSearchUserActivity byPhone = Robolectric.buildActivity(PersonalSearchUserActivity.class).setup().get();
        ((EditText) byPhone.findViewById(R.id.etSearch)).setText(BOB_PHONE);
        byPhone.findViewById(R.id.llSearchResult).performClick();
        idleUntil(() -> shadowOf(byPhone).peekNextStartedActivity() != null);
        Intent card = assertOpened(byPhone, PersonalUserInfoActivity.class);
        assertEquals(bob.getUserId(), ((UserInfoBean) card.getParcelableExtra("Parcelable")).getUserId());
    }

    /** The card of a found user adds them as a friend, and then says so; the card of a friend deletes the friendship. */
    @Test
    public void contactCardAddsAndDeletesFriend() {
        PersonalUserInfoActivity found = openCard(bob, PersonalUserInfoActivity.MODE_SEARCH);
        idleUntil(() -> found.findViewById(R.id.tvAdd).getVisibility() == View.VISIBLE);
        found.findViewById(R.id.tvAdd).performClick();
        idleUntil(found::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        UserInfoBean friend = call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb));
        assertEquals("2", friend.getFriendStatus());
        PersonalUserInfoActivity searched = openCard(friend, PersonalUserInfoActivity.MODE_SEARCH);
        assertEquals(View.VISIBLE, findText(searched.getWindow().getDecorView(), "Already a contact").getVisibility());

        friend.setJoinChannel("personal");
        PersonalUserInfoActivity card = openCard(friend, PersonalUserInfoActivity.MODE_MEETING);
        idleUntil(() -> card.findViewById(R.id.ivThreeDot).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.ivThreeDot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(card::isFinishing);
        assertEquals("0", WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb)).getFriendStatus());
    }

    /** A video call from a contact's card makes a two-person meeting and opens the call screen. */
    @Test
    public void callFromCardOpensCallScreen() {
        befriendBob();
        bob.setJoinChannel("personal");
        PersonalUserInfoActivity card = openCard(bob, PersonalUserInfoActivity.MODE_MEETING);
        idleUntil(() -> card.findViewById(R.id.llConversationBtn).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.llVidioCall).performClick();
        idleUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent call = assertOpened(card, P2PMeetActivity.class);
        assertTrue(call.getBooleanExtra("isVideo", false));
        assertEquals(bob.getUserId(), ((UserInfoBean) call.getParcelableExtra("hisInfo")).getUserId());
    }

    /** Personal contacts list friends, add by phone search, show one's own QR code, and a scanned card opens it. */
    @Test
    public void personalContactsAddPeople() {
        befriendBob();
        PersonalMailListActivity list = Robolectric.buildActivity(PersonalMailListActivity.class).setup().get();
        idleUntil(() -> list.findViewById(R.id.llHaveData).getVisibility() == View.VISIBLE);
        assertNotNull(findText(list.findViewById(R.id.mListView), "Bob"));

        list.findViewById(R.id.llPhoneAdd).performClick();
        assertOpened(list, PersonalSearchUserActivity.class);

        list.findViewById(R.id.tvMyQrcode).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertNotNull(findText(qr.getWindow().getDecorView(), "Demo"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        list.findViewById(R.id.llScanQrcodeAdd).performClick();
        Intent scan = assertOpened(list, MyCaprureActivity.class);
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", MeetingApi.getPersonalShareLink(bob)));
        Intent card = assertOpened(list, PersonalUserInfoActivity.class);
        assertEquals(bob.getUserId(), card.getStringExtra("uid"));
        PersonalUserInfoActivity shown = Robolectric.buildActivity(PersonalUserInfoActivity.class, card).setup().get();
        idleUntil(() -> "Bob".contentEquals(((android.widget.TextView) shown.findViewById(R.id.tvName)).getText()));
    }

    /** The add hub searches by phone and scans codes. */
    @Test
    public void addHubOpensSearchAndScan() {
        AddUserActivity hub = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        idleUntil(() -> hub.findViewById(R.id.layoutInComp).getVisibility() == View.GONE);
        hub.findViewById(R.id.llPhoneAdd2).performClick();
        assertOpened(hub, PersonalSearchUserActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        hub.findViewById(R.id.llScanQrcodeAdd2).performClick();
        assertOpened(hub, MyCaprureActivity.class);
    }

    /** A request to a user who checks requests waits; the tab counts it and the requests screen agrees to it. */
    @Test
    public void friendRequestIsCountedAndAgreed() {
        Boolean checks = call(cb -> MeetingApi.getInstance().setFriendExamine("1", cb));
        assertTrue(checks);
        String demoId = WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(false, cb)).getUserId();
        WebSession.signIn(BOB_PHONE, "bobpass12");
        List<UserInfoBean> sent = call(cb -> MeetingApi.getInstance().addFriend(demoId, cb));
        assertEquals(0, sent.size());
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);

        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        home.findViewById(R.id.mailListRb).performClick();
        View root = home.getWindow().getDecorView();
        idleUntil(() -> home.findViewById(R.id.dotNewApply) != null && home.findViewById(R.id.dotNewApply).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.llNewApply).performClick();
        Intent opened = assertOpened(home, PersonalNewApplyUsersActivity.class);

        PersonalNewApplyUsersActivity requests = Robolectric.buildActivity(PersonalNewApplyUsersActivity.class, opened).setup().get();
        ListView list = requests.findViewById(R.id.mListView);
        idleUntil(() -> list.findViewById(R.id.tvAgree) != null);
        list.findViewById(R.id.tvAgree).performClick();
        idleUntil(() -> shadowOf(requests).getResultCode() == Activity.RESULT_OK);
        assertEquals("2", WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb)).getFriendStatus());
    }

    /** A meeting invitation reaches the invitee's message centre; opening it marks it read, a swipe deletes it. */
    @Test
    public void messageCentreMarksReadAndDeletes() {
        ConfInfoBean meeting = call(cb -> MeetingApi.getInstance().saveMeeting(null, "Weekly", "", "654321", true, "",
                null, null, null, "0", "1", 0, "0", cb));
        Boolean invited = call(cb -> MeetingApi.getInstance().distributeAttendees(meeting.getConfId(), List.of(bob), "1", cb));
        assertTrue(invited);
        WebSession.signIn(BOB_PHONE, "bobpass12");

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.mListView);
        idleUntil(() -> findText(list, "Weekly") != null);
        ViewGroup row = (ViewGroup) findText(list, "Weekly").getParent();
        while (row.getParent() != list) row = (ViewGroup) row.getParent();
        int rows = list.getAdapter().getCount();
        row.findViewById(R.id.llRoot).performClick();
        idleUntil(() -> WebSession.<CountBean>call(cb -> MeetingApi.getInstance().queryNewMessageCount(cb)).getCount() == 0);

        int y = row.getTop() + row.getHeight() / 2, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - list.getWidth() / 2f, y, 0));
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        idleUntil(() -> list.getAdapter().getCount() == rows - 1);
        assertEquals(0, WebSession.<List<MessageBean>>call(cb -> MeetingApi.getInstance().queryMessages(0, 20, cb)).size());
    }

    private void befriendBob() {
        List<UserInfoBean> added = call(cb -> MeetingApi.getInstance().addFriend(bob.getUserId(), cb));
        assertEquals(1, added.size());
    }

    private static PersonalUserInfoActivity openCard(UserInfoBean user, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalUserInfoActivity.class)
                .putExtra("Parcelable", user).putExtra("Mode", mode);
        PersonalUserInfoActivity card = Robolectric.buildActivity(PersonalUserInfoActivity.class, intent).setup().get();
        idleUntil(() -> user.getDisplayName().contentEquals(((android.widget.TextView) card.findViewById(R.id.tvName)).getText()));
        return card;
    }
}
