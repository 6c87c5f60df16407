package com.welrobex.meeting.ui.meetzhong2019;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.welrobex.meeting.App;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.meeting.connect.error.ConferenceRequester;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.standin.engine.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A user in a meeting on the engine's stand-in, on the meeting screen (Meet2019Activity, or MeetActivity), for the meeting's tests. */
final class MeetingScreen {
    static final int ROOM = 5100;
    static final String CHAIR_PASSWORD = "chair1";
    final MeetingServer.Room room;
    private final ActivityController<? extends BaseMeetActivity> controller;
    final BaseMeetActivity screen;
    /** The screen when it is Meet2019Activity. */
    final Meet2019Activity activity;

    private MeetingScreen(MeetingServer.Room room, ActivityController<? extends BaseMeetActivity> controller) {
        this.room = room;
        this.controller = controller;
        this.screen = controller.get();
        this.activity = this.screen instanceof Meet2019Activity ? (Meet2019Activity) this.screen : null;
    }

    static MeetingScreen join(String name) {
        return join(Meet2019Activity.class, name);
    }

    /** Opens the room afresh, with a chair's password, on the meeting server. */
    static MeetingServer.Room open() {
        return MeetingServer.openRoom(ROOM, "Weekly", "", CHAIR_PASSWORD, true);
    }

    /** Opens the room (with a chair's password) and joins it on that screen as that user, as the meeting list opens the screen. */
    static MeetingScreen join(Class<? extends BaseMeetActivity> type, String name) {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initThirdPartySdk(); // the agreement was read, as SplashActivity leaves it
        // a fresh start has no screens: the app's activity stack outlives the earlier tests' application
        for (Activity stale : AppManager.getInstance().getAllActivities()) AppManager.getInstance().removeActivity(stale);
        SessionManager.getInstance().clearSession(); // no web root: an earlier test's, whose server is gone, answers late
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MeetingServer.Room room = MeetingServer.room(ROOM) != null ? MeetingServer.room(ROOM) : open();
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = ROOM;
        conf.ConfName = room.name;
        conf.ServerIP = "localhost";
        conf.UserName = name;
        conf.Mode = (short) MeetingServer.MODE_PUBLIC;
        Intent intent = new Intent(app, type).putExtra("Parcelable", conf);
        ActivityController<? extends BaseMeetActivity> controller = Robolectric.buildActivity(type, intent).setup();
        idleUntil(() -> MeetingState.getInstance().isConnected());
        return new MeetingScreen(room, controller);
    }

    /** Leaves the meeting as the app does before the next one, and lets the system destroy the screen. */
    void leave() {
        if (!screen.isFinishing()) {
            screen.exit();
            idleUntil(screen::isFinishing);
        }
        controller.pause().stop().destroy();
    }

    /** Sends the screen to the background and brings it back, running between. */
    void pauseAndResume(Runnable between) {
        controller.pause();
        between.run();
        controller.resume();
    }

    /** Takes the chair with its password, as "More" does. */
    MeetingScreen asChair() {
        ConferenceController.getInstance().obtainChair(CHAIR_PASSWORD, new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
            }
        });
        idleUntil(() -> MeetingState.getInstance().isLeaderGranted());
        return this;
    }

    /** The server's copy of that user. */
    UserInfo user(String name) {
        for (UserInfo u : room.users) if (name.equals(u.UserName)) return u;
        return null;
    }

    /** The server's notice, as the engine raises it. */
    static void serverSays(int event, int param1, int param2, int param3, int param4) {
        ConferenceRequester.getInstance(null).getConfManager().callback(event, param1, param2, param3, param4);
        idle();
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The dialog fragment of that class that the screen shows (tagged by its class), or null. */
    <T extends Fragment> T shown(Class<T> type) {
        idle();
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.toString()));
    }

    /** The screen's fragment of that type (a tab page), or null. */
    <T extends Fragment> T page(Class<T> type) {
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Every text that the view and its children show. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The view under root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The first view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The list's rows as its adapter builds them. */
    static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getView(i, null, list));
        return out;
    }

    /** The row whose name (R.id.nameTv) is that user's. */
    static View row(ListView list, String name) {
        for (View row : rows(list)) {
            TextView nameView = row.findViewById(R.id.nameTv);
            if (nameView != null && name.equals(nameView.getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    static void idle() {
        InMeeting.idle();
    }

    static void idleUntil(BooleanSupplier done) {
        InMeeting.idleUntil(done);
    }
}
