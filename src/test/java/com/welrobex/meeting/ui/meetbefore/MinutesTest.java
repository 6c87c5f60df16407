package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alvanex.FileMd5Util;
import com.jalvavik.helper.GsonFactory;
import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.FileItem;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.MeetLog;
import com.welrobex.meeting.entity.MeetLogDetailBean;
import com.welrobex.meeting.ui.common.dialog.PreviewLocalImageDialog;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Meeting minutes: written with a picture for a past meeting, listed, opened, the picture downloaded, confirmed. */
@RunWith(RobolectricTestRunner.class)
public class MinutesTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
    }

    @Test
    public void minutesAreWrittenListedDownloadedAndConfirmed() throws Exception {
        VoteTest.signInAsAdministrator();
        MeetingScheduleTest.schedule("Board");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartApp.host();
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        home.findViewById(R.id.llMeetLog).performClick();
        MeetLogActivity logs = opened(home, MeetLogActivity.class);
        idleUntil(() -> !ReflectionHelpers.<Boolean>getField(logs, "loading")); // a reload asked while it loads is dropped

        logs.findViewById(R.id.tvAdd).performClick();
        MeetLogAddActivity add = opened(logs, MeetLogAddActivity.class);
        add.findViewById(R.id.flConfType).performClick();
        pick(add, ConfTypeSelectActivity.class, R.id.listView, true);
        add.findViewById(R.id.flConf).performClick();
        pick(add, ConfHistoryActivity.class, R.id.mListView, false);
        ((EditText) add.findViewById(R.id.etTheme)).setText("Budget review");
        ((EditText) add.findViewById(R.id.etConfAddress)).setText("Room 1");
        ((EditText) add.findViewById(R.id.etHost)).setText("Ann");
        ((EditText) add.findViewById(R.id.etRecord)).setText("Bob");
        GridView images = add.findViewById(R.id.gvImages);
        images.getAdapter().getView(0, null, images).findViewById(R.id.mImageView).performClick();
        Intent pickIntent = assertOpened(add, SelectLocalPictureActivity.class);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whiteboard.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().putExtra("Serializable", new ArrayList<>(List.of(item))));
        add.findViewById(R.id.tvSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(add::isFinishing);
        returned(logs, add);

        ListView rows = logs.findViewById(R.id.mListView);
        idleUntil(() -> rows.getAdapter().getCount() >= 2);
        MeetLog written = (MeetLog) rows.getAdapter().getItem(1);
        assertEquals("Budget review", written.getTheme());
        logs.showLogDetail(written);
        idleUntil(() -> shadowOf(logs).peekNextStartedActivity() != null);
        Intent detailIntent = assertOpened(logs, MeetLogDetailActivity.class);
        FileItem attached = ((MeetLogDetailBean) detailIntent.getParcelableExtra("Parcelable")).getImageItems().get(0);

        MeetLogDetailActivity detail = Robolectric.buildActivity(MeetLogDetailActivity.class, detailIntent).setup().get();
        GridView attachments = detail.findViewById(R.id.gvImage);
        int toasts = ShadowToast.shownToastCount();
        attachments.performItemClick(null, 0, 0);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        String saved = ShadowToast.getTextOfLatestToast().toString();
        File download = new File(saved.substring(saved.indexOf('/')).trim());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(download.toPath()));
        assertEquals(attached.getMd5(), FileMd5Util.getFileMd5(download));
        // Saved before with the same md5: opened again without a download.
        Dialog shown = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        attachments.performItemClick(null, 0, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != shown);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PreviewLocalImageDialog);
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        detail.findViewById(R.id.tvSubmit).performClick();
        idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(detail.getString(R.string.meet_log_submit_success), ShadowToast.getTextOfLatestToast());
    }

    /** A document whose address has no dot after its last "/" is saved under its name, tagged with that last part. */
    @Test
    public void documentAddressWithoutDotNamesTheDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeetLogDetailBean detail = new MeetLogDetailBean();
        detail.setFileItems(new ArrayList<>(List.of(GsonFactory.gson.fromJson(
                "{\"name\":\"plan.pdf\",\"url\":\"http://127.0.0.1:1/minutes/abc\",\"type\":1}", FileItem.class))));
        MeetLogDetailActivity screen = Robolectric.buildActivity(MeetLogDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetLogDetailActivity.class).putExtra("Parcelable", detail)).setup().get();
        ListView files = screen.findViewById(R.id.lvFile);
        files.performItemClick(null, 0, 0);
        assertTrue(((FileItem) files.getAdapter().getItem(0)).getSavePath().endsWith("plan[abc].pdf"));
    }

    /** Picks the first row on the sub-screen that from opened, and hands its answer back. */
    private static void pick(Activity from, Class<? extends Activity> screen, int listId, boolean submit) {
        Activity picker = opened(from, screen);
        ListView list = picker.findViewById(listId);
        idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, 0, 0);
        if (submit) picker.findViewById(R.id.tvSubmit).performClick();
        returned(from, picker);
    }
}
