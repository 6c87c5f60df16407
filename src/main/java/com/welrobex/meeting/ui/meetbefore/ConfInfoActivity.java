/*
 * Shows the details of one conference and lets the user view its agenda and attendees, share it,
 * edit it, change its admins, cancel it, join it or control it. The conference comes from intent
 * extras or saved state, or is fetched by id, and refreshView decides from its reservation type
 * and join flags which rows and buttons are visible. The attendee list is loaded lazily and cached
 * in attendees, and a mode value tells loadAttendees which action to resume once it arrives. Admin
 * changes run as a chain: a password check with an optional editMeeting, then a grant, then a
 * revoke, then a reload of the conference.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TypeSelectDialog;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.SelectConfUserAdapter;
import com.welrobex.meeting.ui.meetbefore.userlist.ConfShareCoordinator;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.ui.meetcontrol.MeetControlPasswordActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.rensabex.ConferenceInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.view.BottomDialog;
import com.jalvavik.view.ScreenSizedDialog;

import java.util.ArrayList;
import java.util.List;

public class ConfInfoActivity extends BaseActivity {

    /**
     * Passed to loadAttendees so that its callback knows whether to reopen the participant dialog,
     * the editor or the admin editor once the list has arrived.
     */
    private static final int MODE_ATTENDEES = 0, MODE_MODIFY = 1, MODE_ADMIN = 2;
    /**
     * Type codes carried by the more-menu TypeItem entries; the listener in showMoreMenu switches
     * on them.
     */
    private static final byte TYPE_MODIFY = 1, TYPE_ADMIN = 2, TYPE_CANCEL = 3;
    /**
     * NOT_ENTER_KEY holding "1" hides the join and share buttons. USERS_KEY holds the attendee
     * list both in saved state and in the editor's arguments.
     */
    public static final String NOT_ENTER_KEY = "notEnter", USERS_KEY = "Users";

    /**
     * Matched in onActivityResult to tell a returning conference editor from a returning admin and
     * password editor.
     */
    private static final int REQUEST_MODIFY = 2, REQUEST_ADMIN = 3;

    /**
     * The conference on screen. It is replaced after each successful fetch, and its password
     * fields are overwritten before editMeeting sends it.
     */
    private ConfInfoBean confInfo;
    private String notEnter;
    /**
     * A null value means not loaded yet, and every action that needs the list loads it first;
     * finishOperation sets it back to null so that changed rights are refetched.
     */
    private ArrayList<UserInfoBean> attendees;
    /**
     * Set by loadCurrentUser; joinMeeting and controlMeeting pass it to enterConference.
     */
    private UserInfoBean currentUser;

    /**
     * Result of the last enterConference call, kept so that controlCallback can hand it to the
     * control screens.
     */
    private ConferenceInfo conferenceInfo;

    private View moreButton, shareButton;
    private View confIdLayout, startTimeLayout, duringTimeLayout, agendaLayout, cycleLayout;
    private TextView confIdText, confNameText, startTimeText, duringTimeText, agendaText, cycleText, participantsText;
    private View joinButton, controlButton;

    /**
     * Receives the conference and the user, refreshes on every resume, and carries out the three
     * share actions.
     */
    private ConfShareCoordinator infoPresenter;
    /**
     * Kept after it is shown so that permission results can be forwarded to it.
     */
    private QrCodeDialog qrCodeDialog;
    private BottomDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_info);
        applyThemeStatusBar();
        // Views and the presenter must exist before loadData, because refreshView writes into both
        // right away.
        initViews();
        loadData(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MODIFY:
                if (resultCode == RESULT_OK) {
                    // A saved edit passes RESULT_OK on to whoever opened this screen, and this
                    // screen closes rather than reloading.
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case REQUEST_ADMIN:
                if (resultCode == RESULT_OK && data != null) {
                    // The extras are read under the same keys that modifyAdmins used when it
                    // launched the settings screen.
                    List<UserInfoBean> admins = data.getParcelableArrayListExtra("Admins");
                    String adminPwd = data.getStringExtra("AdminPass"),
                            confPwd = data.getStringExtra("ConfPass");
                    checkPasswordAndSave(adminPwd, confPwd, admins);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // infoPresenter is created in initViews during onCreate, so it is never null here.
        infoPresenter.refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the QR dialog, if one has been shown, which may have asked
        // for the permission.
        if (qrCodeDialog != null)
            qrCodeDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        // Created first, because refreshView pushes confInfo into it.
        infoPresenter = new ConfShareCoordinator(this);

        setTitleResource(R.string.conf_info);

        moreButton = findViewById(R.id.ivThreeDot);
        shareButton = findViewById(R.id.ivShare);

        confIdText = findViewOf(R.id.tvConfId);
        confNameText = findViewOf(R.id.tvConfName);
        startTimeText = findViewOf(R.id.tvStartTime);
        duringTimeText = findViewOf(R.id.tvDuringTime);
        agendaText = findViewOf(R.id.tvAgenda);
        cycleText = findViewOf(R.id.tvCycle);
        participantsText = findViewOf(R.id.tvParticipants);

        confIdLayout = findViewById(R.id.llConfId);
        startTimeLayout = findViewById(R.id.llStartTime);
        duringTimeLayout = findViewById(R.id.llDuringTime);
        agendaLayout = findViewById(R.id.llAgenda);
        cycleLayout = findViewById(R.id.llCycle);

        joinButton = findViewById(R.id.btnMeet);
        controlButton = findViewById(R.id.btnControl);

        moreButton.setOnClickListener(itemClickListener);
        shareButton.setOnClickListener(itemClickListener);
        agendaLayout.setOnClickListener(itemClickListener);
        findViewById(R.id.llParticipants).setOnClickListener(itemClickListener);
        joinButton.setOnClickListener(itemClickListener);
        controlButton.setOnClickListener(itemClickListener);
    }

    /**
     * One listener serves every clickable view and routes by view id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivThreeDot:
                    showMoreMenu();
                    break;

                case R.id.ivShare:
                    showShareDialog();
                    break;

                case R.id.llAgenda:
                    showAgenda();
                    break;

                case R.id.llParticipants:
                    showParticipants();
                    break;

                case R.id.btnMeet:
                    joinMeeting();
                    break;

                case R.id.btnControl:
                    controlMeeting();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the attendee list as well lets a recreated screen skip refetching it; notEnter is
        // not saved because loadData reads it from the intent again.
        outState.putParcelable("Parcelable", confInfo);
        outState.putParcelableArrayList(USERS_KEY, attendees);
    }

    private void loadData(Bundle savedInstanceState) {
        // Read from the intent on every creation, including a restore.
        notEnter = getIntent().getStringExtra(NOT_ENTER_KEY);

        String confId = null;
        if (savedInstanceState == null) {
            // A fresh start gets either a full bean under "Parcelable" or only an id under
            // "String".
            confInfo = getIntent().getParcelableExtra("Parcelable");
            confId = getIntent().getStringExtra("String");
        } else {
            confInfo = savedInstanceState.getParcelable("Parcelable");
            // After a restore confId stays null, so the screen can continue only if the bean was
            // saved.
            attendees = savedInstanceState.getParcelableArrayList(USERS_KEY);
        }

        // With neither a bean nor an id there is nothing to show, so the screen closes.
        if (confInfo == null && confId == null) {
            LogUtils.info("confInfoBean == null");
            finish();
        } else {
            // A bean is shown at once; an id alone needs a fetch first, and that fetch also loads
            // the user.
            if (confInfo != null) {
                refreshView();
                loadCurrentUser();
            } else {
                loadConfInfo(confId);
            }
        }
    }

    private void loadConfInfo(String confId) {
        showLoadingData();
        // loadConfInfo is used both for the first load and for the reload after admin changes.
        MeetingApi.getInstance().queryMeetingInfo(confId, new Callback<ConfInfoBean>() {
            @Override
            public void onResult(ConfInfoBean result) {
                hideLoading();
                if (result != null) {
                    // The isMyConf flag on the bean already held is copied onto the fresh result,
                    // so a reload keeps it.
                    if (confInfo != null) {
                        result.setAndroidIsMyConf(confInfo.isAndroidIsMyConf());
                    }
                    confInfo = result;
                    refreshView();
                    loadCurrentUser();
                } else {
                    // A failed fetch closes the screen.
                    finish();
                }
            }
        });
    }

    private boolean canMeet() {
        // Joining is blocked when notEnter is "1" or isOnOff is "0"; a null isOnOff counts as
        // joinable.
        if ((notEnter != null && notEnter.equals("1")) || "0".equals(confInfo.getIsOnOff())) {//不能参加
            return false;
        } else {
            return true;
        }
    }

    private void refreshView() {
        // The presenter gets the bean first, so that share actions use the current data.
        infoPresenter.setConfInfo(confInfo);

        confIdText.setText(confInfo.getConfId());
        confNameText.setText(confInfo.getConfName());
        agendaText.setText(confInfo.getConfDesc());
        // The count is joined straight to the people string, e.g. a count of 5 gives "5" followed
        // by that string.
        participantsText.setText(confInfo.getAttendCount() + getString(R.string.people));

        boolean meetable = canMeet();
        shareButton.setVisibility(meetable ? View.VISIBLE : View.GONE);
        joinButton.setVisibility(meetable ? View.VISIBLE : View.GONE);

        // Types "3" and "4" may be joined but not controlled, so the control button also depends
        // on the join check.
        boolean controlable = meetable && !"3".equals(confInfo.getIsReservedConf()) && !"4".equals(confInfo.getIsReservedConf());
        controlButton.setVisibility(controlable ? View.VISIBLE : View.GONE);

        // Without a reservation type the layout cannot be chosen, so the screen shows a data error
        // toast and closes.
        if (confInfo.getIsReservedConf() != null) {
            switch (confInfo.getIsReservedConf()) {
                // Type "1" carries full date-times; the duration is end minus start, and all five
                // rows are shown.
                case "1":
                    setTimeVisibility(true, true, true, true, true);

                    cycleText.setText(R.string.have_not);
                    TimeItem startItem = TimeItem.parse(confInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                    TimeItem endItem = TimeItem.parse(confInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                    // If either time fails to parse, the start and duration texts keep whatever
                    // they held before.
                    if (startItem != null && endItem != null) {
                        startTimeText.setText(startItem.getDisplayText());
                        TimeItem timeItem = TimeItem.difference(endItem, startItem);
                        duringTimeText.setText(timeItem.format(getString(R.string.during_format)));
                    }
                    break;

                case "2"://周期
                    setTimeVisibility(true, true, true, true, true);

                    // The cycle text is built from the plan string by SessionManager.
                    ArrayList<TypeItem> items = SessionManager.getInstance().parseCycleItems(confInfo.getPlan());
                    cycleText.setText(SessionManager.getInstance().describeCycles(items));
                    // Periodic conferences carry only times of day, parsed with "HH:mm".
                    startItem = TimeItem.parse(confInfo.getBeginTime(), "HH:mm");
                    endItem = TimeItem.parse(confInfo.getOverTime(), "HH:mm");
                    if (startItem != null && endItem != null) {
                        // For a meeting that crosses midnight, e.g. 23:00 to 01:00, the end is
                        // moved to the next day, so the difference is 2 hours rather than
                        // negative.
                        if (startItem.toDate().getTime() > endItem.toDate().getTime()) {//结束时间
                            endItem.setDay(endItem.getDay() + 1);
                        }
                        startTimeText.setText(startItem.format("HH:mm"));
                        TimeItem timeItem = TimeItem.difference(endItem, startItem);
                        duringTimeText.setText(timeItem.format(getString(R.string.during_format)));
                    }
                    break;

                // Types "3" and "4" show only the start time row, with no duration.
                case "3":
                case "4":
                    setTimeVisibility(true, false, false, false, false);

                    startItem = TimeItem.parse(confInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                    startTimeText.setText(startItem != null ? startItem.getDisplayText() : "");
                    duringTimeText.setText("");
                    break;

                // Any other type shows only the conference id row and clears both time texts.
                default:
                    setTimeVisibility(false, false, false, false, true);

                    startTimeText.setText("");
                    duringTimeText.setText("");
                    break;
            }
        } else {
            showToast(R.string.data_error);
            finish();
        }
    }

    /**
     * Argument order is start time, duration, agenda, cycle, then conference id; each false value
     * hides its row with GONE.
     */
    private void setTimeVisibility(boolean startTime, boolean duringTime, boolean agenda, boolean cycle, boolean confId) {
        startTimeLayout.setVisibility(startTime ? View.VISIBLE : View.GONE);
        duringTimeLayout.setVisibility(duringTime ? View.VISIBLE : View.GONE);
        agendaLayout.setVisibility(agenda ? View.VISIBLE : View.GONE);
        cycleLayout.setVisibility(cycle ? View.VISIBLE : View.GONE);
        confIdLayout.setVisibility(confId ? View.VISIBLE : View.GONE);
    }

    private void loadAttendees(final int mode) {
        showLoadingData();
        MeetingApi.getInstance().queryAttendees(confInfo.getConfId(), new Callback<List<UserInfoBean>>() {
            @Override
            public void onResult(List<UserInfoBean> result) {
                hideLoading();
                if (result != null) {
                    // The result is copied into an ArrayList because the list is later stored with
                    // putParcelableArrayList.
                    attendees = new ArrayList<>(result);
                    // Each resumed action first checks whether attendees is null; it is now set,
                    // so no second load starts.
                    switch (mode) {
                        case MODE_ATTENDEES:
                            showParticipants();
                            break;

                        case MODE_MODIFY:
                            modifyConf();
                            break;

                        case MODE_ADMIN:
                            modifyAdmins();
                            break;
                    }
                } else {
                    // A failed attendee query closes the whole screen, not just the pending
                    // action.
                    finish();
                }
            }
        });
    }

    private void loadCurrentUser() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();
                if (result != null) {
                    currentUser = result;
                    infoPresenter.setUserInfo(currentUser);

                    // Editing needs the user to be an admin or the conference userRight to be "1",
                    // and the type must be "1" or "2"; e.g. an admin viewing a type "3" conference
                    // gets no more button.
                    boolean editable = (currentUser.isAdmin() || "1".equals(confInfo.getUserRight()))
                            && ("1".equals(confInfo.getIsReservedConf())
                            || "2".equals(confInfo.getIsReservedConf()));
                    boolean shareable = editable && canMeet();
                    // A resource flag can also hide the more menu for a whole build.
                    boolean canCreate = getResources().getBoolean(R.bool.create_conf_able);
                    moreButton.setVisibility(shareable && canCreate ? View.VISIBLE : View.GONE);
                } else {
                    finish();
                }
            }
        });
    }

    private void showAgenda() {
        ScreenSizedDialog dialog = new ScreenSizedDialog(this, R.layout.dialog_agenda);
        TextView contentText = dialog.findViewById(R.id.tvAgenda);
        contentText.setText(confInfo.getConfDesc());
        dialog.show();
    }

    private void showParticipants() {
        // The first tap fetches the list, and the callback calls back into this method to show it.
        if (attendees == null) {
            loadAttendees(MODE_ATTENDEES);
        } else {
            ScreenSizedDialog dialog = new ScreenSizedDialog(this, R.layout.dialog_attend);
            GridView gvUsers = dialog.findViewById(R.id.gvUsers);
            SelectConfUserAdapter userAdapter = new SelectConfUserAdapter(this);
            userAdapter.setMode(SelectConfUserAdapter.MODE_DEFAULT);
            userAdapter.setItems(attendees);
            gvUsers.setAdapter(userAdapter);
            dialog.show();
        }
    }

    private void showMoreMenu() {
        TypeSelectDialog selectDialog = new TypeSelectDialog(this);
        List<TypeItem> items = new ArrayList<>();
        items.add(new TypeItem(getString(R.string.modify_conf_info), TYPE_MODIFY, R.drawable.edit_conf_edit));
        items.add(new TypeItem(getString(R.string.cancel_conf), TYPE_CANCEL, R.drawable.edit_conf_cancel));
        selectDialog.setItems(items);
        // The menu is 150dp wide, converted to pixels for the current screen density.
        selectDialog.setListWidth(DensityUtil.dp2px(this, 150.0F));
        selectDialog.setOnTypeSelectedListener(new TypeSelectDialog.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(TypeItem item) {
                switch (item.getType()) {
                    case TYPE_MODIFY:
                        modifyConf();
                        break;

                    case TYPE_ADMIN:
                        modifyAdmins();
                        break;

                    case TYPE_CANCEL:
                        showCancelDialog();
                        break;
                }
            }
        });
        selectDialog.show();
    }

    /**
     * The editor receives the attendee list, so the list is loaded first when it is missing.
     */
    private void modifyConf() {
        if (attendees == null) {
            loadAttendees(MODE_MODIFY);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("Parcelable", confInfo);
            args.putParcelableArrayList(USERS_KEY, attendees);
            // Opened in edit mode; a RESULT_OK return is handled under REQUEST_MODIFY.
            args.putInt("Mode", ConfCreateActivity.MODE_EDIT);
            startActivityForResult7(REQUEST_MODIFY, ConfCreateActivity.class, args);
        }
    }

    private void modifyAdmins() {
        if (attendees == null) {
            loadAttendees(MODE_ADMIN);
        } else {
            // The current admins are the attendees whose userRight is "1".
            ArrayList<UserInfoBean> admins = getAdmins();
            Bundle args = new Bundle();
            args.putParcelableArrayList("Admins", admins);
            args.putString("AdminPass", confInfo.getChairPwd());
            // A public conference sends an empty conference password; checkPasswordAndSave applies
            // the same rule, so an unchanged public conference compares equal.
            args.putString("ConfPass", "1".equals(confInfo.getIsPublic()) ? "" : confInfo.getConfPwd());
            startActivityForResult7(REQUEST_ADMIN, ConfCreateSettingActivity.class, args);
        }
    }

    /**
     * Requires attendees to be loaded; every caller runs after an attendee load or after the
     * editor, which is opened only once the list exists.
     */
    private ArrayList<UserInfoBean> getAdmins() {
        ArrayList<UserInfoBean> result = new ArrayList<>();
        for (UserInfoBean bean : attendees) {
            if ("1".equals(bean.getUserRight())) {
                result.add(bean);
            }
        }
        return result;
    }

    private void checkPasswordAndSave(String adminPass, String confPass, final List<UserInfoBean> admins) {
        // Builds the stored conference password under the same public rule that modifyAdmins used
        // when it launched the editor.
        String currentConfPass = "1".equals(confInfo.getIsPublic()) ? "" : confInfo.getConfPwd();
        // TextUtils.equals treats two nulls as equal. When both passwords are unchanged,
        // editMeeting is skipped and the chain starts without a forced reload.
        if (TextUtils.equals(confInfo.getChairPwd(), adminPass)
                && TextUtils.equals(currentConfPass, confPass)) {
            grantAdmins(admins, false, false);
        } else {
            // New passwords are written into confInfo before editMeeting sends the whole bean.
            confInfo.setChairPwd(adminPass);
            confInfo.setConfPwd(confPass);
            showLoadingData();
            MeetingApi.getInstance().editMeeting(confInfo, new Callback<ConfInfoBean>() {
                @Override
                public void onResult(ConfInfoBean result) {
                    if (result != null) {
                        // The passwords were saved, so the chain is told to reload at its end
                        // whatever else changes.
                        grantAdmins(admins, true, false);
                    } else {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Grants right "1" to users in the new list who were not admins before, then hands off to
     * revokeAdmins. For example, old {A,B} and new {B,C} grant C here and revoke A there.
     * forceAdd grants to every listed user.
     */
    private void grantAdmins(final List<UserInfoBean> users, final boolean refreshConfInfo, final boolean forceAdd) {
        // The earlier admins come from the attendee list loaded before the editor opened, and
        // users are matched by id.
        List<UserInfoBean> originAdmins = getAdmins();
        List<UserInfoBean> admins = new ArrayList<>();
        for (UserInfoBean bean : users) {
            boolean isOld = SessionManager.findUserById(originAdmins, bean.getUserId()) != null;
            if (!forceAdd && isOld) {
                continue;
            }
            admins.add(bean);
        }

        // With nothing to grant, the chain goes straight to revoking and keeps the caller's reload
        // flag.
        if (admins == null || admins.size() == 0) {
            revokeAdmins(users, refreshConfInfo, forceAdd);
        } else {
            showLoadingData();
            // Right "1" is sent for newly granted users, matching the value getAdmins treats as
            // admin.
            MeetingApi.getInstance().editAttendees(confInfo.getConfId(), admins, "1", new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        // A grant changed server state, so the reload flag is forced to true from
                        // here on.
                        revokeAdmins(users, true, forceAdd);
                    } else {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    private void revokeAdmins(final List<UserInfoBean> users, final boolean refreshConfInfo, boolean forceAdd) {
        List<UserInfoBean> originAdmins = getAdmins();
        List<UserInfoBean> admins = new ArrayList<>();
        // With forceAdd set, nothing is revoked and the list stays empty.
        if (!forceAdd) {
            for (UserInfoBean bean : originAdmins) {
                // An earlier admin who is still in the new list is kept; only those who were
                // dropped are collected.
                if (SessionManager.findUserById(users, bean.getUserId()) != null) {
                    continue;
                }
                admins.add(bean);
            }
        }

        // If nothing is revoked, the chain ends with the flag it received. When the passwords are
        // unchanged and no admin changed, that flag is false, so nothing reloads and no toast
        // shows.
        if (admins == null || admins.size() == 0) {
            finishOperation(refreshConfInfo);
        } else {
            showLoadingData();
            // The same call is used with right "2" for the users dropped from the admin list.
            MeetingApi.getInstance().editAttendees(confInfo.getConfId(), admins, "2", new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        finishOperation(true);
                    } else {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    private void finishOperation(boolean refreshConfInfo) {
        hideLoading();
        if (refreshConfInfo) {
            showToast(R.string.operation_success);
            // Clearing the list makes the next action refetch the new rights. loadConfInfo then
            // redraws the view and reloads the user.
            attendees = null;
            loadConfInfo(confInfo.getConfId());
        }
    }

    private void showCancelDialog() {
        // Only confirming in the tips dialog triggers the delete.
        new TipsDialog(this, getString(R.string.cancel_conf_tips), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelConf();
            }
        }).show();
    }

    private void cancelConf() {
        showLoadingData();
        MeetingApi.getInstance().deleteMeeting(confInfo.getConfId(), new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // On failure only the loading indicator is hidden and the screen stays open.
                if (result) {
                    SessionManager.getInstance().setConfsLoaded(true);
                    showToast(R.string.operation_success);
                    // On success RESULT_OK goes back to the caller before the screen closes.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void showShareDialog() {
        // The share panel is built on first use and reused after that.
        if (shareDialog == null) {
            shareDialog = new BottomDialog(this, R.layout.layout_share_panel_2, R.style.CustomButtonDialogCorners20Graybg);
            ((TextView) shareDialog.findViewById(R.id.tvShareTitle)).setText(R.string.share_to);
            shareDialog.findViewById(R.id.tvShareWechat).setOnClickListener(shareClickListener);
            shareDialog.findViewById(R.id.tvShareQrcode).setOnClickListener(shareClickListener);
            shareDialog.findViewById(R.id.tvShareLine).setOnClickListener(shareClickListener);
            // The WeChat entry is hidden when the build's resource flag is false.
            if (!getResources().getBoolean(R.bool.have_wx_share))
                shareDialog.findViewById(R.id.tvShareWechat).setVisibility(View.GONE);
        }

        shareDialog.show();
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel closes before the chosen action runs.
            shareDialog.dismiss();
            switch (v.getId()) {
                case R.id.tvShareWechat:
                    infoPresenter.shareToWechat();
                    break;

                case R.id.tvShareQrcode:
                    // The returned dialog is kept so that onRequestPermissionsResult can forward
                    // to it.
                    qrCodeDialog = infoPresenter.showQrCodeDialog();
                    break;

                case R.id.tvShareLine:
                    infoPresenter.copyShareLink();
                    break;
            }
        }
    };

    private void joinMeeting() {
        // A null result from enterConference leaves the screen as it is.
        MeetingApi.enterConference(currentUser, confInfo, this, new Callback<ConferenceInfo>() {
            @Override
            public void onResult(ConferenceInfo result) {
                conferenceInfo = result;
                if (conferenceInfo != null) {
                    // Type "3" opens ImmedMeetActivity and type "4" starts nothing. Other types
                    // open Meet2019Activity with both the conference info and the bean.
                    if ("3".equals(confInfo.getIsReservedConf()))
                        startConfActivity(ImmedMeetActivity.class, conferenceInfo);
                    else if ("4".equals(confInfo.getIsReservedConf())) {
                    } else {
                        Bundle args = new Bundle();
                        args.putParcelable("Parcelable", conferenceInfo);
                        args.putParcelable("confInfoBean", confInfo);
                        startActivityWithArgs(Meet2019Activity.class, args);
                    }
                }
            }
        });
    }

    /**
     * Runs after loginConf finishes. A granted leader goes straight to the control screen;
     * otherwise the password screen opens first.
     */
    private ResultCallback controlCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, int errorType, Object msg) {
            hideLoading();
            if (success) {
                if (MeetingState.getInstance().isLeaderGranted())
                    startConfActivity(MeetControlActivity.class, conferenceInfo);
                else
                    startConfActivity(MeetControlPasswordActivity.class, conferenceInfo);
            } else {
                // A message passed with the result is shown as it is; without one, the text is
                // looked up by errorType.
                String error = msg == null ? ErrorMessages.getErrorMessage(getApplicationContext(), errorType) : (String) msg;
                createMessageDialog(error);
            }
        }
    };

    private void controlMeeting() {
        // Entering the conference comes first; logging in for control needs the server, user and
        // password it returns.
        MeetingApi.enterConference(currentUser, confInfo, this, new Callback<ConferenceInfo>() {
            @Override
            public void onResult(ConferenceInfo result) {
                conferenceInfo = result;
                if (conferenceInfo != null) {
                    CancelKeyListener cancelKeyListener = new CancelKeyListener();
                    showCancelableLoading(R.string.is_login_ing, cancelKeyListener);
                    // The listener holds the login request, so cancelling the loading dialog can
                    // cancel that request.
                    cancelKeyListener.setRequest(ConferenceController.getInstance().loginConf(conferenceInfo.ConfID, conferenceInfo.UserName, conferenceInfo.UserPassword, conferenceInfo.ServerIP, conferenceInfo.Mode, (short) 12, controlCallback));
                }
            }
        });
    }

}
