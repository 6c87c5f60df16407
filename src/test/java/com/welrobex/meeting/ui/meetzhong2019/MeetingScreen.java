package com.welrobex.meeting.ui.meetzhong2019;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error.ConferenceRequester;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.standin.engine.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A user in a meeting on the engine's stand-in, on the meeting screen (Meet2019Activity), for the meeting's tests. */
final class MeetingScreen {
    static final int ROOM = 5100;
    static final String CHAIR_PASSWORD = "chair1";
    final MeetingServer.Room room;
    final Meet2019Activity activity;

    private MeetingScreen(MeetingServer.Room room, Meet2019Activity activity) {
        this.room = room;
        this.activity = activity;
    }

    /** Opens the room (with a chair's password) and joins it as that user, as the meeting list opens the screen. */
    static MeetingScreen join(String name) {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MeetingServer.Room room = MeetingServer.room(ROOM) != null ? MeetingServer.room(ROOM)
                : MeetingServer.openRoom(ROOM, "Weekly", "", CHAIR_PASSWORD, true);
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = ROOM;
        conf.ConfName = room.name;
        conf.ServerIP = "localhost";
        conf.UserName = name;
        conf.Mode = (short) MeetingServer.MODE_PUBLIC;
        Intent intent = new Intent(app, Meet2019Activity.class).putExtra("Parcelable", conf);
        Meet2019Activity activity = Robolectric.buildActivity(Meet2019Activity.class, intent).setup().get();
        idleUntil(() -> MeetingState.getInstance().isConnected());
        return new MeetingScreen(room, activity);
    }

    /** Leaves the meeting as the app does before the next one. */
    void leave() {
        if (!activity.isFinishing()) {
            activity.exit();
            idleUntil(activity::isFinishing);
        }
    }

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
        activity.findViewById(id).performClick();
        idle();
    }

    /** The dialog fragment of that class that the screen shows (tagged by its class), or null. */
    <T extends Fragment> T shown(Class<T> type) {
        idle();
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.toString()));
    }

    /** Every text that the view and its children show. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) {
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
