package com.welrobex.meeting.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavik.view.PayPwdEditText;
import com.welrobex.meeting.App;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.meeting.ui.meetbefore.SettingWebActivity;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The web account's jobs on the login page and the screens it opens, against the web API's stand-in: a refused
 * sign-in, registering and retrieving a password by phone (with the code texted to the phone), logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {
    private static final String NEW_PHONE = "13900000002";

    @Before
    public void setUp() {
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
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
    }

    /** A wrong password: the server's refusal as the app words it; the page stays, nobody is signed in. */
    @Test
    public void wrongPasswordShowsTheRefusal() {
        LoginWebActivity page = loginPage(WebApiServer.SEED_ACCOUNT, "wrong123");
        page.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(WebErrorMessages.getErrorMessage(page, WebApiServer.WRONG_PASSWORD), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getToken()));
    }

    /** An empty field keeps the button off, and the page's own check asks for it before any request. */
    @Test
    public void emptyPasswordIsAskedFor() {
        LoginWebActivity page = loginPage(WebApiServer.SEED_ACCOUNT, "");
        assertFalse(page.findViewById(R.id.btnLogin).isEnabled());
        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(page.getString(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getToken()));
    }

    /**
     * A new user registers with a phone (the login page's register entry sits behind the activation check, so the
     * try begins behind it): code, account, then signed in and home.
     */
    @Test
    public void registerByPhoneSignsIn() {
        LoginWebActivity page = loginPage("", "");
        InputPhoneActivity phone = registerWith(page, NEW_PHONE);
        InputPhoneCodeActivity code = opened(phone, InputPhoneCodeActivity.class);
        ((PayPwdEditText) code.findViewById(R.id.payPwdEditText)).setText(WebApiServer.lastPhoneCode(NEW_PHONE));
        idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null);
        RegisterActivity account = opened(code, RegisterActivity.class);
        ((EditText) account.findViewById(R.id.etUserName)).setText("Ann");
        ((EditText) account.findViewById(R.id.etPassword)).setText("abc12345");
        account.findViewById(R.id.btnSubmit).performClick();
        idleUntil(account::isFinishing);
        returned(code, account);
        returned(phone, code);
        returned(page, phone);
        idleUntil(page::isFinishing);
        assertEquals(MeetBeforeWebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NEW_PHONE, SessionManager.getInstance().getUserInfo().getUserPhone());
    }

    /** A phone that is already registered gets no code: the screen that names its account. */
    @Test
    public void registeredPhoneNamesItsAccount() {
        RegisteredActivity taken = opened(registerWith(loginPage("", ""), WebApiServer.SEED_PHONE), RegisteredActivity.class);
        assertEquals("Demo", ((TextView) taken.findViewById(R.id.tvUserName)).getText().toString());
        assertNull(WebApiServer.lastPhoneCode(WebApiServer.SEED_PHONE));
    }

    /** The code texted to the phone: the code screen offers it from the SMS, and a tap enters it. */
    @Test
    public void textedCodeIsOfferedAndEntered() {
        requestCode(NEW_PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputPhoneCodeActivity.class)
                .putExtra("Mode", 1).putExtra("String", NEW_PHONE);
        InputPhoneCodeActivity code = Robolectric.buildActivity(InputPhoneCodeActivity.class, intent).setup().get();
        String sent = WebApiServer.lastPhoneCode(NEW_PHONE);
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Your verification code is " + sent + ", valid for 5 minutes."));
        idleUntil(() -> sent.equals(((TextView) code.findViewById(R.id.tvAutoPhoneCode)).getText().toString()));
        code.findViewById(R.id.llAutoPhoneCode).performClick();
        idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null);
        Intent next = shadowOf(code).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sent, next.getStringExtra("code"));
    }

    /** A forgotten password: from the login page by phone and code to a new password, then signed in and home. */
    @Test
    public void retrievedPasswordSignsIn() {
        LoginWebActivity page = loginPage("", "");
        page.findViewById(R.id.tvForgetPassword).performClick();
        InputPhoneActivity phone = opened(page, InputPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.etPhone)).setText(WebApiServer.SEED_PHONE);
        phone.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        InputPhoneCodeActivity code = opened(phone, InputPhoneCodeActivity.class);
        ((PayPwdEditText) code.findViewById(R.id.payPwdEditText)).setText(WebApiServer.lastPhoneCode(WebApiServer.SEED_PHONE));
        idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null);
        RetrievePasswordActivity reset = opened(code, RetrievePasswordActivity.class);
        ((EditText) reset.findViewById(R.id.etPassword)).setText("new12345");
        reset.findViewById(R.id.btnSubmit).performClick();
        idleUntil(reset::isFinishing);
        returned(code, reset);
        returned(phone, code);
        returned(page, phone);
        idleUntil(page::isFinishing);
        assertEquals(MeetBeforeWebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WebApiServer.SEED_ACCOUNT, SessionManager.getInstance().getUserInfo().getUserName());
    }

    /** Logging out in the settings drops the session and opens the login page. */
    @Test
    public void logoutOpensTheLoginPage() {
        signIn();
        SettingWebActivity settings = Robolectric.buildActivity(SettingWebActivity.class).setup().get();
        settings.findViewById(R.id.btnOutLogin).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginWebActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getToken()));
    }

    /** A session that the server no longer knows (-2) logs out from the screen on top, back to the login page. */
    @Test
    public void expiredSessionOpensTheLoginPage() {
        // the activity callbacks that find the screen on top come with the first-run agreement
        ((App) RuntimeEnvironment.getApplication()).initThirdPartySdk();
        signIn();
        WebApiServer.reset();
        ActivityController<MeetBeforeWebActivity> screen = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup();
        MeetBeforeWebActivity home = screen.get();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getToken()));
        screen.destroy();
    }

    private static LoginWebActivity loginPage(String account, String password) {
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etPhoneAccount)).setText(account);
        ((EditText) page.findViewById(R.id.etPassword)).setText(password);
        return page;
    }

    /** The register entry: the phone typed, the agreement ticked (the button waits for it), "next". */
    private static InputPhoneActivity registerWith(LoginWebActivity page, String number) {
        Bundle mode = new Bundle();
        mode.putInt("Mode", 1);
        page.startForResult(LoginWebActivity.REQUEST_REGISTER, InputPhoneActivity.class, mode);
        InputPhoneActivity phone = opened(page, InputPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.etPhone)).setText(number);
        assertFalse(phone.findViewById(R.id.btnSubmit).isEnabled());
        phone.findViewById(R.id.cbAgreement).performClick();
        phone.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        return phone;
    }

    private static void signIn() {
        final boolean[] done = new boolean[1];
        MeetingApi.getInstance().login(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, true, result -> done[0] = true);
        idleUntil(() -> done[0]);
        assertNotNull(SessionManager.getInstance().getToken());
    }

    /** The server texts a code to the phone (register mode). */
    private static void requestCode(String phone) {
        MeetingApi.getInstance().requestPhoneCode(phone, "1", bean -> { });
        idleUntil(() -> WebApiServer.lastPhoneCode(phone) != null);
    }

    /** An SMS as the phone network delivers it: one GSM SMS-DELIVER PDU, the text in UCS-2. */
    private static Intent sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** The screen that this one opened, built as Android would. */
    private static <T extends Activity> T opened(Activity from, Class<T> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    /** Hands a finished screen's result back to the one that opened it. */
    private static void returned(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier done) {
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
