/*
 * The app's start on this machine, where Robolectric is the Android host: it starts the web API's stand-in, lets
 * Robolectric build the manifest's application and launcher activity as Android does (with the native engine's
 * stand-in, robolectric.properties), lets the main looper run and prints each screen that shows and its visible
 * texts. Before the launcher it does what a device does that Robolectric leaves to its caller (host(), which tests
 * call too). As a new user would, it clicks "agree" on the first-run agreement dialog and allows what the system asks.
 * Run: mvn -q test -Dtest=StartApp (not a *Test class, so `mvn test` leaves it out). Settings: those of the stand-ins.
 */
package com.welrobex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.mng.update.UpdateService;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long SETTLE_MS = 1500, LIMIT_MS = 30_000;
    private Activity shown;
    private Dialog dialog;
    private String toast;
    private ShadowActivity.PermissionsRequest answered;

    @AfterClass
    public static void stopServers() {
        WebApiServer.stop();
    }

    /**
     * What a device does for the app and Robolectric leaves to its caller, for this test's Application: the external
     * storage mounted, the media data of the app's sounds (each clip plays a minute), and the app's bound service
     * (UpdateService) created, its binder (onBind's) handed to whoever binds it.
     */
    public static void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(app, UpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(update, update.getComponent(),
                Robolectric.buildService(UpdateService.class, update).create().get().onBind(update));
    }

    @Test
    public void start() throws Exception {
        WebApiServer.start();
        host();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(pkg, found.get(0).activityInfo.name);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("application " + RuntimeEnvironment.getApplication().getClass().getName());
        open(launcher);
        settle();
        View agree = dialog == null ? null : dialog.findViewById(com.welrobex.meeting.R.id.btn2);
        if (agree != null) {
            System.out.println("> click \"" + (agree instanceof TextView ? ((TextView) agree).getText() : "agree") + "\"");
            agree.performClick();
            settle();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the looper (and its clock) until the screen has not changed for a while; prints each new screen. */
    private void settle() throws Exception {
        long start = System.currentTimeMillis(), still = start;
        print();
        while (System.currentTimeMillis() - still < SETTLE_MS && System.currentTimeMillis() - start < LIMIT_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            boolean changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                changed = true;
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(shown).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("> the system asks for " + String.join(", ", asked.requestedPermissions) + ": allow");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                shown.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                changed = true;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && !latest.isShowing()) latest = null;
            String latestToast = ShadowToast.getTextOfLatestToast();
            if (changed || latest != dialog || (latestToast != null && !latestToast.equals(toast))) {
                dialog = latest;
                toast = latestToast;
                print();
                still = System.currentTimeMillis();
            }
        }
    }

    private void print() {
        StringBuilder out = new StringBuilder("== screen: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        texts(shown.getWindow().getDecorView(), out);
        if (dialog != null) {
            out.append("\n== dialog: ").append(dialog.getClass().getName());
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (toast != null) out.append("\n== toast: ").append(toast);
        System.out.println(out);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) out.append("\n  ").append(v instanceof EditText ? "[" + text + "]" : text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
