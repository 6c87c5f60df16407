package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.standin.StartApp;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** Scheduling a meeting, sharing its invitation, its details, editing and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScheduleTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
    }

    /** The form saves the meeting and shows its number; its invitation is shared as a link, a saved QR code, and (no WeChat here) not by WeChat. */
    @Test
    public void scheduledMeetingIsSavedAndShared() {
        MeetingSession.signIn();
        PrefsStore.getInstance().putInt("dont_tips_meet_appointment", 1);
        ConfCreateActivity create = Robolectric.buildActivity(ConfCreateActivity.class).setup().get();
        GridView users = create.findViewById(R.id.gvUsers);
        idleUntil(() -> users.getAdapter().getCount() > 1);
        ((EditText) create.findViewById(R.id.etConfName)).setText("Board");
        create.findViewById(R.id.flStartTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        create.findViewById(R.id.flDuring).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        create.findViewById(R.id.tvSubmit).performClick();
        idleUntil(create::isFinishing);

        Intent next = assertOpened(create, ConfCreateSuccessActivity.class);
        ConfInfoBean conf = next.getParcelableExtra("Parcelable");
        Map<String, Object> saved = WebApiServer.meeting(conf.getConfId());
        assertEquals("Board", saved.get("confName"));
        assertEquals("1", saved.get("isReservedConf"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartApp.host();
        ConfCreateSuccessActivity done = Robolectric.buildActivity(ConfCreateSuccessActivity.class, next).setup().get();
        idleUntil(() -> true);
        done.findViewById(R.id.tvShareLine).performClick();
        ClipboardManager clip = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(WebApiServer.webRoot().replace("/app/", "/febs/qrcodeTransfer.do?")));
        assertTrue(link, link.contains("cid=" + conf.getConfId() + "&type=2"));

        done.findViewById(R.id.tvShareQrcode).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llRoot).getWidth() > 0);
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(done.getString(R.string.qr_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "qrcode_cid" + conf.getConfId() + ".png").isFile());

        done.findViewById(R.id.tvShareWechat).performClick();
        assertEquals(done.getString(R.string.no_wechat_tips), ShadowToast.getTextOfLatestToast());
    }

    /** The form's sub-screens: agenda, a weekly cycle, the meeting's and the manager's passwords; saved as a recurring meeting. */
    @Test
    public void recurringMeetingIsSavedWithWhatItsScreensSet() {
        MeetingSession.signIn();
        PrefsStore.getInstance().putInt("dont_tips_meet_appointment", 1);
        ConfCreateActivity create = Robolectric.buildActivity(ConfCreateActivity.class).setup().get();
        idleUntil(() -> ((GridView) create.findViewById(R.id.gvUsers)).getAdapter().getCount() > 1); // the creator, its attendee
        ((EditText) create.findViewById(R.id.etConfName)).setText("Standup");
        fill(create, R.id.flAgenda, ConfEditAgendaActivity.class, R.id.etText, "Yesterday, today", R.id.tvSave);
        create.findViewById(R.id.flCycle).performClick();
        ConfSelectCycle2Activity cycle = opened(create, ConfSelectCycle2Activity.class);
        cycle.findViewById(R.id.llSelectCycle).performClick();
        returned(create, cycle);
        fill(create, R.id.flConfPass, ConfEditPass2Activity.class, R.id.editText, "2468", R.id.btnSubmit);
        create.findViewById(R.id.flSetting).performClick();
        ConfCreateSettingActivity settings = opened(create, ConfCreateSettingActivity.class);
        fill(settings, R.id.flAdminPass, ConfEditPassActivity.class, R.id.editText, "135790", R.id.btnSubmit);
        settings.onBackPressed();
        returned(create, settings);
        create.findViewById(R.id.flDuring).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        create.findViewById(R.id.tvSubmit).performClick();
        idleUntil(create::isFinishing);

        ConfInfoBean conf = assertOpened(create, ConfCreateSuccessActivity.class).getParcelableExtra("Parcelable");
        Map<String, Object> saved = WebApiServer.meeting(conf.getConfId());
        assertEquals("2", saved.get("isReservedConf"));
        assertEquals(String.valueOf(TimeItem.now().getWeekDay()), saved.get("plan"));
        assertEquals("Yesterday, today", saved.get("confDesc"));
        assertEquals("2468", saved.get("confPwd"));
        assertEquals("135790", saved.get("chairPwd"));
    }

    /** Clicks button on from, types text into the field of the screen that it opens, saves, and hands the result back. */
    private static void fill(Activity from, int button, Class<? extends Activity> screen, int field, String text, int save) {
        from.findViewById(button).performClick();
        Activity page = opened(from, screen);
        ((EditText) page.findViewById(field)).setText(text);
        page.findViewById(save).performClick();
        returned(from, page);
    }

    /** The details show the saved meeting; "more" edits it (editMeetingApi, then the attendees are told: imPushMsgApi) and cancels it (delMeetingApi). */
    @Test
    public void detailsEditAndCancel() {
        MeetingSession.signIn();
        String confId = schedule("Board");
        ConfInfoActivity info = Robolectric.buildActivity(ConfInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfInfoActivity.class).putExtra("String", confId)).setup().get();
        idleUntil(() -> ReflectionHelpers.getField(info, "currentUser") != null); // loaded after the meeting
        assertEquals(View.VISIBLE, info.findViewById(R.id.ivThreeDot).getVisibility());
        assertEquals("Board", ((TextView) info.findViewById(R.id.tvConfName)).getText().toString());

        info.findViewById(R.id.ivThreeDot).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        menu.performItemClick(null, 0, 0);
        idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent editIntent = assertOpened(info, ConfCreateActivity.class);
        ConfCreateActivity edit = Robolectric.buildActivity(ConfCreateActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.etConfName)).setText("Board 2");
        edit.findViewById(R.id.tvSubmit).performClick();
        idleUntil(edit::isFinishing);
        ConfEditSuccessActivity edited = opened(edit, ConfEditSuccessActivity.class);
        assertEquals("Board 2", WebApiServer.meeting(confId).get("confName"));
        int sent = ShadowToast.shownToastCount();
        edited.findViewById(R.id.tvSendMessage).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > sent);
        assertEquals(edited.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.ivThreeDot).performClick();
        menu = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        menu.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertNull(WebApiServer.meeting(confId));
    }

    /** A one-off meeting an hour from now, saved through the app's API; its id. */
    static String schedule(String name) {
        TimeItem start = TimeItem.nowRoundedUp();
        start.setHour(start.getHour() + 1);
        TimeItem during = new TimeItem();
        during.setHour(1);
        final ConfInfoBean[] saved = new ConfInfoBean[1];
        MeetingApi.getInstance().saveMeeting(null, name, "8888", "123456", false, "", start, during, null, "1", "1", 1, "0",
                bean -> saved[0] = bean);
        idleUntil(() -> saved[0] != null);
        return saved[0].getConfId();
    }
}
