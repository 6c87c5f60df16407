package com.welrobex.meeting.ui.meetbefore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrobex.meeting.App;
import com.welrobex.meeting.PrefKeys;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.Screens;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.standin.web.WebApiServer;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.callback.Callback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The web stand-in, its web root found and an account signed in, as the login leaves them for the screens. */
final class WebSession {
    private static boolean freePort;

    private WebSession() {
    }

    /**
     * As the start leaves the app once the agreement is accepted, in a new process: a fresh server state, the web
     * root found, no one signed in.
     */
    static void begin() {
        Screens.newProcess();
        PrefsStore.getInstance().putInt(PrefKeys.KEY_READ_AGREEMENT_TIPS, 1);
        ((App) RuntimeEnvironment.getApplication()).initThirdPartySdk();
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        Screens.signedOut();
        Screens.findWebRoot();
    }

    static void end() {
        WebApiServer.stop();
        if (freePort) System.clearProperty("standin.web.port");
    }

    /** Registers an account with its phone as the name (code as texted), and hands back nothing: sign in to use it. */
    static void register(String phone, String displayName, String password) {
        VerificatPhoneBean sent = call(cb -> MeetingApi.getInstance().requestPhoneCode(phone, "1", cb));
        assertNotNull(sent);
        String code = WebApiServer.lastPhoneCode(phone);
        assertTrue(call(cb -> MeetingApi.getInstance().registerUser(displayName, phone, password, code, cb)));
    }

    /** Signs in (kept in the session) and loads the user, as the login flow does. */
    static UserInfoBean signIn(String account, String password) {
        SessionManager.getInstance().reset(true);
        LoginBean login = call(cb -> MeetingApi.getInstance().login(account, password, true, cb));
        assertNotNull(login);
        PrefsStore.getInstance().putInt("read_agreement_tips_" + login.getUid(), 1);
        PrefsStore.getInstance().putString("userName", account);
        PrefsStore.getInstance().putString("userPwd", password);
        UserInfoBean me = call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb));
        assertNotNull(me);
        return me;
    }

    static <T> T call(Consumer<Callback<T>> request) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.accept(r -> {
            result[0] = r;
            done[0] = true;
        });
        idleUntil(() -> done[0]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** The first TextView under root whose text holds text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The screen shows no loading dialog: what it asked the server for has come back. */
    static boolean settled(KenBaseActivity screen) {
        Dialog loading = ReflectionHelpers.getField(screen, "loadingDialog");
        return loading == null || !loading.isShowing();
    }

    /** Clicks the nearest view at or above v that listens for clicks, as a tap on v does. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: lays out changed lists
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
