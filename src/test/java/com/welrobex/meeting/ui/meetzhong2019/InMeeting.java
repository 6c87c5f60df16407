package com.welrobex.meeting.ui.meetzhong2019;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rensabex.ConferenceInfo;
import com.jalvavik.crypto.KeyEncoder;
import com.rensabex.WebUrlInfo;
import com.welrobex.meeting.App;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.Screens;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.error.ConferenceRequester;
import com.welrobex.meeting.connect.im.ImRequestManager;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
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
        Screens.newProcess();
        SessionManager.getInstance().clearSession(); // no web root: an earlier test's, whose server is gone, answers late
        ((App) app).initThirdPartySdk();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return MeetingServer.openRoom(ROOM, "Weekly", "", "", true);
    }

    /** The web API's stand-in started afresh, its web root found, signed in as its seeded account (as the login leaves it). */
    public static void signIn() {
        if (System.getProperty("standin.web.port") == null) System.setProperty("standin.web.port", "0");
        WebApiServer.start();
        WebApiServer.reset();
        SessionManager.getInstance().clearSession();
        PrefsStore.getInstance().putString("Address1", "127.0.0.1");
        boolean[] done = new boolean[1];
        ConferenceController.getInstance().requestWebUrl("127.0.0.1", null, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int code, WebUrlInfo data) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        LoginBean[] login = new LoginBean[1];
        MeetingApi.getInstance().login(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, true, bean -> login[0] = bean);
        idleUntil(() -> login[0] != null);
        PrefsStore.getInstance().putString("userName", WebApiServer.SEED_ACCOUNT);
        PrefsStore.getInstance().putString("userPwd", WebApiServer.SEED_PASSWORD);
    }

    /** Signs the seeded account in at the IM server (the meeting server's host), as BaseLoginActivity does after the web sign-in. */
    public static void imSignIn() {
        PrefsStore.getInstance().saveImServer("localhost", 8876);
        // the IM queue unlocked, as in a new process: an earlier test's request (its contact list, which the engine stand-in
        // never answers) locks it for 5 s, as does one whose answer went with that test's looper
        ((ImRequestManager) ReflectionHelpers.getField(ImManager.getInstance(), "imConnection")).unlock();
        boolean[] in = new boolean[1];
        ImManager.getInstance().login(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, "localhost", 8876, new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                in[0] = success;
            }
        });
        idleUntil(() -> in[0] && ContactState.getInstance().getLoggedIn());
    }

    /** The signed-in account's new meeting (isReservedConf: "1" scheduled, "3" instant) as its own room: mode 0. */
    public static ConferenceInfo accountMeeting(String name, String type) {
        TimeItem start = TimeItem.nowRoundedUp();
        TimeItem during = new TimeItem();
        during.setHour(1);
        ConfInfoBean[] saved = new ConfInfoBean[1];
        MeetingApi.getInstance().saveMeeting(null, name, "8888", "123456", false, "", start, during, null, type, "1", 1, "0",
                bean -> saved[0] = bean);
        idleUntil(() -> saved[0] != null);
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = Integer.parseInt(saved[0].getConfId());
        conf.ConfName = name;
        conf.ServerIP = "127.0.0.1";
        conf.UserName = WebApiServer.SEED_ACCOUNT;
        conf.UserPassword = KeyEncoder.encode(WebApiServer.SEED_PASSWORD);
        conf.Mode = (short) MeetingServer.MODE_ACCOUNT;
        return conf;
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

    /** Robolectric's cameras as a phone has them: the back one (0) and the front one (1). */
    static void cameras() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Robolectric's cameras with these facings, at ids 0, 1, ... in order. */
    static void cameras(int... facings) {
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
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
        Screens.idle();
    }

    /** Lets the main looper run until done holds and the engine's worker has handed on all its answers. */
    public static void idleUntil(BooleanSupplier done) {
        Screens.idleUntil(done);
        Screens.idleUntil(InMeeting::engineAnswered);
    }

    /** No engine request queued or running: a request changes the server on the worker, then posts its answers to the main looper. */
    private static boolean engineAnswered() {
        Object requester = ReflectionHelpers.getStaticField(ConferenceRequester.class, "instance");
        if (requester == null) return true;
        ThreadPoolExecutor worker = ReflectionHelpers.getField(requester, "executor");
        return worker.getQueue().isEmpty() && worker.getActiveCount() == 0;
    }
}
