package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.ui.meetbefore.MeetingSession.assertOpened;
import static com.welrobex.meeting.ui.meetbefore.MeetingSession.idleUntil;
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
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Scheduling a meeting, sharing its invitation, its details, editing and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScheduleTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
    }

    /** The form saves the meeting with its creator as attendee and manager, then shows its number; its invitation is shared. */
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        ConfCreateSuccessActivity done = Robolectric.buildActivity(ConfCreateSuccessActivity.class, next).setup().get();
        idleUntil(() -> true);
        done.findViewById(R.id.tvShareLine).performClick();
        ClipboardManager clip = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(WebApiServer.webRoot().replace("/app/", "/febs/qrcodeTransfer.do?")));
        assertTrue(link, link.contains("cid=" + conf.getConfId() + "&type=2"));

        done.findViewById(R.id.tvShareQrcode).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llRoot).getWidth() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(done.getString(R.string.qr_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "qrcode_cid" + conf.getConfId() + ".png").isFile());

        done.findViewById(R.id.tvShareWechat).performClick();
        assertEquals(done.getString(R.string.no_wechat_tips), ShadowToast.getTextOfLatestToast());
    }

    /** The details show the saved meeting; "more" edits it (editMeetingApi) and cancels it (delMeetingApi). */
    @Test
    public void detailsEditAndCancel() {
        MeetingSession.signIn();
        String confId = schedule("Board");
        ConfInfoActivity info = Robolectric.buildActivity(ConfInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfInfoActivity.class).putExtra("String", confId)).setup().get();
        idleUntil(() -> info.findViewById(R.id.ivThreeDot).getVisibility() == View.VISIBLE);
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
        assertOpened(edit, ConfEditSuccessActivity.class);
        assertEquals("Board 2", WebApiServer.meeting(confId).get("confName"));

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
