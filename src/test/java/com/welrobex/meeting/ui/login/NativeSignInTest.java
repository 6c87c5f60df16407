package com.welrobex.meeting.ui.login;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static com.welrobex.meeting.Screens.signedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeActivity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing the server (LoginSetting2Activity) and the older sign-in of a server without a web root (LoginActivity and
 * the screens it opens), against the engine's stand-in: 127.0.0.1 has a web root, localhost only a meeting server.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSignInTest {

    @Before
    public void setUp() {
        signedOut();
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** A preset server that answers with a web root is kept; one that doesn't answer is not. */
    @Test
    public void answeringServerIsKept() {
        PrefsStore.getInstance().putString("Address1", "nowhere.invalid");
        LoginSetting2Activity settings = Robolectric.buildActivity(LoginSetting2Activity.class).setup().get();
        assertEquals("nowhere.invalid", ((TextView) settings.findViewById(R.id.etServerCustom)).getText().toString());
        settings.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.llServer2019).performClick();
        settings.findViewById(R.id.btnSave).performClick();
        idleUntil(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(settings.getString(R.string.default_address_2019_1), PrefsStore.getInstance().getString("Address1"));
        assertEquals(WebApiServer.webRoot(), SessionManager.getInstance().getWebUrl());
    }

    /** A custom server without a web root (-2) offers the old version; taken, the login page gives way to the native one. */
    @Test
    public void serverWithoutWebRootOpensTheNativeSignIn() {
        PrefsStore.getInstance().putString("Address1", "127.0.0.1");
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        page.findViewById(R.id.tvServerSetting).performClick();
        LoginSetting2Activity settings = opened(page, LoginSetting2Activity.class);
        settings.findViewById(R.id.llServerCustom).performClick();
        ((EditText) settings.findViewById(R.id.etServerCustom)).setText("localhost");
        settings.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals("localhost", PrefsStore.getInstance().getString("Address1"));
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getWebUrl()));
        returned(page, settings);
        assertTrue(page.isFinishing());
        assertOpened(page, LoginActivity.class);
    }

    /** An account of the server with its password: signed in for the next start, signed in to IM, home. */
    @Test
    public void accountSignInOpensHome() {
        PrefsStore.getInstance().putString("Address1", "localhost");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_account_login).performClick();
        AccountLoginActivity account = opened(login, AccountLoginActivity.class);
        ((EditText) account.findViewById(R.id.etAccount)).setText(WebApiServer.SEED_ACCOUNT);
        ((EditText) account.findViewById(R.id.etPassword)).setText(WebApiServer.SEED_PASSWORD);
        account.findViewById(R.id.loginBtn).performClick();
        idleUntil(account::isFinishing);
        returned(login, account);
        assertOpened(login, MeetBeforeActivity.class);
        assertTrue(PrefsStore.getInstance().isAutoLogin());
        assertEquals(MeetingServer.MODE_ACCOUNT, PrefsStore.getInstance().getMode());
        assertTrue(MeetingServer.imUsers().contains(WebApiServer.SEED_ACCOUNT));
    }

    /** A conference number with a nickname; its password (4120) is asked for on the next screen, then home. */
    @Test
    public void conferenceWithPasswordAsksForItThenOpensHome() {
        PrefsStore.getInstance().putString("Address1", "localhost");
        MeetingServer.openRoom(2001, "Board", "s3cret", "", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_conf_id_login).performClick();
        ConfIdLoginActivity byId = opened(login, ConfIdLoginActivity.class);
        ((EditText) byId.findViewById(R.id.etConfId)).setText("2001");
        ((EditText) byId.findViewById(R.id.nicknameEt)).setText("Ann");
        byId.findViewById(R.id.loginBtn).performClick();
        idleUntil(() -> shadowOf(byId).peekNextStartedActivity() != null);
        InputMeetPwdActivity password = opened(byId, InputMeetPwdActivity.class);
        ((EditText) password.findViewById(R.id.editMeetPwd)).setText("s3cret");
        password.findViewById(R.id.btnLogin).performClick();
        idleUntil(password::isFinishing);
        returned(byId, password);
        returned(login, byId);
        assertOpened(login, MeetBeforeActivity.class);
        assertEquals(2001, PrefsStore.getInstance().getConfId());
        assertEquals(MeetingServer.MODE_PASSWORD, PrefsStore.getInstance().getMode());
    }
}
