package com.welrobex.meeting.ui.login;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.findWebRoot;
import static com.welrobex.meeting.Screens.idleUntil;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static com.welrobex.meeting.Screens.signIn;
import static com.welrobex.meeting.Screens.signedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavik.view.PayPwdEditText;
import com.welrobex.meeting.App;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetbefore.EnterpriseGuideActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.meeting.ui.meetbefore.SettingWebActivity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The web account's jobs on the login page and the screens it opens, against the web API's stand-in: a refused
 * sign-in, registering and retrieving a password by phone (with the code texted to the phone), logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {
    private static final String NEW_PHONE = "13900000002";

    @Before
    public void setUp() {
        signedOut();
        findWebRoot();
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

    /** A new user registers with a phone from the login page's entry: code, account, then signed in and home, which shows the name. */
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
        MeetBeforeWebActivity home = opened(page, MeetBeforeWebActivity.class);
        idleUntil(() -> "Ann".contentEquals(((TextView) home.findViewById(R.id.tvName)).getText()));
        assertEquals(NEW_PHONE, ((TextView) home.findViewById(R.id.tvPhone)).getText().toString());
        EnterpriseGuideActivity guide = opened(home, EnterpriseGuideActivity.class); // new, in no organisation
        guide.findViewById(R.id.tvSkip).performClick();
        assertTrue(guide.isFinishing());
    }

    /** A phone that is already registered gets no code: the screen that names its account. */
    @Test
    public void registeredPhoneNamesItsAccount() {
        RegisteredActivity taken = opened(registerWith(loginPage("", ""), WebApiServer.SEED_PHONE), RegisteredActivity.class);
        assertEquals("Demo", ((TextView) taken.findViewById(R.id.tvUserName)).getText().toString());
        assertNull(WebApiServer.lastPhoneCode(WebApiServer.SEED_PHONE));
    }

    /** An unregistered phone is offered the register entry: at sign-in (error 35), and when retrieving its password. */
    @Test
    public void unregisteredPhoneIsOfferedRegistration() {
        LoginWebActivity page = loginPage(NEW_PHONE, "abc12345");
        page.findViewById(R.id.btnLogin).performClick();
        acceptRegisterOffer(null);
        assertEquals(1, assertOpened(page, InputPhoneActivity.class).getIntExtra("Mode", 0));

        page.findViewById(R.id.tvForgetPassword).performClick();
        InputPhoneActivity phone = opened(page, InputPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.etPhone)).setText(NEW_PHONE);
        phone.findViewById(R.id.btnSubmit).performClick();
        acceptRegisterOffer(ShadowDialog.getLatestDialog());
        returned(page, phone);
        assertEquals(1, assertOpened(page, InputPhoneActivity.class).getIntExtra("Mode", 0));
    }

    /** The code texted to the phone: the code screen offers it from the SMS, and a tap enters it. */
    @Test
    public void textedCodeIsOfferedAndEntered() {
        requestCode(NEW_PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputPhoneCodeActivity.class)
                .putExtra("Mode", 1).putExtra("String", NEW_PHONE);
        InputPhoneCodeActivity code = Robolectric.buildActivity(InputPhoneCodeActivity.class, intent).setup().get();
        String sent = WebApiServer.lastPhoneCode(NEW_PHONE);
        assertEquals(View.GONE, code.findViewById(R.id.llAutoPhoneCode).getVisibility());
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Your verification code is " + sent + ", valid for 5 minutes."));
        idleUntil(() -> sent.equals(((TextView) code.findViewById(R.id.tvAutoPhoneCode)).getText().toString()));
        assertEquals(View.VISIBLE, code.findViewById(R.id.llAutoPhoneCode).getVisibility());
        code.findViewById(R.id.llAutoPhoneCode).performClick();
        idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null);
        Intent next = assertOpened(code, RegisterActivity.class);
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
        assertOpened(page, MeetBeforeWebActivity.class);
        assertEquals(WebApiServer.SEED_ACCOUNT, SessionManager.getInstance().getUserInfo().getUserName());
    }

    /** Logging out in the settings drops the session and opens the login page. */
    @Test
    public void logoutOpensTheLoginPage() {
        signIn(WebApiServer.SEED_PASSWORD, true);
        assertNotNull(SessionManager.getInstance().getToken());
        SettingWebActivity settings = Robolectric.buildActivity(SettingWebActivity.class).setup().get();
        settings.findViewById(R.id.btnOutLogin).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertOpened(settings, LoginWebActivity.class);
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance().getToken()));
    }

    /** Logging out while signed in to IM signs the account out of IM too. */
    @Test
    public void logoutSignsOutOfIm() {
        loginPage(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD).findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> ContactState.getInstance().getLoggedIn());
        SettingWebActivity settings = Robolectric.buildActivity(SettingWebActivity.class).setup().get();
        settings.findViewById(R.id.btnOutLogin).performClick();
        idleUntil(() -> !MeetingServer.imUsers().contains(WebApiServer.SEED_ACCOUNT));
    }

    /** A session that the server no longer knows (-2) logs out from the screen on top, back to the login page. */
    @Test
    public void expiredSessionOpensTheLoginPage() {
        // the activity callbacks that find the screen on top come with the first-run agreement
        ((App) RuntimeEnvironment.getApplication()).initThirdPartySdk();
        signIn(WebApiServer.SEED_PASSWORD, true);
        assertNotNull(SessionManager.getInstance().getToken());
        WebApiServer.reset();
        ActivityController<MeetBeforeWebActivity> screen = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup();
        MeetBeforeWebActivity home = screen.get();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertOpened(home, LoginWebActivity.class);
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
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvImmediatelyRegister).getVisibility());
        page.findViewById(R.id.tvImmediatelyRegister).performClick();
        InputPhoneActivity phone = opened(page, InputPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.etPhone)).setText(number);
        assertFalse(phone.findViewById(R.id.btnSubmit).isEnabled());
        phone.findViewById(R.id.cbAgreement).performClick();
        phone.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        return phone;
    }

    /** The offer to register that follows the earlier dialog, accepted. */
    private static void acceptRegisterOffer(Dialog earlier) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog() != earlier);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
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
}
