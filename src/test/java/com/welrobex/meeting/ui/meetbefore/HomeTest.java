package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.login.FastLoginActivity;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screens: web mode's tabs with the signed-in user, native mode's tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @AfterClass
    public static void stopServer() {
        MeetingSession.end();
    }

    /** Web home loads the user on resume: the meetings tab lists the user's meetings, the "mine" tab (shown selected) the user. */
    @Test
    public void webHomeShowsTheUserAndMeetings() {
        MeetingSession.signIn();
        MeetingScheduleTest.schedule("Weekly");
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        assertEquals(WebApiServer.SEED_ACCOUNT, home.getCurrentUser().getUserName());
        ListView list = home.findViewById(R.id.mListView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("Weekly", ((ConfInfoBean) list.getAdapter().getItem(0)).getConfName());
        assertEquals("Demo", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
        assertEquals(WebApiServer.SEED_PHONE, ((TextView) home.findViewById(R.id.tvPhone)).getText().toString());
        home.findViewById(R.id.myRb).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.myRb)).isChecked());
    }

    /** Without a web root, home lists the conferences of the quick sign-in and, in its contacts tab, the IM server's users; a conference opens its info, which enters it. */
    @Test
    public void nativeHomeListsTheSignInsConferences() {
        PrefsStore.getInstance().putString("Address1", "localhost");
        FastLoginActivity quick = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
        ((EditText) quick.findViewById(R.id.nicknameEt)).setText("ann");
        quick.findViewById(R.id.loginBtn).performClick();
        idleUntil(quick::isFinishing);

        MeetBeforeActivity home = Robolectric.buildActivity(MeetBeforeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.mListView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mRadioGroup).getVisibility());
        home.findViewById(R.id.mailListRb).performClick();
        ListView contacts = home.findViewById(R.id.listView);
        idleUntil(() -> contacts.getAdapter().getCount() > 0);
        assertEquals(WebApiServer.accounts().size(), contacts.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        MeetInfoActivity info = opened(home, MeetInfoActivity.class);
        assertEquals(String.valueOf(MeetingServer.DEMO_ROOM), ((TextView) info.findViewById(R.id.tvMeetID)).getText().toString());
        info.findViewById(R.id.btnEnterMeet).performClick();
        assertOpened(info, MeetActivity.class);
    }

    /** Home opened with a conference opens its meeting once, and not again when it is recreated. */
    @Test
    public void launchMeetingIsNotReopenedOnRecreation() {
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = MeetingServer.DEMO_ROOM;
        ActivityController<MeetBeforeActivity> home = Robolectric.buildActivity(MeetBeforeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetBeforeActivity.class).putExtra("Parcelable", conf)).setup();
        assertOpened(home.get(), MeetActivity.class);
        home.recreate();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
