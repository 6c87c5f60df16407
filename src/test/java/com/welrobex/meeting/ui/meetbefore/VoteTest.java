package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.entity.VoteInsertBean;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.entity.VoteMattersBean;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.meetbefore.fragment.VoteListFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ShareDialogFragment;
import com.welrobex.standin.StartApp;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Votes: created by an organisation's administrator, listed by state, cast with a signature, ended, copied, deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
    }

    /** A signed (not anonymous) vote with a description is created from the list, listed as not voted, and cast with the signature. */
    @Test
    public void voteIsCreatedListedAndCastWithSignature() {
        UserInfoBean admin = signInAsAdministrator();
        VoteListActivity list = Robolectric.buildActivity(VoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteListActivity.class).putExtra("Parcelable2", admin)).setup().get();
        list.findViewById(R.id.tvAddVote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rbVote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        Intent addIntent = assertOpened(list, VoteAddActivity.class);

        VoteAddActivity add = Robolectric.buildActivity(VoteAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.etTheme)).setText("Lunch");
        add.findViewById(R.id.flDesc).performClick();
        shadowOf(add).receiveResult(assertOpened(add, DescEditActivity.class), Activity.RESULT_OK, new Intent().putExtra("String", "Where to eat"));
        idleUntil(() -> true);
        fillEmptyFields(add.findViewById(R.id.lvVoteItem));
        add.findViewById(R.id.tvAllowAnon).performClick();
        add.findViewById(R.id.flStartTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        add.findViewById(R.id.flEndTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        add.findViewById(R.id.tvSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        VoteListFragment unvoted = page(list, VoteListFragment.STATE_UNVOTED);
        unvoted.reload(true, true);
        ListView rows = unvoted.getView().findViewById(R.id.mListView);
        idleUntil(() -> rows.getAdapter().getCount() > 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.llRoot).performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent submitIntent = assertOpened(list, VoteSubmitActivity.class);

        StartApp.host();
        VoteSubmitActivity submit = Robolectric.buildActivity(VoteSubmitActivity.class, submitIntent).setup().get();
        idleUntil(() -> true);
        submit.findViewById(R.id.ivSelect).performClick();
        submit.findViewById(R.id.tvSign).performClick();
        idleUntil(() -> true);
        ShareDialogFragment sign = (ShareDialogFragment) submit.getSupportFragmentManager().getFragments().get(0);
        View pad = sign.getView().findViewById(R.id.spSignPad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 80, 0));
        sign.getView().findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> submit.findViewById(R.id.ivSign).getVisibility() == View.VISIBLE);
        submit.findViewById(R.id.tvSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(submit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        assertEquals(1, votes(VoteListFragment.STATE_SUBMITTED).size());
        assertEquals("Where to eat", votes(VoteListFragment.STATE_SUBMITTED).get(0).getDescribes());
        assertEquals(0, votes(VoteListFragment.STATE_UNVOTED).size());
    }

    /** The administrator's menu on a vote's info: copy fills a new vote from it (to be given its voters), end closes it, delete removes it. */
    @Test
    public void voteInfoCopiesEndsAndDeletes() {
        UserInfoBean admin = signInAsAdministrator();
        createVote(admin, "Budget", 0);
        VoteListActivity list = Robolectric.buildActivity(VoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteListActivity.class).putExtra("Parcelable2", admin)).setup().get();

        VoteInfoActivity info = openInfo(list, VoteListFragment.STATE_UNVOTED);
        info.findViewById(R.id.ivVoteControl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mListView)).performItemClick(null, 1, 1);
        VoteAddActivity copy = opened(info, VoteAddActivity.class);
        assertEquals("Budget", ((EditText) copy.findViewById(R.id.etTheme)).getText().toString());
        copy.findViewById(R.id.tvSubmit).performClick();
        assertEquals(copy.getString(R.string.vote_add_people_tip), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.ivVoteControl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(info::isFinishing);
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("Mode", 0));
        assertEquals(1, votes(VoteListFragment.STATE_OVERDUE).size());

        info = openInfo(list, VoteListFragment.STATE_OVERDUE);
        info.findViewById(R.id.ivVoteControl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mListView)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(info::isFinishing);
        assertEquals(0, votes(VoteListFragment.STATE_ALL).size());
    }

    /** The filter's days (today to today) leave out a vote that starts later. */
    @Test
    public void filterKeepsTheVotesOfItsDays() {
        UserInfoBean admin = signInAsAdministrator();
        createVote(admin, "Now", 0);
        createVote(admin, "Later", 2);
        VoteListActivity list = Robolectric.buildActivity(VoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteListActivity.class).putExtra("Parcelable2", admin)).setup().get();
        page(list, VoteListFragment.STATE_UNVOTED);
        list.findViewById(R.id.tvFilter).performClick();
        FilterActivity filter = opened(list, FilterActivity.class);
        filter.findViewById(R.id.flStartTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        filter.findViewById(R.id.flEndTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        filter.findViewById(R.id.tvSubmit).performClick();
        returned(list, filter);

        ListView rows = page(list, VoteListFragment.STATE_UNVOTED).getView().findViewById(R.id.mListView);
        idleUntil(() -> rows.getAdapter().getCount() > 1);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Now", ((VoteBean) rows.getAdapter().getItem(0)).getTheme());
    }

    /** The list's tabs are labelled; back from adding, the first tab lists the vote published meanwhile. */
    @Test
    public void publishedVoteIsListedOnReturn() {
        UserInfoBean admin = signInAsAdministrator();
        ActivityController<VoteListActivity> screen = Robolectric.buildActivity(VoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteListActivity.class).putExtra("Parcelable2", admin)).setup();
        VoteListActivity list = screen.get();
        TabLayout tabs = list.findViewById(R.id.tl_vote_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add("" + tabs.getTabAt(i).getText());
        assertEquals(List.of("Not voted", "Voted", "Ended", "All"), titles);
        VoteListFragment unvoted = page(list, VoteListFragment.STATE_UNVOTED);
        assertEquals(View.VISIBLE, unvoted.getView().findViewById(R.id.llNoData).getVisibility());

        list.findViewById(R.id.tvAddVote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rbVote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        Intent add = assertOpened(list, VoteAddActivity.class);
        screen.pause();
        createVote(admin, "Lunch", 0); // saved as the add screen saves it (its own test)
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        screen.resume();
        ListView rows = unvoted.getView().findViewById(R.id.mListView);
        idleUntil(() -> rows.getAdapter().getCount() > 1);
        assertEquals("Lunch", ((VoteBean) rows.getAdapter().getItem(0)).getTheme());
    }

    /** The settings' multi-select count, selected whole and typed over, takes the new count. */
    @Test
    public void multiSelectCountIsTypedOver() {
        VoteSettingActivity settings = Robolectric.buildActivity(VoteSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteSettingActivity.class).putExtra("Multi", true).putExtra("MultiMax", 3)).setup().get();
        EditText count = settings.findViewById(R.id.etMultiMax);
        count.getText().replace(0, count.length(), "5");
        assertEquals("5", count.getText().toString());
    }

    /** A new vote's participant, the user passed in, is still listed after the screen is recreated. */
    @Test
    public void newVoteKeepsItsParticipantWhenRecreated() {
        UserInfoBean me = new UserInfoBean();
        me.setUserId("1");
        ActivityController<VoteAddActivity> add = Robolectric.buildActivity(VoteAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteAddActivity.class).putExtra("Parcelable2", me)).setup();
        int shown = ((GridView) add.get().findViewById(R.id.gvUsers)).getAdapter().getCount();
        add.recreate();
        assertEquals(shown, ((GridView) add.get().findViewById(R.id.gvUsers)).getAdapter().getCount());
    }

    /** The info of the first vote of a tab, opened from its row's "more". */
    private static VoteInfoActivity openInfo(VoteListActivity list, int state) {
        VoteListFragment tab = page(list, state);
        tab.reload(true, true);
        ListView rows = tab.getView().findViewById(R.id.mListView);
        idleUntil(() -> rows.getAdapter().getCount() > 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ivMore).performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return opened(list, VoteInfoActivity.class);
    }

    /** A one-matter, two-option anonymous vote of a day, starting in so many days, saved through the app's API. */
    private static void createVote(UserInfoBean admin, String theme, int inDays) {
        VoteInsertBean vote = new VoteInsertBean();
        vote.setCompId(admin.getCompId());
        vote.setType("0");
        vote.setDeptId(admin.getDpId());
        vote.setTheme(theme);
        TimeItem start = TimeItem.now();
        start.setDay(start.getDay() + inDays);
        vote.setStartTime(start.format("yyyy-MM-dd HH:mm:ss"));
        start.setDay(start.getDay() + 1);
        vote.setEndTime(start.format("yyyy-MM-dd HH:mm:ss"));
        vote.setConfLogId("");
        vote.setAnonymousVoting("1");
        vote.setConfUser(admin.getUserId());
        VoteMattersBean matter = new VoteMattersBean();
        matter.setType("2");
        matter.setOrderNumber("0");
        matter.setTheme("Approve?");
        matter.setMultiSelect("0");
        matter.setNumber("0");
        matter.setAllowWaiver("0");
        matter.setAllowCustom("0");
        List<VoteItemBean> options = new ArrayList<>();
        for (String o : new String[]{"Yes", "No"}) {
            VoteItemBean option = new VoteItemBean();
            option.setTheme(o);
            option.setOrderNumber("" + options.size());
            options.add(option);
        }
        matter.setOptions(options);
        vote.setItem(new ArrayList<>(List.of(matter)));
        final Boolean[] saved = new Boolean[1];
        MeetingApi.getInstance().saveVoteV2(vote, ok -> saved[0] = ok);
        idleUntil(() -> saved[0] != null);
        assertTrue(saved[0]);
    }

    /** Signed in, in an organisation of the user's own making (so its administrator). */
    static UserInfoBean signInAsAdministrator() {
        MeetingSession.signIn();
        // the meeting appointment's tip turned off, as after scheduling: votes and minutes are still confirmed and saved
        PrefsStore.getInstance().putInt("dont_tips_meet_appointment", 1);
        final boolean[] made = new boolean[1];
        MeetingApi.getInstance().addCompany("Acme", id -> made[0] = id != null);
        idleUntil(() -> made[0]);
        final UserInfoBean[] user = new UserInfoBean[1];
        MeetingApi.getInstance().getCurrentUser(true, u -> user[0] = u);
        idleUntil(() -> user[0] != null);
        return user[0];
    }

    /** The list's page of that state, once its load in flight has come back (a reload asked meanwhile is dropped). */
    private static VoteListFragment page(VoteListActivity list, int state) {
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f instanceof VoteListFragment && ((VoteListFragment) f).getListState() == state) {
                idleUntil(() -> !ReflectionHelpers.<Boolean>getField(f, "loading"));
                return (VoteListFragment) f;
            }
        throw new AssertionError("no page " + state);
    }

    private static List<VoteBean> votes(int state) {
        final Object[] found = new Object[1];
        MeetingApi.getInstance().queryVotes(state, "", "", "", "", "", 0, 20, v -> found[0] = v);
        idleUntil(() -> found[0] != null);
        return (List<VoteBean>) found[0];
    }

    private static void fillEmptyFields(View view) {
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) ((EditText) view).setText("Option " + view.hashCode());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fillEmptyFields(((ViewGroup) view).getChildAt(i));
    }
}
