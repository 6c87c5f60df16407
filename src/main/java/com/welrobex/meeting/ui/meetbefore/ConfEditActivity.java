/*
 * Edits an existing conference. The screen is filled from a ConfInfoBean and an attendee list
 * passed in the launching intent, or from the saved instance state after recreation. It lets the
 * user change the name, start time, duration, agenda, repeat cycles and attendees. Agenda, cycle
 * and attendee changes happen in child activities started for result, and onActivityResult folds
 * their answers back into the fields. Start time and duration come from picker dialogs, and each
 * change ends in refreshView, which redraws the text derived from startTime, duringTime, cycles
 * and the adapter. Submitting validates the input, saves through MeetingApi, then calls
 * distributeUsers before opening the success screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.HourMinutePickerDialog;
import com.welrobex.meeting.ui.common.dialog.MonthDayHourMinuteDialog;
import com.welrobex.meeting.ui.common.dialog.TimeSelectListener;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.adapter.SelectConfUserAdapter;
import com.jalvavik.base.ActivityHelper;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The form state lives in fields as well as in views, so onSaveInstanceState and restoreState must
 * both cover each of them; a new editable field needs its own key in both.
 */
@Deprecated
public class ConfEditActivity extends BaseActivity {
    private EditText confNameEdit;
    private TextView startTimeView;
    private TextView duringView;
    private TextView agendaView;
    private TextView cycleView;
    private GridView usersGrid;
    private SelectConfUserAdapter userAdapter;
    private TextView lookAllView;
    private TextView submitView;

    /**
     * Conference being edited; submit resends its id and passwords unchanged, and its id also
     * drives distributeAttendees and the success screen.
     */
    private ConfInfoBean confInfo;
    /**
     * Start as chosen or loaded, null until known; refreshView and submit treat a year of 1970 or
     * earlier as a bare time of day with no date.
     */
    private TimeItem startTime;
    /**
     * Meeting length held as hours and minutes; showDuringPicker refuses 0:00, so a value chosen
     * there is never zero.
     */
    private TimeItem duringTime;
    /**
     * Selected repeat cycles; null or empty makes submit treat the meeting as one-off and send
     * isRepeat "1" instead of "2".
     */
    private ArrayList<TypeItem> cycles;

    /**
     * Attendees as first loaded, kept through recreation so distributeUsers can tell whether the
     * attendee list changed.
     */
    private ArrayList<UserInfoBean> oldUsers = new ArrayList<>();

    /**
     * Keys for the instance-state bundle; USERS_EXTRA is also the intent extra that carries the
     * initial attendees.
     */
    public static final String CONF_NAME_EXTRA = "ConfName";
    public static final String AGENDA_EXTRA = "Agenda";
    public static final String USERS_EXTRA = "Users";
    public static final String OLD_USERS_EXTRA = "OldUsers";
    public static final String START_TIME_EXTRA = "StartTime";
    public static final String DURING_TIME_EXTRA = "DuringTime";
    public static final String CYCLES_EXTRA = "Cycles";

    /**
     * Request codes routed by onActivityResult, one per child activity.
     */
    private static final int REQUEST_AGENDA = 2;
    private static final int REQUEST_CYCLE = 3;
    private static final int REQUEST_USERS = 4;

    /**
     * initViews must run before restoreState, because restoring writes into the views and the
     * adapter that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_edit);
        applyThemeStatusBar();
        initViews();
        restoreState(savedInstanceState);
    }

    /**
     * A null bundle means a fresh launch: data comes from the intent and the initial attendees are
     * copied into oldUsers. Otherwise every field comes back from the bundle, including start,
     * duration and cycles, so loadReservedTime is skipped and edits made before recreation
     * survive.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            confInfo = getIntent().getParcelableExtra("Parcelable");
            ArrayList<UserInfoBean> users = getIntent().getParcelableArrayListExtra(USERS_EXTRA);
            oldUsers.addAll(users);
            userAdapter.setItems(users);
            confNameEdit.setText(confInfo.getConfName());
            agendaView.setText(confInfo.getConfDesc());

            // Fill start time, duration and cycles.
            loadReservedTime();
        } else {
            confInfo = savedInstanceState.getParcelable("Parcelable");
            confNameEdit.setText(savedInstanceState.getString(CONF_NAME_EXTRA));
            agendaView.setText(savedInstanceState.getString(AGENDA_EXTRA));
            ArrayList<UserInfoBean> users = savedInstanceState.getParcelableArrayList(USERS_EXTRA);
            userAdapter.setItems(users);
            oldUsers = savedInstanceState.getParcelableArrayList(OLD_USERS_EXTRA);
            startTime = savedInstanceState.getParcelable(START_TIME_EXTRA);
            duringTime = savedInstanceState.getParcelable(DURING_TIME_EXTRA);
            cycles = savedInstanceState.getParcelableArrayList(CYCLES_EXTRA);
        }
        refreshView();
    }

    /**
     * Derives startTime and duringTime from the bean, and cycles too for plan meetings. With
     * IsReservedConf "1", full yyyy-MM-dd HH:mm:ss times are parsed; with "2", HH:mm times plus
     * the plan are used. Any other value, or a missing time, leaves both fields null and cycles
     * untouched.
     */
    private void loadReservedTime() {
        TimeItem startTime = null, endTime = null;
        if ("1".equals(confInfo.getIsReservedConf()) && confInfo.getStartTime() != null && confInfo.getEndTime() != null) {
            startTime = TimeItem.parse(confInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
            endTime = TimeItem.parse(confInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        } else if ("2".equals(confInfo.getIsReservedConf()) && confInfo.getBeginTime() != null && confInfo.getOverTime() != null) {
            cycles = SessionManager.getInstance().parseCycleItems(confInfo.getPlan());
            startTime = TimeItem.parse(confInfo.getBeginTime(), "HH:mm");
            endTime = TimeItem.parse(confInfo.getOverTime(), "HH:mm");
            // An end earlier on the clock than the start is taken to cross midnight. For begin
            // 22:00 and over 01:00 the end moves to the next day, so the difference below is 3:00
            // rather than negative.
            if (startTime.toDate().getTime() > endTime.toDate().getTime())
                endTime.setDay(endTime.getDay() + 1);
        }

        TimeItem during = null;
        // The duration stays null unless both ends were parsed.
        if (startTime != null && endTime != null) during = TimeItem.difference(endTime, startTime);

        this.startTime = startTime;
        this.duringTime = during;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CONF_NAME_EXTRA, confNameEdit.getText().toString());
        outState.putString(AGENDA_EXTRA, agendaView.getText().toString());
        outState.putParcelable("Parcelable", confInfo);
        outState.putParcelableArrayList(USERS_EXTRA, (ArrayList<UserInfoBean>) userAdapter.getItems());
        outState.putParcelableArrayList(OLD_USERS_EXTRA, oldUsers);
        outState.putParcelable(START_TIME_EXTRA, startTime);
        outState.putParcelable(DURING_TIME_EXTRA, duringTime);
        outState.putParcelableArrayList(CYCLES_EXTRA, cycles);
    }

    /**
     * State changes only on RESULT_OK, so a cancelled child leaves the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_AGENDA:
                if (resultCode == RESULT_OK && data != null) {
                    // ConfEditAgendaActivity returns the text under "String". The agenda lives
                    // only in the view, so no refreshView is needed.
                    String agenda = data.getStringExtra("String");
                    agendaView.setText(agenda);
                }
                break;
            case REQUEST_CYCLE:
                if (resultCode == RESULT_OK && data != null) {
                    cycles = data.getParcelableArrayListExtra("Parcelable");
                    refreshView();
                }
                break;
            case REQUEST_USERS:
                if (resultCode == RESULT_OK) {
                    // The attendee screens exchange the list through SessionManager rather than
                    // the intent: userListener stores the current list before launching, and the
                    // result is read back here.
                    userAdapter.setItems(SessionManager.getInstance().getSelectedUserList());
                    refreshView();
                }
                // Cleared whatever the result code, so a cancelled selection leaves no stale list
                // in the shared SessionManager.
                SessionManager.getInstance().clearSelectedUsers();
                break;
        }
    }

    private void initViews() {
        setTitleResource(R.string.edit_conf_info);
        confNameEdit = findViewOf(R.id.etConfName);
        startTimeView = findViewOf(R.id.tvStartTime);
        duringView = findViewOf(R.id.tvDuring);
        agendaView = findViewOf(R.id.tvAgenda);
        cycleView = findViewOf(R.id.tvCycle);
        usersGrid = findViewOf(R.id.gvUsers);
        userAdapter = new SelectConfUserAdapter(this);
        // userListener is a field initializer, so it already exists when onCreate reaches this
        // call.
        userAdapter.setActionListener(userListener);
        // MODE_ADD_REMOVE shows the shrunk grid, MODE_ADD_ONLY shows all users.
        userAdapter.setMode(SelectConfUserAdapter.MODE_ADD_REMOVE);
        usersGrid.setAdapter(userAdapter);
        lookAllView = (TextView) findViewById(R.id.tvLookAll);
        submitView = (TextView) findViewById(R.id.tvSubmit);

        findViewById(R.id.flStartTime).setOnClickListener(clickListener);
        findViewById(R.id.flDuring).setOnClickListener(clickListener);
        findViewById(R.id.flAgenda).setOnClickListener(clickListener);
        findViewById(R.id.flCycle).setOnClickListener(clickListener);
        lookAllView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);

        // Moves focus to the title whenever the soft keyboard closes.
        setCallback(new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean shown) {
                if (!shown) focusTitle(true);
            }
        });
    }

    /**
     * A start with year <= 1970 is shown as HH:mm only. The look-all link appears only with more
     * than 8 attendees, and its text and selected state follow the adapter mode (MODE_ADD_ONLY =
     * all shown).
     */
    private void refreshView() {
        if (startTime != null) {
            if (startTime.getYear() <= 1970)
                startTimeView.setText(startTime.format("HH:mm"));
            else
                startTimeView.setText(startTime.getDisplayText());
        } else {
            startTimeView.setText("");
        }
        // Formatted with the during_format resource string, or empty when no duration is known.
        duringView.setText(duringTime != null ? duringTime.format(getString(R.string.during_format)) : "");
        cycleView.setText(SessionManager.getInstance().describeCycles(cycles));

        //fill user grid view
        lookAllView.setVisibility(userAdapter.getBaseCount() > 8 ?
                View.VISIBLE : View.GONE);
        if (userAdapter.getMode() == SelectConfUserAdapter.MODE_ADD_ONLY) {
            lookAllView.setSelected(true);
            lookAllView.setText(R.string.shrink);
        } else {
            lookAllView.setSelected(false);
            lookAllView.setText(R.string.look_all);
        }
    }

    /**
     * The dialog's year and month come from the current time rounded up. A missing start, or one
     * without a real date (year 1970 or earlier), is replaced by that time as the preselected
     * value.
     */
    private void showStartTimePicker() {
        TimeItem current = TimeItem.nowRoundedUp();
        TimeItem startTime = this.startTime;
        if (startTime == null || startTime.getYear() <= 1970) startTime = current;

        final MonthDayHourMinuteDialog dialog = new MonthDayHourMinuteDialog(this, current.getYear(), current.getMonth());
        dialog.setTitleText(getString(R.string.start_time));
        dialog.setTime(startTime.getMonth(), startTime.getDay(), startTime.getHour(), startTime.getMinute());
        dialog.setOnTimeSelectListener(new TimeSelectListener() {
            @Override
            public void onTimeSelected(TimeItem item) {
                // The dialog stays open until a time is accepted and is dismissed only after the
                // state is updated.
                ConfEditActivity.this.startTime = item;
                refreshView();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDuringPicker() {
        final HourMinutePickerDialog dialog = new HourMinutePickerDialog(this);
        dialog.setTitleText(getString(R.string.conf_during));
        if (duringTime != null) {
            dialog.setTime(duringTime.getHour(), duringTime.getMinute());
        } else {
            // Preselects 1:00 when no duration exists yet.
            dialog.setTime(1, 0);
        }
        dialog.setOnTimeSelectListener(new TimeSelectListener() {
            @Override
            public void onTimeSelected(TimeItem item) {
                // A zero duration keeps the dialog open and shows a hint.
                if (item.getHour() == 0 && item.getMinute() == 0) {
                    showToast(R.string.conf_during_dont_zero);
                } else {
                    duringTime = item;
                    refreshView();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void openAgendaEditor() {
        // ConfEditAgendaActivity reads the text from its "String" extra and returns the edit under
        // the same key.
        startForResultWithText(REQUEST_AGENDA, ConfEditAgendaActivity.class, agendaView.getText().toString());
    }

    private void openCycleSelector() {
        Bundle bundle = new Bundle();
        // Cycles go out and come back under the "Parcelable" key, matching the read in
        // onActivityResult.
        bundle.putParcelableArrayList("Parcelable", cycles);
        startForResultWithBundle(REQUEST_CYCLE, ConfSelectCycleActivity.class, bundle);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name, start,
     * duration, one-off rules, then attendees. Example: with no cycles and a start of today 09:00
     * when it is already 10:00, isRepeat becomes "1" and start_time_to_low is shown.
     */
    private void submit() {
        String confName = confNameEdit.getText().toString().trim();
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

        boolean isPublic = false;
        String agenda = agendaView.getText().toString();
        String isRepeat = "2";
        // Only one-off meetings need a dated start in the future; repeating meetings keep a time
        // of day and skip both checks.
        if (cycles == null || cycles.size() <= 0) {
            isRepeat = "1";
            if (startTime.getYear() <= 1970) {
                showToast(R.string.please_reselect_start_time);
                return;
            } else if (startTime.toDate().getTime() < System.currentTimeMillis()) {
                showToast(R.string.start_time_to_low);
                return;
            }
        }

        // The attendee count from getBaseCount gates submission and is also passed to saveMeeting.
        if (userAdapter.getBaseCount() < 1) {
            showToast(R.string.please_select_participants);
            return;
        }

        showLoadingData();
        // Password, chair password and IsOnOff are taken unchanged from the loaded bean, and
        // isPublic is always false here.
        MeetingApi.getInstance().saveMeeting(confInfo.getConfId(), confName, confInfo.getConfPwd(), confInfo.getChairPwd()
                , isPublic, agenda, startTime, duringTime, cycles, isRepeat, confInfo.getIsOnOff(), userAdapter.getBaseCount(), "0"
                , new Callback<ConfInfoBean>() {
                    @Override
                    public void onResult(ConfInfoBean result) {
                        hideLoading();
                        // A null result only hides the loading indicator. A non-null one sets the
                        // confs-loaded flag in SessionManager and moves on to the attendees.
                        if (result != null) {
                            SessionManager.getInstance().setConfsLoaded(true);
                            distributeUsers();
                        }
                    }
                });
    }

    /**
     * Joins the ids of the current and the original attendees and compares the two strings; equal
     * strings skip the network call and finish at once.
     */
    private void distributeUsers() {
        List<UserInfoBean> users = userAdapter.getItems();
        String newIds = MeetingApi.joinUserIds(users);
        if (TextUtils.equals(newIds, MeetingApi.joinUserIds(oldUsers))) {
            finishWithSuccess();
            return;
        }

        showLoadingData();
        MeetingApi.getInstance().distributeAttendees(confInfo.getConfId(), users, "2", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                if (result) {
                    finishWithSuccess();
                } else {
                    showToast(R.string.distribut_attend_user_fail);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void finishWithSuccess() {
        // Opens the success screen with the conference bean, then closes this editor with
        // RESULT_OK.
        startWithParcelable(ConfEditSuccessActivity.class, confInfo);
        setResult(RESULT_OK);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flCycle:
                    openCycleSelector();
                    break;
                case R.id.flStartTime:
                    showStartTimePicker();
                    break;
                case R.id.flDuring:
                    showDuringPicker();
                    break;
                case R.id.flAgenda:
                    openAgendaEditor();
                    break;
                case R.id.tvLookAll:
                    // Toggles between MODE_ADD_REMOVE and MODE_ADD_ONLY. notifyDataSetChanged redraws
                    // the grid, and refreshView updates the link text.
                    userAdapter.setMode(userAdapter.getMode() == SelectConfUserAdapter.MODE_ADD_REMOVE ? SelectConfUserAdapter.MODE_ADD_ONLY : SelectConfUserAdapter.MODE_ADD_REMOVE);
                    userAdapter.notifyDataSetChanged();
                    refreshView();
                    break;
                case R.id.tvSubmit:
                    submit();
                    break;
            }
        }
    };

    /**
     * Both actions open a separate attendee screen under REQUEST_USERS. The current list goes into
     * SessionManager first, because that is where onActivityResult reads the outcome.
     */
    private SelectConfUserAdapter.OnUserActionListener userListener = new SelectConfUserAdapter.OnUserActionListener() {
        @Override
        public void onAddClick() {
            SessionManager.getInstance().setSelectedUsers(userAdapter.getItems());
            startForResult(REQUEST_USERS, ConfSelectUser2Activity.class);
        }

        @Override
        public void onRemoveClick() {
            SessionManager.getInstance().setSelectedUsers(userAdapter.getItems());
            startForResult(REQUEST_USERS, ConfRemoveUserActivity.class);
        }
    };
}
