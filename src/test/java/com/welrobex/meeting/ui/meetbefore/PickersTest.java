package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.opened;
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
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.welrobex.meeting.Gallery;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.UserIdBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The pickers: local pictures and their preview, a text, a department, users (by mode) and removing chosen users. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private static final String BOB_PHONE = "13800000002";
    private static final String PICTURE = "/sdcard/DCIM/one.jpg"; // the device's gallery: one picture in DCIM

    @Before
    public void setUp() {
        WebSession.begin();
        WebSession.register(BOB_PHONE, "Bob", "bobpass12");
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
        SessionManager.getInstance().clearSelectedUsers();
    }

    @AfterClass
    public static void stopServer() {
        WebSession.end();
    }

    /** The gallery's pictures are listed; one opened in the preview is handed back as the choice. */
    @Test
    public void localPictureIsPreviewedAndChosen() {
        Gallery.holding(new File(PICTURE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocalPictureActivity.class).putExtra("multiSelect", false);
        SelectLocalPictureActivity select = Robolectric.buildActivity(SelectLocalPictureActivity.class, intent).setup().get();
        RecyclerView grid = select.findViewById(R.id.mRecyclerView);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_thumb).performClick();

        PreviewLocalPictureActivity shown = opened(select, PreviewLocalPictureActivity.class);
        shown.findViewById(R.id.llShare).performClick();
        returned(select, shown);
        assertTrue(select.isFinishing());
        @SuppressWarnings("unchecked") List<ImageItem> chosen = (List<ImageItem>) shadowOf(select).getResultIntent().getSerializableExtra("Serializable");
        assertEquals(PICTURE, chosen.get(0).path);
    }

    /** The text editor hands back what was typed over the given text. */
    @Test
    public void textIsEdited() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DescEditActivity.class)
                .putExtra("String", "old").putExtra("Mode", DescEditActivity.MODE_CONTENT);
        DescEditActivity edit = Robolectric.buildActivity(DescEditActivity.class, intent).setup().get();
        EditText text = edit.findViewById(R.id.etText);
        assertEquals("old", text.getText().toString());
        text.setText("agenda");
        edit.findViewById(R.id.tvSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("agenda", shadowOf(edit).getResultIntent().getStringExtra("String"));
    }

    /** A department must be ticked before it is handed back. */
    @Test
    public void departmentIsChosen() {
        assertNotNull(WebSession.<UserIdBean>call(cb -> MeetingApi.getInstance().addCompany("Acme", cb)));
        DepartmentSelectActivity depts = Robolectric.buildActivity(DepartmentSelectActivity.class).setup().get();
        ListView list = depts.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        depts.findViewById(R.id.tvSave).performClick();
        assertFalse(depts.isFinishing());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cbSelect)).setChecked(true);
        depts.findViewById(R.id.tvSave).performClick();
        assertTrue(depts.isFinishing());
        assertEquals("Acme", ((DeptInfoBean) shadowOf(depts).getResultIntent().getParcelableExtra("Parcelable")).getDeptName());
    }

    /** Adding participants (mode 0) picks from the contacts; the picked can be removed again on the removal screen. */
    @Test
    public void participantsArePickedAndRemoved() {
        UserInfoBean bob = call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb));
        List<UserInfoBean> added = call(cb -> MeetingApi.getInstance().addFriend(bob.getUserId(), cb));
        assertEquals(1, added.size());
        ConfSelectUser2Activity pick = pickUsers(ConfSelectUser2Activity.MODE_ADD_MEMBERS, null);
        ListView list = pick.findViewById(R.id.mListView);
        idleUntil(() -> findText(list, "Bob") != null);
        WebSession.tap(findText(list, "Bob"));
        assertEquals("1" + pick.getString(R.string.people), ((android.widget.TextView) pick.findViewById(R.id.tvUserCount)).getText().toString());
        pick.findViewById(R.id.tvSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(bob.getUserId(), SessionManager.getInstance().getSelectedUserList().get(0).getUserId());

        ConfRemoveUserActivity remove = Robolectric.buildActivity(ConfRemoveUserActivity.class).setup().get();
        ListView chosen = remove.findViewById(R.id.mListView);
        idleUntil(() -> chosen.getChildCount() == 1);
        chosen.getChildAt(0).findViewById(R.id.tvRemove).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
        assertTrue(SessionManager.getInstance().getSelectedUsers().isEmpty());
    }

    /** A multi-person call needs someone picked, and its creator can't be taken out. */
    @Test
    public void multiPersonCallNeedsPeopleAndKeepsItsCreator() {
        UserInfoBean bob = call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb));
        List<UserInfoBean> added = call(cb -> MeetingApi.getInstance().addFriend(bob.getUserId(), cb));
        assertEquals(1, added.size());
        ConfSelectUser2Activity pick = pickUsers(ConfSelectUser2Activity.MODE_CREATE_MULTI_CHAT, null);
        idleUntil(() -> findText(pick.findViewById(R.id.mListView), "Bob") != null && WebSession.settled(pick)); // then its creator
        pick.findViewById(R.id.tvSubmit).performClick();
        assertFalse(pick.isFinishing());

        UserInfoBean me = call(cb -> MeetingApi.getInstance().getCurrentUser(false, cb));
        SessionManager.getInstance().updateSelectedUser(me, true);
        pick.findViewById(R.id.tvLook).performClick();
        ListView chosen = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        shadowOf(chosen).populateItems();
        chosen.getChildAt(0).findViewById(R.id.tvRemove).performClick();
        assertEquals(1, SessionManager.getInstance().getSelectedUsers().size());
        assertEquals(pick.getString(R.string.dont_remove_multi_conversation_creat_man), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The vote filter (mode 5) lists the organisation's members and keeps one choice at a time. */
    @Test
    public void voteFilterKeepsOneMember() {
        assertNotNull(WebSession.<UserIdBean>call(cb -> MeetingApi.getInstance().addCompany("Acme", cb)));
        UserInfoBean me = call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb));
        WebSession.signIn(BOB_PHONE, "bobpass12");
        assertTrue(WebSession.<Boolean>call(cb -> MeetingApi.getInstance().joinOrgan(me.getCompId(), cb)));
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);

        ConfSelectUser2Activity pick = pickUsers(ConfSelectUser2Activity.MODE_VOTE_FILTER, me);
        ListView list = pick.findViewById(R.id.mListView);
        idleUntil(() -> findText(list, "Bob") != null && findText(list, "Demo") != null);
        WebSession.tap(findText(list, "Bob"));
        WebSession.tap(findText(list, "Demo"));
        assertEquals(1, SessionManager.getInstance().getSelectedUsers().size());
        assertEquals(me.getUserId(), SessionManager.getInstance().getSelectedUserList().get(0).getUserId());
    }

    private static ConfSelectUser2Activity pickUsers(int mode, UserInfoBean context) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfSelectUser2Activity.class).putExtra("Mode", mode);
        if (context != null) intent.putExtra("Parcelable", context);
        return Robolectric.buildActivity(ConfSelectUser2Activity.class, intent).setup().get();
    }
}
