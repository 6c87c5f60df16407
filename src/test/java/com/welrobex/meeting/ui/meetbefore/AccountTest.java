package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static com.welrobex.meeting.ui.meetbefore.WebSession.call;
import static com.welrobex.meeting.ui.meetbefore.WebSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.mng.update.UpdateActivity;
import com.welrobex.meeting.mng.update.UpdateManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.login.AccountLoginActivity;
import com.welrobex.meeting.ui.login.InputPhoneActivity;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** One's own account: profile, phone, password, privacy, settings, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        WebSession.begin();
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
    }

    @AfterClass
    public static void stopServer() {
        WebSession.end();
    }

    /** The profile opens from the "me" tab, renames the user and uploads a new photo from the album. */
    @Test
    public void profileRenamesAndUploadsPhoto() throws IOException {
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null);
        home.findViewById(R.id.myRb).performClick();
        home.findViewById(R.id.llUserInfo).performClick();
        MyInfoWebActivity info = opened(home, MyInfoWebActivity.class);
        idleUntil(() -> "Demo".contentEquals(((TextView) info.findViewById(R.id.tvName)).getText()));

        info.findViewById(R.id.llName).performClick();
        ModifyUserNameActivity name = opened(info, ModifyUserNameActivity.class);
        ((EditText) name.findViewById(R.id.editText)).setText("Dee");
        name.findViewById(R.id.btnSubmit).performClick();
        idleUntil(name::isFinishing);
        returned(info, name);
        idleUntil(() -> "Dee".contentEquals(((TextView) info.findViewById(R.id.tvName)).getText()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        info.findViewById(R.id.llLogo).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent album = assertOpened(info, SelectLocalPictureActivity.class);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("Serializable", pictures("me.png")));
        idleUntil(() -> WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).getLogo() != null);
    }

    /** The phone is unbound, then a new one is bound with the code texted to it. */
    @Test
    public void phoneUnbindThenBind() {
        MyInfoWebActivity info = Robolectric.buildActivity(MyInfoWebActivity.class).setup().get();
        idleUntil(() -> WebApiServer.SEED_PHONE.contentEquals(((TextView) info.findViewById(R.id.tvPhone)).getText()));
        info.findViewById(R.id.llPhone).performClick();
        Intent bound = assertOpened(info, BindPhoneInfoActivity.class);
        BindPhoneInfoActivity phone = Robolectric.buildActivity(BindPhoneInfoActivity.class, bound).setup().get();
        phone.findViewById(R.id.btnUnbindPhone).performClick();
        idleUntil(phone::isFinishing);
        shadowOf(info).receiveResult(bound, Activity.RESULT_OK, null);
        idleUntil(() -> info.getString(R.string.no_bind).contentEquals(((TextView) info.findViewById(R.id.tvPhone)).getText()));

        info.findViewById(R.id.llPhone).performClick();
        Intent input = assertOpened(info, InputPhoneActivity.class);
        assertEquals(4, input.getIntExtra("Mode", 0));
        String newPhone = "13900000009";
        VerificatPhoneBean sent = call(cb -> MeetingApi.getInstance().requestPhoneCode(newPhone, "4", cb));
        assertTrue(sent.isSuccess());
        shadowOf(info).receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra("telePhone", newPhone).putExtra("code", WebApiServer.lastPhoneCode(newPhone)));
        idleUntil(() -> newPhone.contentEquals(((TextView) info.findViewById(R.id.tvPhone)).getText()));
    }

    /** The password changes after the current one is confirmed; the app then signs out, and the new one signs in. */
    @Test
    public void passwordChangeSignsOut() {
        SettingWebActivity settings = Robolectric.buildActivity(SettingWebActivity.class).setup().get();
        settings.findViewById(R.id.tvUpdatePwd).performClick();
        UpdatePwdActivity pwd = opened(settings, UpdatePwdActivity.class);
        EditText current = pwd.findViewById(R.id.editCurrentPwd);
        current.setText("wrong123");
        pwd.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> WebSession.settled(pwd));
        assertEquals(View.GONE, pwd.findViewById(R.id.llSettingPwd).getVisibility());
        current.setText(WebApiServer.SEED_PASSWORD);
        pwd.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> pwd.findViewById(R.id.llSettingPwd).getVisibility() == View.VISIBLE);
        newPassword(pwd, LoginWebActivity.class);
        assertNull(SessionManager.getInstance().getLoginBean());
        LoginBean fresh = call(cb -> MeetingApi.getInstance().login(WebApiServer.SEED_ACCOUNT, "fresh123", false, cb));
        assertNotNull(fresh);
    }

    /** The personal privacy switch sets its rule on the server and shows it; the organisation's rows (OrganisationTest) are hidden outside one. */
    @Test
    public void privacySwitches() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        View personal = privacy.findViewById(R.id.ivPersonalSwitch);
        idleUntil(() -> privacy.findViewById(R.id.ivCreateSwitch).isSelected());
        assertFalse(personal.isSelected());
        assertEquals(View.GONE, privacy.findViewById(R.id.llOrgan).getVisibility());
        personal.performClick();
        idleUntil(personal::isSelected);
        personal.performClick();
        idleUntil(() -> !personal.isSelected());
    }

    /** Settings clear the cache, show the guides again and sign out to the login page. */
    @Test
    public void settingsClearResetAndSignOut() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        PrefsStore.getInstance().putInt("ShowGuideMeet2019Chat", 1);
        SettingWebActivity settings = Robolectric.buildActivity(SettingWebActivity.class).setup().get();
        settings.findViewById(R.id.llClearCache).performClick();
        idleUntil(() -> !cached.exists());
        WebSession.tap(WebSession.findText(settings.getWindow().getDecorView(), "guides"));
        assertEquals(0, PrefsStore.getInstance().getInt("ShowGuideMeet2019Chat"));

        settings.findViewById(R.id.btnOutLogin).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertOpened(settings, LoginWebActivity.class);
        assertNull(SessionManager.getInstance().getLoginBean());
    }

    /** About shows the version and, asked to check, offers a newer release that the server publishes. */
    @Test
    public void aboutChecksForUpdate() {
        String port = System.setProperty("standin.web.port", "8880"); // where UpdateManager looks, on the server
        WebApiServer.stop();
        try {
            WebSession.begin();
            ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null); // one per process: not this test's
            WebApiServer.publishUpdate("99.0", 9999, 0, "fixes", null);
            AboutHuaWangyunActivity about = Robolectric.buildActivity(AboutHuaWangyunActivity.class).setup().get();
            assertTrue(((TextView) about.findViewById(R.id.tvVersion)).length() > 0);
            about.findViewById(R.id.rlTestingNewVersion).performClick();
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(UpdateActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            WebApiServer.stop();
            System.setProperty("standin.web.port", port);
        }
    }

    /** Feedback with a picture reaches the server and thanks the user. */
    @Test
    public void feedbackIsSent() throws IOException {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.etDescribe)).setText("The video froze twice today.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = feedback.findViewById(R.id.mGridView);
        shadowOf(grid).populateItems();
        grid.getChildAt(0).findViewById(R.id.mImageView).performClick();
        Intent pick = assertOpened(feedback, SelectLocalPictureActivity.class);
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Serializable", pictures("shot.png")));
        feedback.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(feedback.getString(R.string.feedback_submit_success_tips), ((TextView) thanks.findViewById(R.id.tvMessage)).getText().toString());
        thanks.findViewById(R.id.btnSubmit).performClick();
        assertTrue(feedback.isFinishing());
    }

    /**
     * Signed in by account to a server without a web root (native mode): my info shows the IM name and renames it;
     * the settings change the password through the IM engine and sign out to the login page.
     */
    @Test
    public void nativeAccountRenamesAndChangesPassword() {
        SessionManager.getInstance().clearSession();
        PrefsStore.getInstance().putString("Address1", "localhost");
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(WebApiServer.SEED_ACCOUNT);
        ((EditText) login.findViewById(R.id.etPassword)).setText(WebApiServer.SEED_PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        idleUntil(login::isFinishing);
        assertTrue(MeetingServer.imUsers().contains(WebApiServer.SEED_ACCOUNT));

        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tvName);
        info.findViewById(R.id.llChangeName).performClick();
        ChangeNameActivity change = opened(info, ChangeNameActivity.class);
        ((EditText) change.findViewById(R.id.editChangName)).setText("Dee");
        change.findViewById(R.id.btnSave).performClick();
        idleUntil(change::isFinishing);
        returned(info, change);
        idleUntil(() -> "Dee".contentEquals(name.getText()));

        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.flChangePwd).performClick();
        ChangePwdActivity pwd = opened(settings, ChangePwdActivity.class);
        ((EditText) pwd.findViewById(R.id.editCurrentPwd)).setText(WebApiServer.SEED_PASSWORD);
        pwd.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.llSettingPwd).getVisibility());
        newPassword(pwd, LoginActivity.class);
        assertTrue(WebApiServer.checkPassword(WebApiServer.SEED_ACCOUNT, "fresh123"));
    }

    /** Types the new password twice, saves, confirms the sign-out, and checks the login page that opens. */
    private static void newPassword(Activity pwd, Class<?> login) {
        ((EditText) pwd.findViewById(R.id.editNewPwd)).setText("fresh123");
        ((EditText) pwd.findViewById(R.id.editAgainNewPwd)).setText("fresh123");
        pwd.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn2) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        assertOpened(pwd, login);
    }

    /** A small picture in the cache folder, as the album hands it back. */
    static ArrayList<ImageItem> pictures(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = f.getPath();
        item.name = name;
        ArrayList<ImageItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
