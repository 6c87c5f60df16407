package com.welrobex.meeting.ui.meetbefore;

import static com.welrobex.meeting.Screens.assertOpened;
import static com.welrobex.meeting.Screens.opened;
import static com.welrobex.meeting.Screens.returned;
import static com.welrobex.meeting.ui.meetbefore.WebSession.call;
import static com.welrobex.meeting.ui.meetbefore.WebSession.findText;
import static com.welrobex.meeting.ui.meetbefore.WebSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.UserIdBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.MyCaprureActivity;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The organisation: entry, create, join by id or code, withdraw, invite, my organisation, its profile, handing over
 * the administrator and leaving, the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {
    private static final String BOB_PHONE = "13800000002", BOB_PWD = "bobpass12";

    @Before
    public void setUp() {
        WebSession.begin();
        WebSession.register(BOB_PHONE, "Bob", BOB_PWD);
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
    }

    @AfterClass
    public static void stopServer() {
        WebSession.end();
    }

    /**
     * Creating an organisation from the guide of the contacts tab's organisation entry makes one its administrator and
     * opens the invite page, which copies the join link.
     */
    @Test
    public void createOrganisationThenInvite() {
        EnterpriseMailListActivity guide = opened(organisationEntry(), EnterpriseMailListActivity.class);
        idleUntil(() -> WebSession.settled(guide));
        assertTrue(guide.findViewById(R.id.llCreate).isShown());
        guide.findViewById(R.id.llCreate).performClick();
        EnterpriseCreateActivity create = opened(guide, EnterpriseCreateActivity.class);
        idleUntil(() -> WebSession.settled(create));
        ((EditText) create.findViewById(R.id.etName)).setText("Acme");
        ((CheckBox) create.findViewById(R.id.cbAgreement)).setChecked(true);
        assertTrue(create.findViewById(R.id.btnSubmit).isEnabled());
        create.findViewById(R.id.btnSubmit).performClick();
        idleUntil(create::isFinishing);
        Intent success = assertOpened(create, EnterpriseCreateSuccess2Activity.class);
        returned(guide, create);
        assertTrue(guide.isFinishing());
        UserInfoBean me = call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb));
        assertTrue(me.isInComp() && me.isSuperAdmin());
        assertEquals("Acme", me.getCompTrueName());

        EnterpriseCreateSuccess2Activity invite = Robolectric.buildActivity(EnterpriseCreateSuccess2Activity.class, success).setup().get();
        idleUntil(() -> WebSession.settled(invite));
        invite.findViewById(R.id.tvInvite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareLine).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MeetingApi.getOrganShareLink(me), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.tvInvite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareQrcode).performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Acme"));
    }

    /** Joining by id where joins are approved leaves an application, which the contacts tab offers to withdraw. */
    @Test
    public void joinByIdThenWithdraw() {
        String compId = createOrg("Acme");
        assertTrue(WebSession.<Boolean>call(cb -> MeetingApi.getInstance().setExamineRequired("1", cb)));
        WebSession.signIn(BOB_PHONE, BOB_PWD);
        joinById(compId);
        assertEquals(1, WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).getUserStatus());

        MeetBeforeWebActivity home = organisationEntry();
        Intent giveUp = assertOpened(home, EnterpriseJoinGiveUp2Activity.class);
        EnterpriseJoinGiveUp2Activity withdraw = Robolectric.buildActivity(EnterpriseJoinGiveUp2Activity.class, giveUp).setup().get();
        idleUntil(() -> "Acme".contentEquals(((TextView) withdraw.findViewById(R.id.tvName)).getText()));
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idleUntil(withdraw::isFinishing);
        assertOpened(withdraw, EnterpriseMailListActivity.class);
        assertEquals(0, WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).getUserStatus());
    }

    /** A scanned organisation code joins it; scanned again by a member, it offers to leave. */
    @Test
    public void joinByCodeThenLeave() {
        createOrg("Acme");
        String link = MeetingApi.getOrganShareLink(call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)));
        WebSession.signIn(BOB_PHONE, BOB_PWD);

        EnterpriseShareJoinActivity join = Robolectric.buildActivity(EnterpriseShareJoinActivity.class, scan(link, EnterpriseShareJoinActivity.class)).setup().get();
        idleUntil(() -> "Acme".contentEquals(((TextView) join.findViewById(R.id.tvOrganName)).getText()));
        join.findViewById(R.id.btnSubmit).performClick();
        idleUntil(join::isFinishing);
        assertTrue(WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).isInComp());

        EnterpriseShareInCompActivity member = Robolectric.buildActivity(EnterpriseShareInCompActivity.class, scan(link, EnterpriseShareInCompActivity.class)).setup().get();
        idleUntil(() -> "Acme".contentEquals(((TextView) member.findViewById(R.id.tvOrganName)).getText()));
        member.findViewById(R.id.btnSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(member::isFinishing);
        assertFalse(WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).isInComp());
    }

    /** Joining by id where joins need no approval makes one a member: the contacts tab's entry lists the colleagues. */
    @Test
    public void joinByIdWithoutApproval() {
        String compId = createOrg("Acme");
        WebSession.signIn(BOB_PHONE, BOB_PWD);
        joinById(compId);
        EnterpriseMailListActivity colleagues = opened(organisationEntry(), EnterpriseMailListActivity.class);
        idleUntil(() -> findText(colleagues.findViewById(R.id.mListView), "Demo") != null);
        assertEquals("Acme", ((TextView) colleagues.findViewById(R.id.titleTv)).getText().toString());
    }

    /** Home's contacts tab, once its contacts have loaded (a second load waits for none). */
    private static MeetBeforeWebActivity contactsTab() {
        MeetBeforeWebActivity home = home().get();
        home.findViewById(R.id.mailListRb).performClick();
        Object contacts = ReflectionHelpers.getField(home, "mailListFragment");
        idleUntil(() -> !ReflectionHelpers.<Boolean>getField(contacts, "contactsStale") && !MeetingApi.getInstance().isFriendsLoading());
        return home;
    }

    /** The contacts tab's organisation entry tapped. */
    private static MeetBeforeWebActivity organisationEntry() {
        MeetBeforeWebActivity home = contactsTab();
        home.findViewById(R.id.llEnterpriseMailList).performClick();
        return home;
    }

    /** The organisation guide of one in no organisation: join by id; the join closes the guide. */
    private static void joinById(String compId) {
        EnterpriseMailListActivity guide = opened(organisationEntry(), EnterpriseMailListActivity.class);
        idleUntil(() -> WebSession.settled(guide));
        assertTrue(guide.findViewById(R.id.llOrganIdJoin).isShown());
        guide.findViewById(R.id.llOrganIdJoin).performClick();
        EnterpriseJoinActivity join = opened(guide, EnterpriseJoinActivity.class);
        idleUntil(() -> WebSession.settled(join)); // the current user, whose status the submit reads
        ((EditText) join.findViewById(R.id.etCompId)).setText(compId);
        join.findViewById(R.id.btnSubmit).performClick();
        idleUntil(join::isFinishing);
        returned(guide, join);
        assertTrue(guide.isFinishing());
    }

    /** The contacts tab's organisation entry lists the colleagues; the "me" tab opens my organisation, which shares it. */
    @Test
    public void colleaguesAndMyOrganisation() {
        String compId = organisation(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, BOB_PHONE, BOB_PWD);
        MeetBeforeWebActivity home = organisationEntry();
        assertNotNull(findText(home.getWindow().getDecorView(), home.getResources().getQuantityString(R.plurals.mail_list_num_tips, 1, 1)));
        EnterpriseMailListActivity colleagues = opened(home, EnterpriseMailListActivity.class);
        idleUntil(() -> findText(colleagues.findViewById(R.id.mListView), "Bob") != null);

        MyEnterpriseActivity mine = myOrganisation(home);
        assertTrue(((TextView) mine.findViewById(R.id.tvOrganId)).getText().toString().endsWith(compId));
        assertEquals("Demo", ((TextView) mine.findViewById(R.id.tvSystemAdmin)).getText().toString());
        assertEquals(WebApiServer.SEED_PHONE, ((TextView) mine.findViewById(R.id.tvContactInformation)).getText().toString());
        mine.findViewById(R.id.tvShareOrgan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareLine).performClick();
        assertEquals(MeetingApi.getOrganShareLink(home.getCurrentUser()), clipboard());
        mine.findViewById(R.id.ivQrcode).performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), compId));
    }

    /** A member invites colleagues from the contacts tab's add page: the organisation's QR code and its link. */
    @Test
    public void inviteColleagues() {
        String compId = createOrg("Acme");
        MeetBeforeWebActivity home = contactsTab();
        home.findViewById(R.id.ivAddUser).performClick();
        AddUserActivity add = opened(home, AddUserActivity.class);
        idleUntil(() -> add.findViewById(R.id.layoutInComp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutEnterpriseShare).getVisibility());
        add.findViewById(R.id.llEnterpriseQrcode).performClick();
        View qr = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(qr, "Acme"));
        assertNotNull(findText(qr, compId));
        add.findViewById(R.id.llEnterpriseLink).performClick();
        assertEquals(MeetingApi.getOrganShareLink(home.getCurrentUser()), clipboard());
    }

    /** The administrator renames the organisation and uploads its logo on its info page; my organisation shows the name. */
    @Test
    public void editProfileAndLogo() throws IOException {
        createOrg("Acme");
        MyEnterpriseActivity mine = myOrganisation(home().get());
        mine.findViewById(R.id.llOrganInfo).performClick();
        EnterprisePerfectInfoActivity info = opened(mine, EnterprisePerfectInfoActivity.class);
        idleUntil(() -> "Acme".contentEquals(((TextView) info.findViewById(R.id.tvCompTrueName)).getText()));
        info.findViewById(R.id.llCompTrueName).performClick();
        EnterpriseEditInfoActivity name = opened(info, EnterpriseEditInfoActivity.class);
        ((EditText) name.findViewById(R.id.editText)).setText("Acme Ltd");
        name.findViewById(R.id.btnSubmit).performClick();
        idleUntil(name::isFinishing);
        returned(info, name);
        idleUntil(() -> "Acme Ltd".contentEquals(((TextView) info.findViewById(R.id.tvCompTrueName)).getText()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        info.findViewById(R.id.llLogo).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(source).clickOnItem(1);
        Intent album = assertOpened(info, SelectLocalPictureActivity.class);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("Serializable", AccountTest.pictures("logo.png")));
        idleUntil(() -> WebSession.<CompInfoBean>call(cb -> MeetingApi.getInstance().queryCompany(cb)).getHeadImagePath() != null);
        info.findViewById(R.id.leftBtn).performClick();
        returned(mine, info);
        idleUntil(() -> "Acme Ltd".contentEquals(((TextView) mine.findViewById(R.id.tvOrganName)).getText()));
    }

    /** From my organisation's menu the administrator hands the administrator over to a member, then leaves as a member. */
    @Test
    public void handOverAdministratorThenLeaveAsMember() {
        organisation(BOB_PHONE, BOB_PWD, WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
        ActivityController<MeetBeforeWebActivity> home = home();
        MyEnterpriseActivity mine = myOrganisation(home.get());
        mine.findViewById(R.id.ivThreeDot).performClick();
        menuItem(mine.getString(R.string.system_admin_handover));
        handOverTo(mine, "Demo");
        assertTrue(mine.isFinishing());

        home.pause().resume();
        MyEnterpriseActivity member = myOrganisation(home.get());
        assertEquals("Demo", ((TextView) member.findViewById(R.id.tvSystemAdmin)).getText().toString());
        leave(member, EnterpriseLeaveActivity.class, R.id.btnLeave);
        showsNoOrganisation(home);
    }

    /**
     * The administrator leaves from my organisation's menu, handing over to a member first; the new one, alone and
     * made by name (no leave in that menu), leaves from the organisation's info page.
     */
    @Test
    public void administratorLeaves() {
        organisation(BOB_PHONE, BOB_PWD, WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
        MyEnterpriseActivity mine = myOrganisation(home().get());
        mine.findViewById(R.id.ivThreeDot).performClick();
        menuItem(mine.getString(R.string.leave_organ));
        EnterpriseLeaveAdminHandoverActivity leave = opened(mine, EnterpriseLeaveAdminHandoverActivity.class);
        leave.findViewById(R.id.btnSubmit).performClick();
        handOverTo(leave, "Demo");
        idleUntil(leave::isFinishing);
        returned(mine, leave);
        assertTrue(mine.isFinishing());

        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
        ActivityController<MeetBeforeWebActivity> home = home();
        MyEnterpriseActivity demos = myOrganisation(home.get());
        assertEquals("Demo", ((TextView) demos.findViewById(R.id.tvSystemAdmin)).getText().toString());
        demos.findViewById(R.id.llOrganInfo).performClick();
        EnterprisePerfectInfoActivity info = opened(demos, EnterprisePerfectInfoActivity.class);
        idleUntil(() -> WebSession.settled(info));
        leave(info, EnterpriseLeaveAdmin2Activity.class, R.id.btnUnbind);
        showsNoOrganisation(home);
    }

    /** The administrator's privacy rows: members may not create meetings (a member's home then refuses to), joins are approved. */
    @Test
    public void organisationPrivacy() {
        String compId = organisation(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, BOB_PHONE, BOB_PWD);
        MeetBeforeWebActivity home = home().get();
        home.findViewById(R.id.myRb).performClick();
        home.findViewById(R.id.llPrivacy).performClick();
        PrivacyActivity privacy = opened(home, PrivacyActivity.class);
        View create = privacy.findViewById(R.id.ivCreateSwitch), approve = privacy.findViewById(R.id.ivOrganSwitch);
        idleUntil(() -> privacy.findViewById(R.id.llOrgan).getVisibility() == View.VISIBLE && create.isSelected());
        assertFalse(approve.isSelected());
        create.performClick();
        idleUntil(() -> !create.isSelected());
        approve.performClick();
        idleUntil(approve::isSelected);

        WebSession.signIn(BOB_PHONE, BOB_PWD);
        ActivityController<MeetBeforeWebActivity> bobs = home();
        bobs.get().findViewById(R.id.llCreateConf).performClick();
        assertEquals(bobs.get().getString(R.string.doc_auth_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(WebSession.<Boolean>call(cb -> MeetingApi.getInstance().signOut(cb)));
        assertTrue(WebSession.<Boolean>call(cb -> MeetingApi.getInstance().joinOrgan(compId, cb)));
        bobs.pause().resume();
        bobs.get().findViewById(R.id.myRb).performClick();
        idleUntil(() -> bobs.get().getString(R.string.verify).contentEquals(((TextView) bobs.get().findViewById(R.id.tvOrganName)).getText()));
    }

    /** The administrator removes a member from the member's card. */
    @Test
    public void administratorDeletesMemberFromCard() {
        String compId = createOrg("Acme");
        WebSession.signIn(BOB_PHONE, BOB_PWD);
        assertTrue(WebSession.<Boolean>call(cb -> MeetingApi.getInstance().joinOrgan(compId, cb)));
        WebSession.signIn(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD);
        UserInfoBean bob = call(cb -> MeetingApi.getInstance().searchFriend(BOB_PHONE, true, cb));
        bob.setJoinChannel("company");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalUserInfoActivity.class).putExtra("Parcelable", bob);
        PersonalUserInfoActivity card = Robolectric.buildActivity(PersonalUserInfoActivity.class, intent).setup().get();
        idleUntil(() -> "Bob".contentEquals(((TextView) card.findViewById(R.id.tvName)).getText()));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivThreeDot).getVisibility());
        card.findViewById(R.id.ivThreeDot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        idleUntil(card::isFinishing);
        WebSession.signIn(BOB_PHONE, BOB_PWD);
        assertFalse(WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).isInComp());
    }

    /** The administrator's wallet page opens from the "me" tab; its Alipay call comes back unpaid to the page. */
    @Test
    public void walletPaysThroughTheBridge() throws Exception {
        createOrg("Acme");
        MeetBeforeWebActivity home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup().get();
        idleUntil(() -> home.getCurrentUser() != null && home.getCurrentUser().isSuperAdmin());
        home.findViewById(R.id.myRb).performClick();
        idleUntil(() -> home.findViewById(R.id.llOrganAccount).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.llOrganAccount).performClick();
        Intent walletIntent = assertOpened(home, EnterpriseWebViewActivity.class);
        assertTrue(walletIntent.getStringExtra("linkUrl").contains("/febs/views/toWallet?token="));

        EnterpriseWebViewActivity wallet = Robolectric.buildActivity(EnterpriseWebViewActivity.class, walletIntent).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) wallet.findViewById(R.id.mWebview));
        Object bridge = web.getJavascriptInterface("android");
        bridge.getClass().getMethod("zhifubaoPay", String.class).invoke(bridge, "order=1");
        idleUntil(() -> web.getLastLoadedUrl().startsWith("javascript:zfbAndroidStatus"));
        assertEquals("javascript:zfbAndroidStatus('4000');", web.getLastLoadedUrl());
        assertEquals(wallet.getString(R.string.zfb_pay_code_4000), ShadowToast.getTextOfLatestToast());
    }

    /** The current account creates an organisation (the set-up's own call); its id. */
    private static String createOrg(String name) {
        UserIdBean created = call(cb -> MeetingApi.getInstance().addCompany(name, cb));
        assertNotNull(created);
        return WebSession.<UserInfoBean>call(cb -> MeetingApi.getInstance().getCurrentUser(true, cb)).getCompId();
    }

    /**
     * The add hub (the contacts tab's "+") scanning, by its organisation row for one in no organisation, handing the
     * code on: the screen that it opens.
     */
    private static Intent scan(String code, Class<?> expected) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MeetBeforeWebActivity home = contactsTab();
        home.findViewById(R.id.ivAddUser).performClick();
        AddUserActivity hub = opened(home, AddUserActivity.class);
        idleUntil(() -> hub.findViewById(R.id.layoutNotInComp).getVisibility() != hub.findViewById(R.id.layoutInComp).getVisibility());
        View scanRow = hub.findViewById(hub.findViewById(R.id.layoutNotInComp).isShown() ? R.id.llScanQrcode : R.id.llScanQrcodeAdd2);
        assertTrue(scanRow.isShown());
        scanRow.performClick();
        Intent camera = assertOpened(hub, MyCaprureActivity.class);
        shadowOf(hub).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", code));
        idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return assertOpened(hub, expected);
    }

    /** The administrator's account creates Acme, which the member's joins (their own calls); the administrator is signed in. */
    private static String organisation(String admin, String adminPassword, String member, String memberPassword) {
        WebSession.signIn(admin, adminPassword);
        String compId = createOrg("Acme");
        WebSession.signIn(member, memberPassword);
        assertTrue(WebSession.<Boolean>call(cb -> MeetingApi.getInstance().joinOrgan(compId, cb)));
        WebSession.signIn(admin, adminPassword);
        return compId;
    }

    /** Home, its user loaded. */
    private static ActivityController<MeetBeforeWebActivity> home() {
        ActivityController<MeetBeforeWebActivity> home = Robolectric.buildActivity(MeetBeforeWebActivity.class).setup();
        idleUntil(() -> home.get().getCurrentUser() != null);
        return home;
    }

    /** My organisation, opened from home's "me" tab, its organisation shown. */
    private static MyEnterpriseActivity myOrganisation(MeetBeforeWebActivity home) {
        home.findViewById(R.id.myRb).performClick();
        home.findViewById(R.id.llMyOrgan).performClick();
        MyEnterpriseActivity mine = opened(home, MyEnterpriseActivity.class);
        idleUntil(() -> ((TextView) mine.findViewById(R.id.tvOrganName)).length() > 0);
        return mine;
    }

    /** Clicks the item of the open top-right menu that shows text. */
    private static void menuItem(String text) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mListView)).clickFirstItemContainingText(text);
    }

    /** From the screen that opened the member list: picks the member there, and hands the administrator over to them. */
    private static void handOverTo(Activity from, String name) {
        SelectEnterpriseUserActivity select = opened(from, SelectEnterpriseUserActivity.class);
        ListView members = select.findViewById(R.id.mListView);
        idleUntil(() -> findText(members, name) != null);
        WebSession.tap(findText(members, name));
        idleUntil(select::isFinishing);
        returned(from, select);
        EnterpriseAdminHandoverActivity handover = opened(from, EnterpriseAdminHandoverActivity.class);
        assertEquals(name, ((TextView) handover.findViewById(R.id.tvName)).getText().toString());
        handover.findViewById(R.id.btnSubmit).performClick();
        idleUntil(handover::isFinishing);
        returned(from, handover);
    }

    /** Leaves the organisation from the screen's menu, on the leave screen that it opens (its button); both close. */
    private static void leave(Activity screen, Class<? extends Activity> leaveScreen, int button) {
        screen.findViewById(R.id.ivThreeDot).performClick();
        menuItem(screen.getString(R.string.leave_organ));
        Activity leave = opened(screen, leaveScreen);
        leave.findViewById(button).performClick();
        idleUntil(leave::isFinishing);
        returned(screen, leave);
        assertTrue(screen.isFinishing());
    }

    /** Back on home, its "me" tab shows no organisation. */
    private static void showsNoOrganisation(ActivityController<MeetBeforeWebActivity> home) {
        home.pause().resume();
        idleUntil(() -> home.get().getString(R.string.have_not).contentEquals(((TextView) home.get().findViewById(R.id.tvOrganName)).getText()));
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
