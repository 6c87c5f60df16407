package com.welrobex.meeting.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The activity stack that logout and the screens' dispatch rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManagerTest {
    public static class HomeScreen extends Activity {
    }

    public static class LoginScreen extends Activity {
    }

    private final AppManager manager = AppManager.getInstance();

    private Activity open(Class<? extends Activity> cls) {
        Activity activity = Robolectric.buildActivity(cls).create().get();
        manager.addActivity(activity);
        return activity;
    }

    @After
    public void clear() {
        for (Activity activity : manager.getAllActivities()) {
            manager.removeActivity(activity);
        }
    }

    @Test
    public void logoutKeepsOnlyTheLoginScreen() {
        Activity home = open(HomeScreen.class);
        Activity login = open(LoginScreen.class);
        Activity detail = open(HomeScreen.class);

        manager.finishAllExcept(LoginScreen.class);

        assertTrue(home.isFinishing());
        assertTrue(detail.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void topIsTheNewestScreenStillAlive() {
        Activity home = open(HomeScreen.class);
        Activity login = open(LoginScreen.class);
        manager.setCurrentActivity(login);

        manager.removeActivity(login);

        assertSame(home, manager.getTopActivity());
        assertSame(null, manager.getCurrentActivity());
        assertSame(home, AppManager.findActivity(HomeScreen.class));
    }
}
