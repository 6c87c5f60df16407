package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.ui.meetbefore.MeetingSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screens: web mode's tabs with the signed-in user, native mode's tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** Web home loads the user on resume and the meetings tab lists the user's meetings. */
    @Test
    public void webHomeListsMeetings() {
        MeetingSession.signIn();
        final boolean[] saved = new boolean[1];
        MeetingApi.getInstance().saveMeeting(null, "Weekly", "", "654321", true, "", null, null, null, "0", "1", 0, "0", bean -> saved[0] = bean != null);
        idleUntil(() -> saved[0]);
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        assertEquals(WebApiServer.SEED_ACCOUNT, home.getCurrentUser().getUserName());
        ListView list = home.findViewById(R.id.mListView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertNotNull(list);
    }
}
