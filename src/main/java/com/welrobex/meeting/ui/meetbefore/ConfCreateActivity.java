/*
 * Collects a meeting's name, start time, duration, agenda, weekly repeat day, participants,
 * admins, passwords, sign-in type and join option, then saves it through MeetingApi and chains the
 * attendee and admin distribution calls. In create mode the participant grid is seeded with the
 * current user. In edit mode every field is filled from the ConfInfoBean and user list in the
 * launching Intent. Child screens for users, cycle, agenda, password and settings are launched for
 * results, and user selections pass through SessionManager's selected-user list, which is set
 * before launch and cleared when the result comes back. Form state round-trips through the
 * saved-instance Bundle, and refreshView redraws the labels from the fields.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.HourMinutePickerDialog;
import com.welrobex.meeting.ui.common.dialog.MonthDayHourMinuteDialog;
import com.welrobex.meeting.ui.common.dialog.TimeSelectListener;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TipsWithCheckBoxDialog;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.adapter.SelectConfUserAdapter;
import com.jalvavik.base.ActivityHelper;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Form state lives in fields rather than in the views, so it can be saved and restored;
 * refreshView and refreshJoinOption only render it.
 */
public class ConfCreateActivity extends BaseActivity {
    /**
     * The mode comes from the "Mode" Intent extra. MODE_EDIT also expects a "Parcelable"
     * ConfInfoBean extra and a "Users" list extra.
     */
    public static final int MODE_CREATE = 0x00;
    public static final int MODE_EDIT = 0x01;

    /**
     * Bundle keys written by onSaveInstanceState and read back by the restore branch of initData;
     * KEY_ACCOUNT_LOGIN stores the isPublic flag.
     */
    public static final String KEY_CONF_NAME = "ConfName";
    public static final String KEY_START_TIME = "StartTime";
    public static final String KEY_DURING_TIME = "DuringTime";
    public static final String KEY_AGENDA = "Agenda";
    public static final String KEY_CYCLES = "Cycles";
    public static final String KEY_USERS = "Users";
    public static final String KEY_ADMINS = "Admins";
    public static final String KEY_ADMIN_PASS = "AdminPass";
    public static final String KEY_CONF_PASS = "ConfPass";
    public static final String KEY_SIGN_IN = "SignIn";
    public static final String KEY_ACCOUNT_LOGIN = "AccountLogin";

    /**
     * Request codes that onActivityResult switches on to tell which child screen returned.
     */
    private static final int REQ_CODE_AGENDA = 0x02;
    private static final int REQ_CODE_CYCLE = 0x03;
    private static final int REQ_CODE_SELECT_USER = 0x04;
    private static final int REQ_CODE_SETTING = 0x05;
    private static final int REQ_CODE_SELECT_ADMIN = 0x06;
    private static final int REQ_CODE_PASS = 0x07;

    private EditText confNameInput;
    private TextView startTimeView;
    private TextView duringView;
    private TextView agendaView;
    private TextView cycleView;
    private GridView userGrid;

    private TextView lookAllView;
    private TextView submitView;
    private View confPassLayout;
    private TextView allowJoinView;
    private TextView confPassView;

    private SelectConfUserAdapter userAdapter;

    /**
     * Set once in initData from the Intent; it picks the title, the submit label, the appointment
     * tip and which distribution chain runs after saving.
     */
    private int mode;
    /**
     * A start whose year is 1970 or earlier is treated as time-only: refreshView shows just HH:mm
     * and submit rejects it for a single meeting.
     */
    private TimeItem startTime;
    /**
     * Duration held as hours and minutes; the duration picker never stores zero hours and zero
     * minutes.
     */
    private TimeItem duringTime;
    /**
     * Each path that fills this list leaves at most one item, and only the first item is ever
     * read. A non-empty list makes the meeting periodic in submit.
     */
    private ArrayList<TypeItem> cycles;
    /**
     * Admins are kept apart from the participant grid; removeUnselectedAdmins and addAdminsToList
     * keep them in step with the grid, matching by user id.
     */
    private ArrayList<UserInfoBean> admins;
    /**
     * Fixed defaults used in create mode until the settings or password screens return new values;
     * in edit mode they are replaced from confInfo.
     */
    private String adminPass = "123456";
    private String confPass = "8888";
    private String signType = "0";
    private boolean isPublic = false;

    /**
     * Set only in edit mode. users is the original participant list, and distributeForEdit and
     * distributeEditAttendees compare against it to find what changed.
     */
    private ConfInfoBean confInfo;
    private ArrayList<UserInfoBean> users;

    /**
     * Before either user screen opens, the current grid items are published to SessionManager so
     * the child starts from them; the REQ_CODE_SELECT_USER result reads the list back and clears
     * it.
     */
    private SelectConfUserAdapter.OnUserActionListener selectionListener = new SelectConfUserAdapter.OnUserActionListener() {
        @Override
        public void onAddClick() {
            SessionManager.getInstance().setSelectedUsers(userAdapter.getItems());
            startForResult(REQ_CODE_SELECT_USER, ConfSelectUser2Activity.class);
        }

        @Override
        public void onRemoveClick() {
            SessionManager.getInstance().setSelectedUsers(userAdapter.getItems());
            startForResult(REQ_CODE_SELECT_USER, ConfRemoveUserActivity.class);
        }
    };

    /**
     * A single listener for every tappable row on the form, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 会议设置
                case R.id.flSetting:
                    showSettings();
                    break;
                // 开始时间
                case R.id.flStartTime:
                    showStartTimePicker();
                    break;
                // 会议时长
                case R.id.flDuring:
                    showDuringPicker();
                    break;
                // 会议议程
                case R.id.flAgenda:
                    showAgendaEditor();
                    break;
                // 周期循环
                case R.id.flCycle:
                    showCyclePicker();
                    break;
                // 全部
                case R.id.tvLookAll:
                    // MODE_ADD_REMOVE is the collapsed grid and MODE_ADD_ONLY is the expanded grid.
                    // Clicking toggles between them, and refreshView updates the label.
                    userAdapter.setMode(userAdapter.getMode() == SelectConfUserAdapter.MODE_ADD_REMOVE ? SelectConfUserAdapter.MODE_ADD_ONLY : SelectConfUserAdapter.MODE_ADD_REMOVE);
                    userAdapter.notifyDataSetChanged();
                    refreshView();
                    break;
                // 提交
                case R.id.tvSubmit:
                    // Creating a meeting first checks for admins and may prompt; editing goes
                    // straight to validation and save.
                    if (mode == MODE_CREATE) {
                        checkAdminsThenSubmit();
                    } else {
                        submit();
                    }
                    break;
                // 设置密码
                case R.id.flConfPass:
                    showPassEditor();
                    break;
                // Flips the join option and redraws only that row and the password row.
                case R.id.tvAllowConfIdJoin:
                    isPublic = !isPublic;
                    refreshJoinOption();
                    break;
            }
        }
    };

    /**
     * initViews must run before initData, because initData writes into views and the adapter.
     * showAppointmentTip runs last because it reads mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conf_create);
        applyThemeStatusBar();

        initViews();
        initData(savedInstanceState);

        showAppointmentTip();
    }

    /**
     * Reads the mode, sets the title and submit label, and then fills the form either from the
     * Intent (first launch) or from the saved Bundle (recreation).
     */
    private void initData(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("Mode", MODE_CREATE);

        if (mode == MODE_EDIT) {
            confInfo = getIntent().getParcelableExtra("Parcelable");
            users = getIntent().getParcelableArrayListExtra("Users");

            setTitleResource(R.string.edit_conf_info);
            submitView.setText(R.string.save);
        } else {
            setTitleResource(R.string.meet_appointment);
            submitView.setText(R.string.appointment);
        }

        // A null Bundle means first launch, so the fields come from the server or the Intent
        // rather than from saved state.
        if (savedInstanceState == null) {
            if (mode == MODE_CREATE) {
                // Create mode starts with an empty form and fetches the current user
                // asynchronously as the first participant and admin.
                loadCurrentUser();
            } else {
                confNameInput.setText(confInfo.getConfName());

                agendaView.setText(confInfo.getConfDesc());
                // "1" is read as a one-off meeting with full date-time start and end. "2" is read
                // as a repeating meeting with HH:mm begin and over times plus a plan string. Any
                // other value leaves startTime and duringTime null.
                switch (confInfo.getIsReservedConf()) {
                    case "1":
                        startTime = TimeItem.parse(confInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                        // The duration is derived from the gap between the parsed end and the
                        // parsed start.
                        duringTime = TimeItem.difference(TimeItem.parse(confInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss"), startTime);

                        break;
                    case "2":
                        startTime = TimeItem.parse(confInfo.getBeginTime(), "HH:mm");
                        duringTime = TimeItem.difference(TimeItem.parse(confInfo.getOverTime(), "HH:mm"), startTime);
                        cycles = SessionManager.getInstance().parseCycleItems(confInfo.getPlan());
                        // Only the first parsed cycle item is kept, matching the single-item rule
                        // the rest of the screen follows.
                        if (cycles.size() > 1) {
                            TypeItem typeItem = cycles.get(0);
                            cycles.clear();
                            cycles.add(typeItem);
                        }
                        // Moves the time-only start onto the next date that falls on the cycle's
                        // weekday. Calendar's Sunday=1..Saturday=7 is shifted to
                        // Monday=1..Sunday=7 before comparing.
                        if (cycles.size() > 0) {
                            byte cycleDay = cycles.get(0).getType();

                            Calendar calendar = Calendar.getInstance();
                            long currentTime = calendar.getTimeInMillis();
                            int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                            if (today == 0) {
                                today = 7;
                            }

                            // Example: on a Friday, today is 5. A cycle type of 2 gives offset -3,
                            // which wraps to 4, so the date becomes four days ahead. An offset of
                            // 0 keeps today's date.
                            int offset = cycleDay - today;
                            if (offset < 0) {
                                offset += 7;
                            }

                            if (offset > 0) {
                                // The millisecond product is int arithmetic; the largest offset,
                                // 6, gives 518,400,000, which fits.
                                calendar.setTimeInMillis(currentTime + (offset * 1000 * 60 * 60 * 24));
                            }

                            // Calendar months are zero-based, hence the +1 before storing into
                            // TimeItem.
                            startTime.setYear(calendar.get(Calendar.YEAR));
                            startTime.setMonth(calendar.get(Calendar.MONTH) + 1);
                            startTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        }

                        break;
                }

                // Admins are rebuilt from the original participants whose user right is "1".
                userAdapter.setItems(users);
                admins = new ArrayList<>();
                if (users != null) {
                    for (UserInfoBean bean : users) {
                        if ("1".equals(bean.getUserRight())) {
                            admins.add(bean);
                        }
                    }

                }
                adminPass = confInfo.getChairPwd();
                confPass = confInfo.getConfPwd();
                signType = confInfo.getSignType();
                // An empty or null sign type from the server falls back to "0", the same default
                // used in create mode.
                if (TextUtils.isEmpty(signType)) {
                    signType = "0";
                }
                // The meeting counts as public only when the server value is exactly "2"; any
                // other value, including null, means not public.
                isPublic = "2".equals(confInfo.getIsPublic());

                refreshView();
            }
        } else {
            // Restores the same keys that onSaveInstanceState writes. The local users list only
            // feeds the adapter.
            confNameInput.setText(savedInstanceState.getString(KEY_CONF_NAME));
            agendaView.setText(savedInstanceState.getString(KEY_AGENDA));
            startTime = savedInstanceState.getParcelable(KEY_START_TIME);
            duringTime = savedInstanceState.getParcelable(KEY_DURING_TIME);
            cycles = savedInstanceState.getParcelableArrayList(KEY_CYCLES);
            ArrayList<UserInfoBean> users = savedInstanceState.getParcelableArrayList(KEY_USERS);
            userAdapter.setItems(users);
            admins = savedInstanceState.getParcelableArrayList(KEY_ADMINS);
            adminPass = savedInstanceState.getString(KEY_ADMIN_PASS);
            confPass = savedInstanceState.getString(KEY_CONF_PASS);
            signType = savedInstanceState.getString(KEY_SIGN_IN, "0");
            isPublic = savedInstanceState.getBoolean(KEY_ACCOUNT_LOGIN);

            refreshView();
        }
    }

    /**
     * Saves every form field, including the adapter's current participants, so initData can
     * rebuild the form after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_CONF_NAME, confNameInput.getText().toString());
        outState.putString(KEY_AGENDA, agendaView.getText().toString());
        outState.putParcelable(KEY_START_TIME, startTime);
        outState.putParcelable(KEY_DURING_TIME, duringTime);
        outState.putParcelableArrayList(KEY_CYCLES, cycles);
        outState.putParcelableArrayList(KEY_USERS, (ArrayList<UserInfoBean>) userAdapter.getItems());
        outState.putParcelableArrayList(KEY_ADMINS, admins);
        outState.putString(KEY_ADMIN_PASS, adminPass);
        outState.putString(KEY_CONF_PASS, confPass);
        outState.putString(KEY_SIGN_IN, signType);
        outState.putBoolean(KEY_ACCOUNT_LOGIN, isPublic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case reads its own extras. The two user-picker cases also clear the shared
        // SessionManager selection.
        switch (requestCode) {
            case REQ_CODE_SELECT_USER:
                if (resultCode == Activity.RESULT_OK) {
                    // The grid is replaced with the picker's list, then admins who are no longer
                    // participants are dropped before redrawing.
                    userAdapter.setItems(SessionManager.getInstance().getSelectedUserList());
                    removeUnselectedAdmins();
                    refreshView();
                }
                // Cleared whether the picker returned OK or was cancelled, so the stale selection
                // does not seed the next picker.
                SessionManager.getInstance().clearSelectedUsers();
                break;
            case REQ_CODE_CYCLE:
                // A null "nowCycle" clears the repeat and turns the meeting back into a one-off. A
                // chosen cycle with no start time yet gets the rounded-up current time as its
                // start.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    TypeItem selectedItem = data.getParcelableExtra("nowCycle");
                    if (cycles != null) {
                        cycles.clear();
                    }
                    if (selectedItem != null) {
                        if (cycles == null) {
                            cycles = new ArrayList<>();
                        }
                        cycles.add(selectedItem);
                        if (startTime == null) {
                            startTime = TimeItem.nowRoundedUp();
                        }
                    }
                    refreshView();
                }
                break;
            // Result of the admin picker opened from checkAdminsThenSubmit. The admin list is
            // replaced and any new admins are added to the grid. This case does not submit; the
            // user taps submit again.
            case REQ_CODE_SELECT_ADMIN:
                if (resultCode == Activity.RESULT_OK) {
                    if (admins == null) {
                        admins = new ArrayList<>();
                    } else {
                        admins.clear();
                    }
                    admins.addAll(SessionManager.getInstance().getSelectedUserList());

                    addAdminsToList();
                }

                SessionManager.getInstance().clearSelectedUsers();

                break;
            case REQ_CODE_AGENDA:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String agenda = data.getStringExtra("String");
                    agendaView.setText(agenda);
                }
                break;
            // The settings screen returns the full admin list, admin password and sign type.
            // Admins missing from the grid are then added as participants.
            case REQ_CODE_SETTING:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    admins = data.getParcelableArrayListExtra("Admins");
                    adminPass = data.getStringExtra("AdminPass");
                    signType = data.getStringExtra("SignIn");
                    addAdminsToList();
                }
                break;
            // A new meeting password only affects the password row, so only the join option is
            // redrawn.
            case REQ_CODE_PASS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    confPass = data.getStringExtra("String");
                    refreshJoinOption();
                }
                break;
        }
    }

    /**
     * Binds views, builds the participant adapter in its collapsed MODE_ADD_REMOVE state and
     * attaches the shared click listener to every tappable row.
     */
    private void initViews() {
        confNameInput = findViewOf(R.id.etConfName);
        startTimeView = findViewOf(R.id.tvStartTime);
        duringView = findViewOf(R.id.tvDuring);

        agendaView = findViewOf(R.id.tvAgenda);
        cycleView = findViewOf(R.id.tvCycle);
        userGrid = findViewOf(R.id.gvUsers);
        userAdapter = new SelectConfUserAdapter(this);
        userAdapter.setActionListener(selectionListener);
        userAdapter.setMode(SelectConfUserAdapter.MODE_ADD_REMOVE);
        userGrid.setAdapter(userAdapter);

        lookAllView = (TextView) findViewById(R.id.tvLookAll);

        submitView = (TextView) findViewById(R.id.tvSubmit);
        confPassLayout = findViewById(R.id.llConfPass);
        allowJoinView = findViewOf(R.id.tvAllowConfIdJoin);
        confPassView = findViewOf(R.id.tvConfPass);

        findViewById(R.id.flStartTime).setOnClickListener(clickListener);
        findViewById(R.id.flDuring).setOnClickListener(clickListener);
        findViewById(R.id.flAgenda).setOnClickListener(clickListener);
        findViewById(R.id.flCycle).setOnClickListener(clickListener);
        findViewById(R.id.flSetting).setOnClickListener(clickListener);
        lookAllView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        findViewById(R.id.flConfPass).setOnClickListener(clickListener);
        allowJoinView.setOnClickListener(clickListener);

        // When the soft keyboard hides, the left title button is shown again.
        setCallback(new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShowing) {
                if (!isShowing) {
                    setLeftButtonVisible(true);
                }
            }
        });
    }

    /**
     * Shown only in create mode while the "dont_tips_meet_appointment" preference is 0. The dialog
     * cannot be cancelled, and the preference is set to 1 on dismissal only if its checkbox was
     * ticked.
     */
    private void showAppointmentTip() {
        if (mode == MODE_CREATE && PrefsStore.getInstance().getInt("dont_tips_meet_appointment") == 0) {
            final TipsWithCheckBoxDialog dialog = new TipsWithCheckBoxDialog(this, getString(R.string.meet_appointment), getString(R.string.meet_appointment_explain), null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    TipsWithCheckBoxDialog dialog1 = (TipsWithCheckBoxDialog) arg0;
                    if (dialog1.getCheckBox().isChecked()) {
                        PrefsStore.getInstance().putInt("dont_tips_meet_appointment", 1);
                    }
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shows loading until the callback runs. On success the user becomes both the first
     * participant and an admin. A null result closes the screen.
     */
    private void loadCurrentUser() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean bean) {
                hideLoading();
                if (bean != null) {
                    userAdapter.addItem(bean);
                    userAdapter.notifyDataSetChanged();
                    refreshView();
                    if (admins == null) {
                        admins = new ArrayList<>();
                    }
                    admins.add(bean);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Renders every field-backed label from the current state and ends by refreshing the join
     * option and password row.
     */
    private void refreshView() {
        if (startTime != null) {
            // A year of 1970 or earlier marks a time-only start, such as one parsed from a
            // repeating meeting's HH:mm, so no date is shown.
            if (startTime.getYear() <= 1970) {
                startTimeView.setText(startTime.format("HH:mm"));
            } else {
                startTimeView.setText(startTime.getDisplayText());
            }
        } else {
            startTimeView.setText("");
        }

        duringView.setText(duringTime == null ? "" : duringTime.format(getString(R.string.during_format)));

        TypeItem selectedCycle = null;
        if (cycles != null && cycles.size() > 0) {
            selectedCycle = cycles.get(0);
        }
        cycleView.setText(SessionManager.getInstance().describeCycleItem(selectedCycle));

        // The expand/collapse toggle appears only when the adapter's base count exceeds 8. Its
        // selected state and text follow the adapter mode.
        lookAllView.setVisibility(userAdapter.getBaseCount() > 8 ? View.VISIBLE : View.GONE);
        if (userAdapter.getMode() == SelectConfUserAdapter.MODE_ADD_ONLY) {
            lookAllView.setSelected(true);
            lookAllView.setText(R.string.shrink);
        } else {
            lookAllView.setSelected(false);
            lookAllView.setText(R.string.look_all);
        }

        refreshJoinOption();
    }

    /**
     * The toggle's selected state is the inverse of isPublic. A public meeting hides the password
     * row; otherwise the row shows confPass.
     */
    private void refreshJoinOption() {
        allowJoinView.setSelected(!isPublic);

        if (isPublic) {
            allowJoinView.setText(R.string.rejected);

            confPassLayout.setVisibility(View.GONE);
        } else {
            allowJoinView.setText(R.string.allowed);

            confPassLayout.setVisibility(View.VISIBLE);
            confPassView.setText(confPass);
        }
    }

    /**
     * Matching is by user id through findUserById. Removals are collected first and applied
     * afterwards, because removing from admins while iterating it would throw
     * ConcurrentModificationException.
     */
    private void removeUnselectedAdmins() {
        if (admins == null || admins.size() == 0) {
            return;
        }

        List<UserInfoBean> deleteList = new ArrayList<>();
        List<UserInfoBean> currentList = userAdapter.getItems();
        for (UserInfoBean bean : admins) {
            if (SessionManager.findUserById(currentList, bean.getUserId()) == null) {
                deleteList.add(bean);
            }
        }

        if (deleteList.size() > 0) {
            for (UserInfoBean bean : deleteList) {
                admins.remove(bean);
            }
        }
    }

    /**
     * Appends to the grid every admin whose id is not already present. The adapter is notified and
     * the view redrawn only when at least one user was added.
     */
    private void addAdminsToList() {
        if (admins == null || admins.size() == 0) {
            return;
        }

        List<UserInfoBean> selectedList = new ArrayList<>();
        List<UserInfoBean> currentList = userAdapter.getItems();
        for (UserInfoBean bean : admins) {
            if (SessionManager.findUserById(currentList, bean.getUserId()) == null) {
                selectedList.add(bean);
            }
        }

        if (selectedList.size() > 0) {
            userAdapter.addItems(selectedList);
            userAdapter.notifyDataSetChanged();
            refreshView();
        }
    }

    /**
     * Opens the date-time picker at the current start, or at the current time rounded up. A
     * time-only start keeps its hour and minute but takes today's month and day.
     */
    private void showStartTimePicker() {
        TimeItem nowTime = TimeItem.nowRoundedUp();
        TimeItem defaultTime = startTime == null ? nowTime : startTime;
        int selectedMonth;
        int selectedDay;

        if (defaultTime.getYear() <= 1970) {
            selectedMonth = nowTime.getMonth();
            selectedDay = nowTime.getDay();
        } else {
            selectedMonth = defaultTime.getMonth();
            selectedDay = defaultTime.getDay();
        }

        final MonthDayHourMinuteDialog picker = new MonthDayHourMinuteDialog(this, nowTime.getYear(), nowTime.getMonth());
        picker.setTitleText(getString(R.string.start_time));
        picker.setTime(selectedMonth, selectedDay, defaultTime.getHour(), defaultTime.getMinute());
        picker.setOnTimeSelectListener(new TimeSelectListener() {

            @Override
            public void onTimeSelected(TimeItem time) {
                // If a repeat day exists and the new start falls on a different weekday, the
                // repeat day is replaced to match. If no cycle item exists for that weekday, the
                // list is left empty and the meeting becomes a one-off.
                startTime = time;
                // 根据新的开始时间重新选择周期（如果有的话）
                if (cycles != null && cycles.size() > 0) {
                    TypeItem cycle0 = cycles.get(0);
                    int selectWeekDay = time.getWeekDay();
                    if (selectWeekDay != cycle0.getType()) {
                        cycles.clear();
                        TypeItem selectCycle = SessionManager.getInstance().getCycleItem(selectWeekDay);
                        if (selectCycle != null) {
                            cycles.add(selectCycle);
                        }
                    }
                }
                refreshView();
                picker.dismiss();
            }
        });

        picker.show();
    }

    /**
     * The picker starts at the current duration, or at 1 hour 0 minutes when none is set.
     */
    private void showDuringPicker() {
        final HourMinutePickerDialog picker = new HourMinutePickerDialog(this);
        picker.setTitleText(getString(R.string.conf_during));
        if (duringTime != null) {
            picker.setTime(duringTime.getHour(), duringTime.getMinute());
        } else {
            picker.setTime(1, 0);
        }
        picker.setOnTimeSelectListener(new TimeSelectListener() {

            @Override
            public void onTimeSelected(TimeItem time) {
                // A zero duration shows a toast and leaves the dialog open, so duringTime is never
                // set to zero.
                if (time.getHour() == 0 && time.getMinute() == 0) {
                    showToast(R.string.conf_during_dont_zero);
                } else {
                    duringTime = time;
                    refreshView();
                    picker.dismiss();
                }
            }
        });

        picker.show();
    }

    /**
     * The current agenda text is handed to the editor; the edited text comes back under the
     * "String" extra in REQ_CODE_AGENDA.
     */
    private void showAgendaEditor() {
        startForResultWithString(REQ_CODE_AGENDA, ConfEditAgendaActivity.class, agendaView.getText().toString());
    }

    /**
     * "nowCycle" carries the current selection, which may be null. "selectableCycle" carries a
     * suggestion: the current cycle, else the start time's weekday, else today's weekday in
     * Monday=1..Sunday=7 numbering.
     */
    private void showCyclePicker() {
        TypeItem selectedItem = null;
        TypeItem defaultItem = null;
        if (cycles != null && cycles.size() > 0) {
            selectedItem = cycles.get(0);
            defaultItem = selectedItem;
        }
        if (defaultItem == null) {
            if (startTime == null) {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                if (day == 0) {
                    // 星期日
                    day = 7;
                }
                defaultItem = SessionManager.getInstance().getCycleItem(day);
            } else {
                int weekDay = startTime.getWeekDay();
                defaultItem = SessionManager.getInstance().getCycleItem(weekDay);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("nowCycle", selectedItem);
        bundle.putParcelable("selectableCycle", defaultItem);

        startForResultWithBundle(REQ_CODE_CYCLE, ConfSelectCycle2Activity.class, bundle);
    }

    /**
     * The current password is handed to the editor and comes back under the "String" extra in
     * REQ_CODE_PASS.
     */
    private void showPassEditor() {
        startForResultWithString(REQ_CODE_PASS, ConfEditPass2Activity.class, confPass);
    }

    /**
     * Sends the admins, admin password and sign type under the same keys that the REQ_CODE_SETTING
     * case reads back.
     */
    private void showSettings() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Admins", admins);
        bundle.putString("AdminPass", adminPass);
        bundle.putString("SignIn", signType);

        startForResultWithBundle(REQ_CODE_SETTING, ConfCreateSettingActivity.class, bundle);
    }

    /**
     * With no admins, a dialog offers either to skip and submit anyway or to open the user picker
     * in MODE_ADD_ADMIN, seeded with the empty admin list. With admins present, the meeting is
     * submitted directly.
     */
    private void checkAdminsThenSubmit() {
        if (admins == null) {
            admins = new ArrayList<>();
        }
        if (admins.size() == 0) {
            new TipsDialog(this, getString(R.string.have_not_admin_tips),
                    getString(R.string.skip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit();
                        }
                    },
                    getString(R.string.action_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SessionManager.getInstance().setSelectedUsers(admins);
                            startForResultWithInt(REQ_CODE_SELECT_ADMIN, ConfSelectUser2Activity.class, ConfSelectUser2Activity.MODE_ADD_ADMIN);
                        }
                    }).show();
        } else {
            submit();
        }
    }

    /**
     * Checks run in this order: name, start, duration, one-off date checks, then participants. The
     * first failure shows a toast and stops.
     */
    private void submit() {
        String confName = confNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(confName)) {
            showToast(R.string.input_conf_name_tips);
            return;
        }
        if (startTime == null) {
            showToast(R.string.select_start_time_tips);
            return;
        }
        if (duringTime == null) {
            showToast(R.string.select_during_time_tips);
            return;
        }
        String confDesc = agendaView.getText().toString();
        String isReservedConf;
        // 有循环周期时为周期会议，否则为单次会议
        if (cycles != null && cycles.size() > 0) {
            isReservedConf = "2";
        } else {
            isReservedConf = "1";
            if (startTime.getYear() <= 1970) {
                showToast(R.string.please_reselect_start_time);
                return;
            }
            if (startTime.toDate().getTime() < System.currentTimeMillis()) {
                showToast(R.string.start_time_to_low);
                return;
            }
        }
        // At least one participant is required, counted by the adapter's base count.
        if (userAdapter.getBaseCount() < 1) {
            showToast(R.string.please_select_participants);
            return;
        }

        showLoadingData();
        // A null meeting id in create mode and confInfo's id in edit mode; the callback receives
        // the saved meeting or null.
        MeetingApi.getInstance().saveMeeting(confInfo != null ? confInfo.getConfId() : null, confName, confPass, adminPass,
                isPublic, confDesc, startTime, duringTime, cycles, isReservedConf,
                "1", userAdapter.getBaseCount(), signType,
                new Callback<ConfInfoBean>() {
                    @Override
                    public void onResult(final ConfInfoBean conf) {
                        // RESULT_OK and the loaded flag are set as soon as the save succeeds,
                        // before the attendee calls, so the caller sees success even if a later
                        // distribution step fails.
                        if (conf != null) {
                            SessionManager.getInstance().setConfsLoaded(true);
                            setResult(Activity.RESULT_OK);

                            if (mode == MODE_CREATE) {
                                distributeAttendees(conf);
                            } else {
                                distributeForEdit(conf);
                            }
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Create chain, step one: sends all grid participants with "1" and moves on to
     * distributeAdmins. An empty list skips straight to onCreateSuccess. On failure it shows a
     * toast and closes the screen; the meeting stays saved.
     */
    private void distributeAttendees(final ConfInfoBean conf) {
        List<UserInfoBean> items = userAdapter.getItems();
        if (items == null || items.size() == 0) {
            onCreateSuccess(conf);
            return;
        }

        showLoadingData();
        MeetingApi.getInstance().distributeAttendees(conf.getConfId(), items, "1", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    distributeAdmins(conf);
                } else {
                    hideLoading();
                    showToast(R.string.distribut_attend_user_fail);
                    finish();
                }
            }
        });
    }

    /**
     * Create chain, step two: sends the admin list through editAttendees with "1". With no admins
     * it goes straight to onCreateSuccess.
     */
    private void distributeAdmins(final ConfInfoBean conf) {
        if (admins == null || admins.size() == 0) {
            onCreateSuccess(conf);
            return;
        }

        showLoadingData();
        MeetingApi.getInstance().editAttendees(conf.getConfId(), admins, "1", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    onCreateSuccess(conf);
                } else {
                    hideLoading();
                    showToast(R.string.distribut_attend_user_fail);
                    finish();
                }
            }
        });
    }

    /**
     * Copies the form's name, admin password and start time into the returned bean before opening
     * the success screen. A periodic meeting gets "2", the joined plan and an HH:mm begin time; a
     * one-off gets "1" and a full start timestamp.
     */
    private void onCreateSuccess(ConfInfoBean conf) {
        hideLoading();

        String confName = confNameInput.getText().toString().trim();

        conf.setChairPwd(adminPass);
        conf.setConfName(confName);
        if (cycles != null && cycles.size() > 0) {
            conf.setIsReservedConf("2");
            conf.setPlan(SessionManager.getInstance().joinCycleItems(cycles));
            conf.setBeginTime(startTime.format("HH:mm"));
        } else {
            conf.setIsReservedConf("1");
            conf.setStartTime(startTime.format("yyyy-MM-dd HH:mm:ss"));
        }
        startWithParcelable(ConfCreateSuccessActivity.class, conf);
        finish();
    }

    /**
     * Edit chain, step one. The joined id strings of the current and original participants are
     * compared. If they are equal, redistribution is skipped and changeUsers is false. Otherwise
     * the full current list is sent with "2" and changeUsers is true.
     */
    private void distributeForEdit(final ConfInfoBean conf) {
        final List<UserInfoBean> currentUsers = userAdapter.getItems();
        if (TextUtils.equals(MeetingApi.joinUserIds(currentUsers), MeetingApi.joinUserIds(users))) {
            distributeEditAttendees(conf, false);
            return;
        }

        showLoadingData();
        MeetingApi.getInstance().distributeAttendees(conf.getConfId(), currentUsers, "2", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    distributeEditAttendees(conf, true);
                } else {
                    hideLoading();
                    showToast(R.string.distribut_attend_user_fail);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Edit chain, step two. The old admins are the original participants with user right "1". If
     * participants changed, every current admin is sent as an add. Otherwise only admins missing
     * from the old set are sent. Example: old {A,B}, current {B,C}, participants unchanged gives
     * adds {C}.
     */
    private void distributeEditAttendees(final ConfInfoBean conf, final boolean changeUsers) {
        final List<UserInfoBean> oldAdmins = new ArrayList<>();
        if (users != null) {
            for (UserInfoBean bean : users) {
                if ("1".equals(bean.getUserRight())) {
                    oldAdmins.add(bean);
                }
            }
        }

        List<UserInfoBean> addAdmins = new ArrayList<>();
        if (admins != null) {
            if (changeUsers) {
                addAdmins.addAll(admins);
            } else {
                for (UserInfoBean bean : admins) {
                    if (SessionManager.findUserById(oldAdmins, bean.getUserId()) == null) {
                        addAdmins.add(bean);
                    }
                }
            }
        }
        if (addAdmins.size() == 0) {
            distributeEditAdmins(conf, oldAdmins, changeUsers);
        } else {
            showLoadingData();
            // Admin additions are sent with "1". On failure the screen closes without a toast.
            MeetingApi.getInstance().editAttendees(conf.getConfId(), addAdmins, "1", new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        distributeEditAdmins(conf, oldAdmins, changeUsers);
                    } else {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Edit chain, step three. It removes old admins that are no longer admins. In the example, old
     * {A,B} and current {B,C} remove {A}. When participants were redistributed, removal is skipped
     * entirely and the chain goes straight to onEditSuccess.
     */
    private void distributeEditAdmins(final ConfInfoBean conf, final List<UserInfoBean> oldAdmins, boolean changeUsers) {
        if (changeUsers) {
            onEditSuccess(conf);
            return;
        }

        List<UserInfoBean> deleteAdmins = new ArrayList<>();

        if (admins != null) {
            for (UserInfoBean bean : oldAdmins) {
                if (SessionManager.findUserById(admins, bean.getUserId()) == null) {
                    deleteAdmins.add(bean);
                }
            }
        } else if (oldAdmins != null) {
            deleteAdmins.addAll(oldAdmins);
        }

        if (deleteAdmins.size() == 0) {
            onEditSuccess(conf);
        } else {
            showLoadingData();
            // Admin removals are sent with "2". On failure the screen closes without a toast.
            MeetingApi.getInstance().editAttendees(conf.getConfId(), deleteAdmins, "2", new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        onEditSuccess(conf);
                    } else {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * End of the edit chain. It opens the edit-success screen with the bean returned by the save
     * and closes this form.
     */
    private void onEditSuccess(ConfInfoBean conf) {
        hideLoading();
        startWithParcelable(ConfEditSuccessActivity.class, conf);
        finish();
    }
}
