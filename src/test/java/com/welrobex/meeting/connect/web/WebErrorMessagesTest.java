package com.welrobex.meeting.connect.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.welrobex.meeting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the user reads when a web call fails: the server's code, or the app's own -900x codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebErrorMessagesTest {

    @Test
    public void eachReplyCodeGetsItsTextAndUnknownOrLocalCodesKeepTheirNumber() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.web_error_token), WebErrorMessages.getErrorMessage(c, -2));
        assertEquals(c.getString(R.string.web_error_code_35), WebErrorMessages.getErrorMessage(c, 35));
        assertEquals(c.getString(R.string.json_analysis_fail) + "-9003", WebErrorMessages.getErrorMessage(c, -9003));
        assertEquals(c.getString(R.string.unexpectederror2) + "，web-errorCode:99", WebErrorMessages.getErrorMessage(c, 99));
        assertNull(WebErrorMessages.getErrorMessage(null, 1));
    }
}
