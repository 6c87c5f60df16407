package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qrcode.util.QrCodeUtil;
import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.MyCaprureActivity;
import com.welrobex.meeting.ui.common.InputNickPwdGetConfInfoActivity;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.welrobex.meeting.ui.meetcontrol.MeetControlPasswordActivity;
import com.welrobex.meeting.ui.meetzhong2019.InMeeting;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The ways into a meeting from the home screens: a scheduled one, an instant one, by number, by link, by scan. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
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
        ConfInfoActivity info = opened(home, ConfInfoActivity.class);
        idleUntil(() -> ReflectionHelpers.getField(info, "currentUser") != null); // loaded after the meeting, read by "meet"
        assertEquals(View.VISIBLE, info.findViewById(R.id.ivThreeDot).getVisibility());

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
        returned(home, select);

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

    /** A number that the account doesn't attend asks for the room's password (4120); a wrong one is refused (32775). */
    @Test
    public void joinByNumberAsksForThePassword() {
        MeetingSession.signIn();
        MeetingServer.openRoom(7001, "Locked", "secret", "", false);
        MeetNumberInitiateActivity number = Robolectric.buildActivity(MeetNumberInitiateActivity.class).setup().get();
        ((EditText) number.findViewById(R.id.edit_meet_number)).setText("7001");
        number.findViewById(R.id.btn_meet_number_Login).performClick();
        idleUntil(() -> shadowOf(number).peekNextStartedActivity() != null);

        InputNickPwdGetConfInfoActivity pwd = opened(number, InputNickPwdGetConfInfoActivity.class);
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("nope");
        int toasts = ShadowToast.shownToastCount();
        pwd.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(pwd.getString(R.string.password_fail), ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("secret");
        pwd.findViewById(R.id.btnSubmit).performClick();
        idleUntil(pwd::isFinishing);

        returned(number, pwd);
        Intent meeting = assertOpened(number, Meet2019Activity.class);
        assertEquals(7001, ((ConferenceInfo) meeting.getParcelableExtra("Parcelable")).ConfID);
    }

    /** The server's demo room, which no meeting of the web API names, joined by number: the meeting screen finds it at the web API. */
    @Test
    public void demoRoomJoinedByNumberIsFoundAtTheWebApi() {
        MeetingSession.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MeetNumberInitiateActivity number = Robolectric.buildActivity(MeetNumberInitiateActivity.class).setup().get();
        ((EditText) number.findViewById(R.id.edit_meet_number)).setText(String.valueOf(MeetingServer.DEMO_ROOM));
        number.findViewById(R.id.btn_meet_number_Login).performClick();
        idleUntil(() -> shadowOf(number).peekNextStartedActivity() != null);
        Meet2019Activity meeting = opened(number, Meet2019Activity.class);
        idleUntil(() -> meeting.getConfInfoBean() != null);
        assertEquals("Demo", meeting.getConfInfoBean().getConfName());
        InMeeting.leave(meeting);
    }

    /** A meeting's code, picked as a picture on the scan screen, opens its invitation, which joins it. */
    @Test
    public void scannedMeetingCodeOpensTheInvitationThatJoins() throws Exception {
        MeetingSession.signIn();
        ConfInfoBean conf = new ConfInfoBean();
        conf.setConfId(MeetingScheduleTest.schedule("Board"));
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            QrCodeUtil.createQrCodeBitmap(MeetingApi.getMeetingShareLink(home.getCurrentUser(), null, conf), 300, 300)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        home.findViewById(R.id.ivScan).performClick();
        MyCaprureActivity capture = opened(home, MyCaprureActivity.class);
        capture.findViewById(R.id.tvSelectPicture).performClick();
        Intent pick = assertOpened(capture, SelectLocalPictureActivity.class);
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Serializable", new ArrayList<>(List.of(item))));
        idleUntil(capture::isFinishing);
        returned(home, capture);

        ConfShareJoinActivity invitation = opened(home, ConfShareJoinActivity.class);
        TextView name = invitation.findViewById(R.id.tvConfName);
        idleUntil(() -> "Board".contentEquals(name.getText()));
        invitation.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> shadowOf(invitation).peekNextStartedActivity() != null);
        Intent meeting = assertOpened(invitation, Meet2019Activity.class);
        assertEquals(Integer.parseInt(conf.getConfId()), ((ConferenceInfo) meeting.getParcelableExtra("Parcelable")).ConfID);
    }

    /** The other codes of the app's own links: a person opens the card, an organisation the joining screen; others are refused. */
    @Test
    public void scannedCodesOpenTheScreenOfTheirType() {
        MeetingSession.signIn();
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        UserInfoBean me = home.getCurrentUser();

        MeetingApi.handleQrCodeScan(1, home, MeetingApi.getPersonalShareLink(me), MeetingApi.SupportType.SUPPORT_TYPE_ALL);
        Intent card = assertOpened(home, PersonalUserInfoActivity.class);
        assertEquals(me.getUserId(), card.getStringExtra("uid"));
        assertEquals(2, card.getIntExtra("Mode", 0));

        MeetingApi.handleQrCodeScan(1, home, MeetingApi.getOrganShareLink(me), MeetingApi.SupportType.SUPPORT_TYPE_ALL);
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertOpened(home, EnterpriseShareJoinActivity.class);

        int toasts = ShadowToast.shownToastCount();
        MeetingApi.handleQrCodeScan(1, home, MeetingApi.getPersonalShareLink(me), MeetingApi.SupportType.SUPPORT_TYPE_ORGAN);
        MeetingApi.handleQrCodeScan(1, home, "https://example.org/?type=3&uid=1", MeetingApi.SupportType.SUPPORT_TYPE_ALL);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.not_support_qrcode), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }
}
