package com.welrobex.meeting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.mng.update.UpdateActivity;
import com.welrobex.meeting.mng.update.UpdateManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.standin.StartApp;
import com.welrobex.standin.web.WebApiServer;
import com.rensabex.WebUrlInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start as Android runs it (App, then the launcher SplashActivity), with the engine's and the web API's
 * stand-ins: first-run consent, the route to the sign-in page of the server reached, a signed-in user, the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static String port;
    private SplashActivity splash;

    @BeforeClass
    public static void onUpdatePort() {
        // UpdateManager reads the update file on port 8880 of the server
        WebApiServer.stop();
        port = System.setProperty("standin.web.port", "8880");
    }

    @Before
    public void startServer() {
        WebApiServer.start();
        WebApiServer.reset();
        // one process, one Application on a device; here each test has its own
        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
        SessionManager.getInstance().clearSession();
    }

    @After
    public void clearSettings() {
        System.clearProperty("standin.engine.webroot");
        System.clearProperty("standin.engine.servers");
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
        if (port == null) System.clearProperty("standin.web.port");
        else System.setProperty("standin.web.port", port);
    }

    @Test
    public void agreeingOnFirstRunOpensTheWebSignIn() {
        launch();
        awaitDialog(R.id.btn2).findViewById(R.id.btn2).performClick();
        assertEquals(1, PrefsStore.getInstance().getInt("read_agreement_tips_"));
        assertEquals(LoginWebActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** No server answers the first run: the error dialog, whose button closes the app. */
    @Test
    public void unreachableServerOnFirstRunClosesTheApp() {
        PrefsStore.getInstance().putString("Address1", "nowhere.invalid");
        launch();
        Dialog error = awaitDialog(R.id.btn1);
        assertEquals(splash.getString(R.string.load_error), ((TextView) error.findViewById(R.id.tvContent)).getText().toString());
        error.findViewById(R.id.btn1).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningOnFirstRunClosesTheApp() {
        launch();
        awaitDialog(R.id.btn2).findViewById(R.id.btn1).performClick();
        idle(500);
        assertTrue(splash.isFinishing());
        assertEquals(0, PrefsStore.getInstance().getInt("read_agreement_tips_"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A server without a web root: the older native sign-in page. */
    @Test
    public void serverWithoutWebRootOpensTheNativeSignIn() {
        System.setProperty("standin.engine.webroot", "");
        System.setProperty("standin.engine.servers", "127.0.0.1");
        agreed();
        launch();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesPastTheSignIn() {
        agreed();
        Object[] done = new Object[1];
        ConferenceController.getInstance().requestWebUrl("127.0.0.1", null, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int code, WebUrlInfo info) {
                done[0] = info;
            }
        });
        await(() -> done[0] != null);
        done[0] = null;
        MeetingApi.getInstance().login(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, true, bean -> done[0] = bean);
        await(() -> done[0] != null);
        assertNotNull(SessionManager.getInstance().getToken());
        launch();
        assertEquals(MeetBeforeWebActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void newerReleaseOpensTheUpdate() {
        WebApiServer.publishUpdate("9.0", 900, 0, "fixes", null);
        agreed();
        launch();
        Intent update = awaitStarted();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        idle(2000);
        // the sign-in waits until the user answers the update: "later"
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StartApp.host();
        UpdateActivity answer = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        idle(100);
        answer.findViewById(R.id.update_later).performClick();
        assertEquals(LoginWebActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** "Update now" has the bound service download the whole release; not signed like the app, it is refused. */
    @Test
    public void updateNowDownloadsTheRelease() {
        WebApiServer.publishUpdate("9.0", 900, 0, "fixes", new byte[5000]);
        agreed();
        StartApp.host();
        launch();
        UpdateActivity answer = Robolectric.buildActivity(UpdateActivity.class, awaitStarted()).setup().get();
        idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer.findViewById(R.id.update_now).performClick();
        // not on Wi-Fi: it asks first
        awaitDialog(R.id.confirmBtn).findViewById(R.id.confirmBtn).performClick();
        TextView message = answer.findViewById(R.id.msgTv);
        await(() -> message.getText().toString().equals(answer.getString(R.string.net_error)));
        assertEquals(100, ((ProgressBar) answer.findViewById(R.id.pb)).getProgress());
    }

    /** The screen is closed (as on rotation) before the update check answers "no update": nothing follows. */
    @Test
    public void closingBeforeTheUpdateCheckAnswersEntersNothing() {
        WebApiServer.publishUpdate("1.0", 1, 0, "", null);
        agreed();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        synchronized (WebApiServer.class) { // the server answers the check only once the screen is gone
            Robolectric.buildActivity(SplashActivity.class, main).setup().pause().stop().destroy();
        }
        idle(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void agreed() {
        PrefsStore.getInstance().putInt("read_agreement_tips_", 1);
        PrefsStore.getInstance().setDeviceId("test-device");
    }

    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
    }

    /** The dialog showing with this button. */
    private Dialog awaitDialog(int button) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity started; a permission that the splash asks for is granted as the user would. */
    private Intent awaitStarted() {
        Intent[] next = new Intent[1];
        await(() -> {
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            if (asked != null && asked.requestCode == SplashActivity.REQUEST_PHONE_PERMISSION
                    && PrefsStore.getInstance().getDeviceId().isEmpty()) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            }
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // the system's permission screen has no component of the app
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
