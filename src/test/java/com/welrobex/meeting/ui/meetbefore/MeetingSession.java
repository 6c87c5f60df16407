package com.welrobex.meeting.ui.meetbefore;

import android.widget.EditText;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.Screens;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.Robolectric;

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
        Screens.newProcess();
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        Screens.signedOut();
        Screens.findWebRoot();
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etPhoneAccount)).setText(WebApiServer.SEED_ACCOUNT);
        ((EditText) page.findViewById(R.id.etPassword)).setText(WebApiServer.SEED_PASSWORD);
        page.findViewById(R.id.btnLogin).performClick();
        Screens.idleUntil(page::isFinishing);
        Screens.assertOpened(page, MeetBeforeWebActivity.class);
        LoginBean bean = SessionManager.getInstance().getLoginBean();
        PrefsStore.getInstance().putInt("read_agreement_tips_" + bean.getUid(), 1);
        return bean;
    }
}
