package com.welrobex.meeting.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.rensabex.UserInfo;
import com.welrobex.meeting.session.MeetingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The server's video order arrives as shorts: ids above 32767 come negative and must still match. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ByteConverterTest {

    @Test
    public void videoSequenceKeepsUsersWithLargeIds() {
        UserInfo big = new UserInfo();
        big.UserID = 40000;
        UserInfo small = new UserInfo();
        small.UserID = 5;
        MeetingState state = MeetingState.getInstance();
        state.addVideoUser(big);
        state.addVideoUser(small);

        state.updateVideoSequence(new short[]{5, (short) 40000});

        List<UserInfo> order = state.getVideoUserList();
        assertEquals(2, order.size());
        assertEquals(5, order.get(0).UserID);
        assertEquals(40000, order.get(1).UserID);
    }
}
