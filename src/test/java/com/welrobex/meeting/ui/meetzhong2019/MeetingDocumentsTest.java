package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.fragment;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idle;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idleUntil;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.rensabex.doc.entity.DocItem;
import com.welrobex.meeting.Gallery;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.error2.DocImageLoader;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.dialog.DocPreviewDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetzhong.dialog.DriveFileDialog;
import com.welrobex.meeting.ui.meetzhong.dialog.SelectLocalPictureDialog;
import com.welrobex.meeting.view.draw.SketchpadView2;
import com.welrobex.meeting.view.CustomViewPager;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Documents in the meeting: the library's list, open and share, pages, close; annotating; uploading pictures. */
@RunWith(RobolectricTestRunner.class)
public class MeetingDocumentsTest {
    private MeetingServer.Room room;
    private Meet2019Activity activity;

    @Before
    public void setUp() {
        room = InMeeting.open();
    }

    @After
    public void tearDown() {
        InMeeting.leave(activity);
    }

    @Test
    public void libraryDocumentIsSharedPagedAndClosed() {
        MeetingServer.Doc plan = MeetingServer.putDocument(InMeeting.ROOM, "Plan", png(40, 30), png(40, 30));
        DocItem shared = share(plan);
        // its first page comes from the document server onto the screen
        idleUntil(new File(DocImageLoader.buildDownloadPath("Plan", plan.id, 0))::exists);

        CustomViewPager pages = activity.findViewById(R.id.docViewPager);
        // a swipe to the next page
        pages.beginFakeDrag();
        pages.setCurrentItem(1, false);
        pages.endFakeDrag();
        idleUntil(() -> shared.getCurPage() == 1);

        activity.findViewById(R.id.tvData).performClick();
        idle();
        Dialog docs = ShadowDialog.getLatestDialog();
        ListView open = docs.findViewById(R.id.mListView);
        open.getAdapter().getView(0, null, open).findViewById(R.id.ivClose).performClick();
        idleUntil(room.openDocs::isEmpty);
        assertEquals(0, room.activeDoc);
        assertTrue(docs.findViewById(R.id.tvNoData).isShown());
    }

    @Test
    public void presenterDrawsOnThePageAndErasesIt() {
        DocItem shared = share(MeetingServer.putDocument(InMeeting.ROOM, "Plan", png(400, 300)));
        activity.findViewById(R.id.ivMark).performClick();
        SketchpadView2 page = activity.findViewById(R.id.mImageView);
        idleUntil(() -> page.getDrawable() != null);
        touch(page, MotionEvent.ACTION_DOWN, 50, 50);
        touch(page, MotionEvent.ACTION_MOVE, 60, 55);
        touch(page, MotionEvent.ACTION_UP, 60, 55);
        idleUntil(() -> room.drawings.size() == 1);
        assertEquals(shared.getViewId(), room.drawings.get(0).getDocId());

        activity.findViewById(R.id.ivMarkEraserP).performClick();
        touch(page, MotionEvent.ACTION_DOWN, 40, 40);
        touch(page, MotionEvent.ACTION_MOVE, 70, 70);
        touch(page, MotionEvent.ACTION_UP, 70, 70);
        idleUntil(room.drawings::isEmpty);
    }

    @Test
    public void presenterUploadsAPictureWhichIsShared() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        Files.write(picture.toPath(), png(400, 300));
        Gallery.holding(picture);
        activity = InMeeting.join(Meet2019Activity.class, "ann");
        present();

        activity.findViewById(R.id.tvData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llLocalPicture).performClick();
        RecyclerView grid = fragment(activity, SelectLocalPictureDialog.class).getView().findViewById(R.id.mRecyclerView);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCheck).performClick();
        fragment(activity, SelectLocalPictureDialog.class).getView().findViewById(R.id.btnShare).performClick();

        idleUntil(() -> room.openDocs.size() == 1);
        MeetingServer.Doc uploaded = room.library.get(0);
        assertTrue(uploaded.name.startsWith("ann-"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded.pages.get(0));
        assertArrayEquals(uploaded.id, room.openDocs.values().iterator().next().getFileID());
        // the server's "done" (event 15) reaches the screen on its own way, apart from the share
        idleUntil(() -> activity.getString(R.string.doc_upload_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shares the library's document from the document menu, asking to present first, as the one in front. */
    private DocItem share(MeetingServer.Doc doc) {
        activity = InMeeting.join(Meet2019Activity.class, "ann");
        activity.findViewById(R.id.tvData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llRemotePicture).performClick();
        ListView files = fragment(activity, DriveFileDialog.class).getView().findViewById(R.id.mListView);
        idleUntil(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        DocPreviewDialog preview = fragment(activity, DocPreviewDialog.class);
        // only the presenter shares: ask to present, then share
        preview.getView().findViewById(R.id.llShare).performClick();
        ((TipsDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        idleUntil(MeetingState.getInstance()::isSelfLeading);
        preview.getView().findViewById(R.id.llShare).performClick();
        idleUntil(() -> room.activeDoc != 0);
        DocItem shared = room.openDocs.get(room.activeDoc);
        assertArrayEquals(doc.id, shared.getFileID());
        return shared;
    }

    private void present() {
        ConferenceController.getInstance().obtainLeading(new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
            }
        });
        idleUntil(MeetingState.getInstance()::isSelfLeading);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }
}
