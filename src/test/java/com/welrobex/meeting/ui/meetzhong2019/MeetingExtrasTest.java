package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.fragment;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idle;
import static com.welrobex.meeting.ui.meetzhong2019.InMeeting.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.dialog.OneKeyCallDialog;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.VoteListActivity;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.AttenderFragment;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The meeting screen in one's own (account) meeting: the votes button, calling contacts in (OneKeyCallDialog) and
 * the title banner.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingExtrasTest {
    private ConferenceInfo conf;
    private ConfInfoBean bean;
    private Meet2019Activity activity;

    @Before
    public void setUp() {
        InMeeting.open();
        InMeeting.signIn();
        conf = InMeeting.accountMeeting("Board", "1");
        ConfInfoBean[] found = new ConfInfoBean[1];
        MeetingApi.getInstance().queryMeetingById(String.valueOf(conf.ConfID), b -> found[0] = b);
        idleUntil(() -> found[0] != null);
        bean = found[0];
    }

    @After
    public void tearDown() {
        InMeeting.leave(activity);
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** Opens the meeting as ConfInfoActivity does: the conference and its web bean. */
    private void join() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Meet2019Activity.class)
                .putExtra("Parcelable", conf).putExtra(Meet2019Activity.EXTRA_CONF_INFO_BEAN, bean);
        activity = InMeeting.join(Meet2019Activity.class, intent);
    }

    @Test
    public void theVoteButtonOpensTheMeetingsVotes() {
        join();
        // the button hands on the current user, which the screen loads from the web after joining
        idleUntil(() -> ReflectionHelpers.getField(activity, "userInfoBean") != null);
        View vote = activity.findViewById(R.id.ivVote);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flVote).getVisibility());
        vote.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoteListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bean.getConfId(), ((ConfInfoBean) next.getParcelableExtra("Parcelable")).getConfId());
        assertEquals(WebApiServer.SEED_ACCOUNT, ((UserInfoBean) next.getParcelableExtra("Parcelable2")).getUserName());
    }

    /** Opened with the conference alone, as joining by number opens it, the screen fetches the web bean itself. */
    @Test
    public void withoutItsWebBeanTheMeetingFetchesIt() {
        activity = InMeeting.join(Meet2019Activity.class, new Intent(RuntimeEnvironment.getApplication(), Meet2019Activity.class).putExtra("Parcelable", conf));
        idleUntil(() -> activity.getConfInfoBean() != null);
        idle();
        assertEquals(bean.getConfId(), activity.getConfInfoBean().getConfId());
    }

    @Test
    public void theChairCallsAContactIn() {
        String bob = WebApiServer.addAccount("bob", "Bob", "bob123");
        List<?>[] added = new List<?>[1];
        MeetingApi.getInstance().addFriend(bob, list -> added[0] = list);
        idleUntil(() -> added[0] != null);
        InMeeting.imSignIn();
        join();
        ConferenceController.getInstance().obtainChair("123456", new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
            }
        });
        idleUntil(MeetingState.getInstance()::isLeaderGranted);

        activity.findViewById(R.id.tvAttender).performClick();
        fragment(activity, AttenderFragment.class).getView().findViewById(R.id.tvCallJoinMeet).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        String contacts = activity.getString(R.string.address_book_calling);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (contacts.equals(((TypeItem) menu.getAdapter().getItem(i)).getName())) menu.performItemClick(null, i, i);
        OneKeyCallDialog call = fragment(activity, OneKeyCallDialog.class);
        assertNotNull(call);
        ListView people = call.getView().findViewById(R.id.mListView);
        idleUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            TextView name = row.findViewById(R.id.tvName);
            if (name != null && "Bob".equals(name.getText().toString())) row.findViewById(R.id.llRoot).performClick();
        }
        call.getView().findViewById(R.id.tvOneKeyCall).performClick();
        idleUntil(() -> MeetingServer.invitations().size() == 1);
        assertEquals("bob", MeetingServer.invitations().get(0).to);
    }

    @Test
    public void theTitleBannerShowsTheConsolesTitle() {
        join();
        MeetingServer.setTitle(conf.ConfID, "Budget first");
        idle();
        assertEquals("Budget first", ((TextView) activity.findViewById(R.id.tvRollNotice)).getText().toString());
    }
}
