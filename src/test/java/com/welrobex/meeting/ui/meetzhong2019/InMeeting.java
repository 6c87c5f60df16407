package com.welrobex.meeting.ui.meetzhong2019;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rensabex.ConferenceInfo;
import com.welrobex.meeting.App;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.standin.engine.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** A meeting room on the engine's stand-in, and the app's meeting screens joining it, for the in-meeting tests. */
public final class InMeeting {
    public static final int ROOM = 4711;
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private InMeeting() {
    }

    /** The app as the splash leaves it (agreement read, permissions granted), and an open room "Weekly" on the meeting server. */
    public static MeetingServer.Room open() {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initThirdPartySdk();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return MeetingServer.openRoom(ROOM, "Weekly", "", "", true);
    }

    /** The room as the conference list hands it to a meeting screen. */
    public static ConferenceInfo conference(String user) {
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = ROOM;
        conf.ConfName = "Weekly";
        conf.ServerIP = "localhost";
        conf.UserName = user;
        conf.Mode = (short) MeetingServer.MODE_PUBLIC;
        return conf;
    }

    /** Opens the screen for the room and waits until it is in the meeting and on the document server. */
    public static <T extends BaseMeetActivity> T join(Class<T> screen, String user) {
        return join(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Parcelable", conference(user)));
    }

    /** Opens the screen with that intent and waits until it is in the meeting and on the document server. */
    public static <T extends BaseMeetActivity> T join(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        idleUntil(() -> MeetingState.getInstance().isConnected() && DocumentState.getInstance().getEditable());
        return controller.get();
    }

    /** Leaves the meeting as the app does before the next one, and lets the system destroy the screen. */
    public static void leave(BaseMeetActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.exit();
            idleUntil(activity::isFinishing);
        }
        ActivityController<?> controller = screens.remove(activity);
        if (controller != null) controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.toString());
    }

    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** A picture (PNG) as a phone keeps it. */
    public static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
}
