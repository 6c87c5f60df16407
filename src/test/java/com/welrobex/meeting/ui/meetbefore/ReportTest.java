package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.ui.meetzhong2019.AccusationActivity;
import com.welrobex.meeting.ui.meetzhong2019.AccusationListActivity;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reporting a meeting: a reason, a description and a picture go to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
    }

    @Test
    public void reportGoesOutWithItsReasonAndPicture() throws Exception {
        MeetingSession.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the meeting's "more" menu opens it: the meeting's id under "Mode".
        AccusationListActivity reasons = Robolectric.buildActivity(AccusationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccusationListActivity.class).putExtra("Mode", 1000)).setup().get();
        ((ListView) reasons.findViewById(R.id.mListView)).performItemClick(null, 2, 2);

        AccusationActivity report = opened(reasons, AccusationActivity.class);
        ((EditText) report.findViewById(R.id.etDescribe)).setText("Spam links");
        GridView images = report.findViewById(R.id.mGridView);
        images.getAdapter().getView(0, null, images).findViewById(R.id.mImageView).performClick();
        Intent pick = assertOpened(report, SelectLocalPictureActivity.class);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Serializable", new ArrayList<>(List.of(item))));
        assertTrue(report.findViewById(R.id.btnSubmit).isEnabled());
        report.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        returned(reasons, report);
        assertTrue(reasons.isFinishing());

        Map<String, Object> sent = WebApiServer.reports().get(0);
        Map<?, ?> fields = (Map<?, ?>) sent.get("fields");
        assertEquals("reportMutilUpload.do", sent.get("api"));
        assertEquals("3", fields.get("report"));
        assertEquals("1000", fields.get("confId"));
        assertEquals("Spam links", fields.get("describe"));
        assertTrue(sent.containsKey("file0"));
    }
}
