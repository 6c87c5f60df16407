package com.welrobex.meeting.ui.login;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.findWebRoot;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.signIn;
import static com.welrobex.meeting.Screens.signedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screens through their bases (BaseLoginActivity, BaseLoginWebActivity, BaseStrictLoginActivity),
 * against the web API's and the engine's stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static boolean freePort;

    @Before
    public void setUp() {
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        signedOut();
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
        if (freePort) System.clearProperty("standin.web.port");
    }

    /** The account's password on the login page opens home, signed in to IM as the web user; the page closes. */
    @Test
    public void webSignInOpensHome() {
        findWebRoot();
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etPhoneAccount)).setText(WebApiServer.SEED_ACCOUNT);
        ((EditText) page.findViewById(R.id.etPassword)).setText(WebApiServer.SEED_PASSWORD);
        page.findViewById(R.id.btnLogin).performClick();
        idleUntil(page::isFinishing);
        assertOpened(page, MeetBeforeWebActivity.class);
        assertTrue(MeetingServer.imUsers().contains(WebApiServer.SEED_ACCOUNT));
        assertEquals(WebApiServer.SEED_ACCOUNT, SessionManager.getInstance().getUserInfo().getUserName());
    }

    /** A kept session goes home from the login page (loginFlow), unless the server no longer knows it. */
    @Test
    public void keptSessionGoesHomeOnlyWhileValid() {
        findWebRoot();
        assertNotNull(signIn(WebApiServer.SEED_PASSWORD, true));
        WebApiServer.reset();
        LoginWebActivity stale = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        idleUntil(() -> SessionManager.getInstance().getLoginBean() == null);
        assertFalse(stale.isFinishing());
        assertNull(shadowOf(stale).getNextStartedActivity());

        assertNotNull(signIn(WebApiServer.SEED_PASSWORD, true));
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        idleUntil(page::isFinishing);
        assertOpened(page, MeetBeforeWebActivity.class);
    }

    /** A strict step (new password) hands the sign-in back to the login page without keeping it in the session. */
    @Test
    public void strictStepHandsTheSignInBack() {
        findWebRoot();
        LoginBean bean = signIn(WebApiServer.SEED_PASSWORD, false);
        UserInfoBean user = new UserInfoBean();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginResetPwdActivity.class)
                .putExtras(LoginBundleHelper.createLoginBundle(null, bean, user));
        LoginResetPwdActivity step = Robolectric.buildActivity(LoginResetPwdActivity.class, intent).setup().get();
        ((EditText) step.findViewById(R.id.editNewPwd)).setText("newpass12");
        ((EditText) step.findViewById(R.id.editAgainNewPwd)).setText("newpass12");
        step.findViewById(R.id.btnSave).performClick();
        idleUntil(step::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        Intent result = shadowOf(step).getResultIntent();
        assertEquals(bean.getToken(), ((LoginBean) result.getParcelableExtra(LoginBundleFactory.LOGIN_BEAN_KEY)).getToken());
        assertNotNull(result.getParcelableExtra(LoginBundleFactory.USER_INFO_BEAN_KEY));
        assertNull(SessionManager.getInstance().getLoginBean());
        assertNotNull(signIn("newpass12", false));
    }

    /** Quick sign-in without a web root keeps the account and its IM server for the next start; no server keeps nothing. */
    @Test
    public void nativeSignInKeepsTheAccount() {
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.putString("Address1", "nowhere.invalid");
        FastLoginActivity failed = quickSignIn("ann");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(failed.isFinishing());
        assertFalse(prefs.isAutoLogin());

        prefs.putString("Address1", "localhost");
        FastLoginActivity quick = quickSignIn("ann");
        idleUntil(quick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        assertTrue(prefs.isAutoLogin());
        assertEquals("ann", prefs.getUserName());
        assertEquals(MeetingServer.MODE_DEMO, prefs.getMode());
        assertEquals("localhost", prefs.getServer());
        assertEquals("localhost", prefs.getImServerIp());
        assertTrue(MeetingServer.imUsers().contains("ann"));
    }

    private static FastLoginActivity quickSignIn(String nickname) {
        FastLoginActivity quick = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
        ((EditText) quick.findViewById(R.id.nicknameEt)).setText(nickname);
        quick.findViewById(R.id.loginBtn).performClick();
        return quick;
    }
}
