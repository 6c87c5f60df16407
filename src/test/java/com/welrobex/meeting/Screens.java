package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import com.jalvavik.cache.CacheManager;
import com.rensabex.WebUrlInfo;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.api.UserCacheManager;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** The main looper, the screens that a screen opens, and the web stand-in's sign-in, for the Robolectric tests. */
public final class Screens {

    private Screens() {
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (time-out 10 s), then once more. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The intent of the next screen that from started, which must be page. */
    public static Intent assertOpened(Activity from, Class<?> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getClass().getSimpleName(), next);
        assertEquals(page.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen that from opened, built as Android would. */
    public static <T extends Activity> T opened(Activity from, Class<T> page) {
        return Robolectric.buildActivity(page, assertOpened(from, page)).setup().get();
    }

    /** Hands a finished screen's result back to the one that opened it. */
    public static void returned(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /**
     * As in a new process: the app's statics that outlive a test's Application start anew. No web client, local
     * contact cache or file cache of an earlier test (a load left in flight would hold their flags, the caches their
     * folders), no FileProvider paths of its files folder, no screens on the activity stack, no home tab waiting to be
     * shown, and no 1:1 call waiting (a call that no screen ended leaves the contacts' multi-select on).
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(MeetingApi.class, "instance", null);
        ReflectionHelpers.setStaticField(UserCacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        for (Activity stale : AppManager.getInstance().getAllActivities()) AppManager.getInstance().removeActivity(stale);
        ContactState.getInstance().setOutgoingCallPending(false);
        MeetBeforeWebActivity.pendingTabIndex = -1;
    }

    /** The web stand-in started on fresh data; nobody signed in, on the web or at the IM server. */
    public static void signedOut() {
        WebApiServer.start();
        WebApiServer.reset();
        PrefsStore.getInstance().setDeviceId("test-device");
        SessionManager.getInstance().clearSession();
        ImManager.getInstance().logout();
    }

    /** As the start leaves it: the default server stored, its web root found. */
    public static void findWebRoot() {
        PrefsStore.getInstance().putString("Address1", "127.0.0.1");
        final boolean[] done = new boolean[1];
        ConferenceController.getInstance().requestWebUrl("127.0.0.1", null, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, WebUrlInfo data) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        assertEquals(WebApiServer.webRoot(), SessionManager.getInstance().getWebUrl());
    }

    /** The seeded account's web sign-in (MeetingApi.login) with this password: its login, or null when refused. */
    public static LoginBean signIn(String password, boolean keep) {
        final LoginBean[] bean = new LoginBean[1];
        final boolean[] done = new boolean[1];
        MeetingApi.getInstance().login(WebApiServer.SEED_ACCOUNT, password, keep, result -> {
            bean[0] = result;
            done[0] = true;
        });
        idleUntil(() -> done[0]);
        return bean[0];
    }
}
