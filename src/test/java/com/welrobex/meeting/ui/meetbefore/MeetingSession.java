package com.welrobex.meeting.ui.meetbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The web and engine stand-ins as the start leaves them, and a signed-in web account, for the meeting screens' tests. */
final class MeetingSession {
    private static boolean freePort;

    private MeetingSession() {
    }

    /** After a test class: the web stand-in stopped, its port setting as it was. */
    static void end() {
        WebApiServer.stop();
        if (freePort) System.clearProperty("standin.web.port");
        freePort = false;
    }

    /** Fresh stand-in data, the default server's web root found, signed in on the login page as the seeded account (agreement read). */
    static LoginBean signIn() {
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        WebApiServer.start();
        WebApiServer.reset();
        PrefsStore.getInstance().setDeviceId("test-device");
        SessionManager.getInstance().clearSession();
        ImManager.getInstance().logout();
        PrefsStore.getInstance().putString("Address1", "127.0.0.1");
        final boolean[] done = new boolean[1];
        ConferenceController.getInstance().requestWebUrl("127.0.0.1", null, true, new ResultCallback<com.rensabex.WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, com.rensabex.WebUrlInfo data) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etPhoneAccount)).setText(WebApiServer.SEED_ACCOUNT);
        ((EditText) page.findViewById(R.id.etPassword)).setText(WebApiServer.SEED_PASSWORD);
        page.findViewById(R.id.btnLogin).performClick();
        idleUntil(page::isFinishing);
        assertOpened(page, MeetBeforeWebActivity.class);
        LoginBean bean = SessionManager.getInstance().getLoginBean();
        PrefsStore.getInstance().putInt("read_agreement_tips_" + bean.getUid(), 1);
        return bean;
    }

    static Intent assertOpened(Activity from, Class<?> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getClass().getSimpleName(), next);
        assertEquals(page.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
