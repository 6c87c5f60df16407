package com.welrobex.meeting.ui.meetbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.standin.web.WebApiServer;
import com.jalvavik.callback.Callback;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The web stand-in, its web root found and an account signed in, as the login leaves them for the screens. */
final class WebSession {
    private static boolean freePort;

    private WebSession() {
    }

    /** A fresh server state, the web root found, no one signed in. */
    static void begin() {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        WebApiServer.start();
        WebApiServer.reset();
        PrefsStore.getInstance().setDeviceId("test-device");
        SessionManager.getInstance().clearSession();
        SessionManager.getInstance().reset(true);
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
        assertEquals(WebApiServer.webRoot(), SessionManager.getInstance().getWebUrl());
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

    static Intent assertOpened(Activity from, Class<?> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(page.getName(), next.getComponent().getClassName());
        return next;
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

    static void dump(View root, String indent) { // DEBUG
        System.out.println(indent + root.getClass().getSimpleName() + " vis=" + root.getVisibility() + (root instanceof TextView ? " '" + ((TextView) root).getText() + "'" : ""));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) dump(((ViewGroup) root).getChildAt(i), indent + "  ");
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
