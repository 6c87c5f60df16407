/*
 * Collects filter choices (department, conference type, one user, and a start and end date) and
 * hands them back to the launching screen as a result bundle. initViews reads the current choices
 * from the launch extras under the same keys the submit handler writes ("Depart", "Conf",
 * "StartTime", "EndTime", "User"), so a previous result can be passed straight back in.
 * Department, conference type and user are picked in child screens whose results arrive in
 * onActivityResult, while dates come from picker dialogs shown in place. The user picker exchanges
 * its selection through SessionManager rather than the intent, so openUserSelect seeds it before
 * launch and onActivityResult clears it afterwards.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfType;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TimeSelectListener;
import com.welrobex.meeting.ui.common.dialog.YearMonthDayPickerDialog;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell which child screen is returning, so each
     * must stay distinct.
     */
    private static final int REQUEST_DEPARTMENT = 2;
    private static final int REQUEST_USER = 3;
    private static final int REQUEST_CONF_TYPE = 4;

    private View departmentView, confTypeView;
    private TextView departmentText, createText, confTypeText, startTimeText, endTimeText;
    /**
     * Set only from the launch extras; they decide whether the department and conference-type rows
     * are shown, and departmentVisible is echoed back as "Type" on submit.
     */
    private boolean departmentVisible, confTypeVisible;
    /**
     * Read from the launch extras and only forwarded to the user picker, never returned in the
     * result.
     */
    private String keyword;
    /**
     * organizer is likewise only forwarded to the user picker; selectedUser is the single user the
     * filter returns.
     */
    private UserInfoBean organizer, selectedUser;
    private DeptInfoBean department;
    private ConfType confType;
    private TimeItem startTime, endTime;
    /**
     * Reusable list used only to hand the current selectedUser to SessionManager before the user
     * picker opens; it is cleared on each open, so it holds at most one entry.
     */
    private List<UserInfoBean> selectedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_filter);
        applyThemeStatusBar();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For department and conference type, a cancelled result or a missing intent leaves the
        // previous choice untouched, while an OK result without a "Parcelable" extra clears the
        // choice and its label.
        switch (requestCode) {
            case REQUEST_DEPARTMENT:
                if (resultCode == RESULT_OK && data != null) {
                    department = data.getParcelableExtra("Parcelable");
                    if (department != null)
                        departmentText.setText(department.getDeptName());
                    else {
                        department = null;
                        departmentText.setText("");
                    }
                }
                break;

            case REQUEST_USER:
                // The user picker reports its choice through SessionManager, not the intent, so
                // data may be null here; only the first selected user is kept, so picking three
                // users keeps the first.
                if (resultCode == RESULT_OK) {
                    selectedUser = null;
                    ArrayList<UserInfoBean> selected = SessionManager.getInstance().getSelectedUserList();
                    if (selected != null && !selected.isEmpty())
                        selectedUser = selected.get(0);

                    if (selectedUser != null)
                        createText.setText(selectedUser.getDisplayName());
                    else {
                        selectedUser = null;
                        createText.setText("");
                    }
                }
                // Runs for every result code, cancel included, so a stale shared selection is not
                // carried into the next use of the picker.
                SessionManager.getInstance().clearSelectedUsers();
                break;

            case REQUEST_CONF_TYPE:
                if (resultCode == RESULT_OK && data != null) {
                    confType = data.getParcelableExtra("Parcelable");
                    if (confType != null)
                        confTypeText.setText(confType.getTypeName());
                    else
                        confTypeText.setText("");
                }
                break;
        }
    }

    private void initViews() {
        setTitleResource(R.string.vote_filter);
        // Extras are optional; without them every filter starts empty and both optional rows stay
        // hidden, because the visibility flags default to false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Mode 1 shows the department row; any other value or a missing key hides it.
            departmentVisible = bundle.getInt("Mode", 0) == 1;
            keyword = bundle.getString("String");
            // The conference-type row is shown only when the "Serializable" extra, read as a
            // String, equals "1".
            confTypeVisible = "1".equals((String) bundle.getSerializable("Serializable"));
            organizer = bundle.getParcelable("Parcelable");

            department = bundle.getParcelable("Depart");
            confType = bundle.getParcelable("Conf");

            String s = bundle.getString("StartTime");
            // Dates arrive as yyyy-MM-dd strings, the same format submit writes back; a null parse
            // result leaves that date unset, as the null checks below show.
            startTime = TimeItem.parse(s, "yyyy-MM-dd");
            DebugLog.debug("start:" + s + "    startTime:" + startTime);

            endTime = TimeItem.parse(bundle.getString("EndTime"), "yyyy-MM-dd");
            selectedUser = bundle.getParcelable("User");
        }

        departmentView = findViewOf(R.id.flDepartment);
        confTypeView = findViewOf(R.id.vConfType);
        departmentText = findViewOf(R.id.tvDepartment);
        createText = findViewOf(R.id.tvCreate);
        confTypeText = findViewOf(R.id.tvConfType);
        startTimeText = findViewOf(R.id.tvStartTime);
        endTimeText = findViewOf(R.id.tvEndTime);

        findViewById(R.id.flDepartment).setOnClickListener(clickListener);
        findViewById(R.id.vCreate).setOnClickListener(clickListener);
        findViewById(R.id.vConfType).setOnClickListener(clickListener);
        findViewById(R.id.flStartTime).setOnClickListener(clickListener);
        findViewById(R.id.flEndTime).setOnClickListener(clickListener);
        findViewById(R.id.tvClear).setOnClickListener(clickListener);
        findViewById(R.id.tvSubmit).setOnClickListener(clickListener);

        // Labels are filled only for values that are present; the others keep the layout's default
        // text.
        departmentView.setVisibility(departmentVisible ? View.VISIBLE : View.GONE);
        confTypeView.setVisibility(confTypeVisible ? View.VISIBLE : View.GONE);
        if (department != null)
            departmentText.setText(department.getDeptName());
        if (confType != null)
            confTypeText.setText(confType.getTypeName());
        if (startTime != null)
            startTimeText.setText(startTime.format("yyyy-MM-dd"));
        if (endTime != null)
            endTimeText.setText(endTime.format("yyyy-MM-dd"));
        if (selectedUser != null)
            createText.setText(selectedUser.getDisplayName());
    }

    /**
     * Called by both picker listeners right after they store their date, so each label follows its
     * field; a null date shows an empty label.
     */
    private void refreshTimeViews() {
        if (startTime != null) {
            if (startTime.getYear() <= 1970)
                startTimeText.setText(startTime.format("yyyy-MM-dd"));
            else
                startTimeText.setText(startTime.format("yyyy-MM-dd"));
        } else
            startTimeText.setText("");

        if (endTime != null) {
            if (endTime.getYear() <= 1970)
                endTimeText.setText(endTime.format("yyyy-MM-dd"));
            else
                endTimeText.setText(endTime.format("yyyy-MM-dd"));
        } else
            endTimeText.setText("");

        placeholder();
    }

    private void placeholder() {

    }

    /**
     * One listener serves all seven clickable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flDepartment:
                    openDepartmentSelect();
                    break;

                case R.id.vCreate:
                    openUserSelect();
                    break;

                case R.id.vConfType:
                    openConfTypeSelect();
                    break;

                case R.id.flStartTime:
                    showStartTimePicker();
                    break;

                case R.id.flEndTime:
                    showEndTimePicker();
                    break;

                // Resets every filter value and label. departmentVisible, keyword and organizer are
                // kept because they come from the launch extras.
                case R.id.tvClear:
                    department = null;
                    confType = null;
                    startTime = null;
                    endTime = null;
                    selectedUser = null;

                    departmentText.setText("");
                    confTypeText.setText("");
                    startTimeText.setText("");
                    endTimeText.setText("");
                    createText.setText("");
                    break;

                case R.id.tvSubmit:
                    // A start after the end is rejected with a toast and the screen stays open;
                    // equal dates, or either date missing, pass. For example, a start on the 10th
                    // and an end on the 9th of the same month is rejected.
                    if (startTime != null && endTime != null) {
                        if (startTime.toDate().getTime() > endTime.toDate().getTime()) {
                            showToast(R.string.vote_add_error);
                            return;
                        }
                    }
                    // Only values that are set go into the result, so the caller sees a cleared
                    // filter as missing keys; "Type" is always present and carries
                    // departmentVisible.
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Type", departmentVisible);
                    if (department != null)
                        bundle.putParcelable("Depart", department);
                    if (confType != null)
                        bundle.putParcelable("Conf", confType);
                    if (startTime != null)
                        bundle.putString("StartTime", startTime.format("yyyy-MM-dd"));
                    if (endTime != null)
                        bundle.putString("EndTime", endTime.format("yyyy-MM-dd"));
                    if (selectedUser != null)
                        bundle.putParcelable("User", selectedUser);
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    };

    private void openDepartmentSelect() {
        startActivityForResult8(REQUEST_DEPARTMENT, DepartmentSelectActivity.class);
    }

    private void openConfTypeSelect() {
        // The current confType is handed to the picker together with the request code.
        startActivityForResult4(REQUEST_CONF_TYPE, ConfTypeSelectActivity.class, null, confType, null, "", 1);
    }

    /**
     * The current selectedUser is passed to the picker through SessionManager; organizer, keyword
     * and the vote-filter mode go through the launch call.
     */
    private void openUserSelect() {
        selectedUsers.clear();
        if (selectedUser != null)
            selectedUsers.add(selectedUser);
        // 将已选择的人员交给会话管理，供选择页面读取
        SessionManager.getInstance().setSelectedUsers(selectedUsers);
        startActivityForResult4(REQUEST_USER, ConfSelectUser2Activity.class, null, organizer, null, keyword, ConfSelectUser2Activity.MODE_VOTE_FILTER);
    }

    /**
     * The dialog always opens on today's date, not on the stored startTime; the chosen item
     * replaces startTime, and the listener dismisses the dialog itself.
     */
    private void showStartTimePicker() {
        TimeItem now = TimeItem.now();
        int currYear = now.getYear();
        int currMonth = now.getMonth();
        int currDay = now.getDay();
        final YearMonthDayPickerDialog dialog = new YearMonthDayPickerDialog(this, now.getYear(), now.getMonth(), false);
        dialog.setTitleText(getString(R.string.start_time));
        dialog.setDate(currYear, currMonth, currDay);
        dialog.setOnTimeSelectListener(new TimeSelectListener() {
            @Override
            public void onTimeSelected(TimeItem item) {
                startTime = item;
                refreshTimeViews();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like showStartTimePicker but stores endTime; its order against startTime is checked
     * only on submit.
     */
    private void showEndTimePicker() {
        TimeItem now = TimeItem.now();
        int currYear = now.getYear();
        int currMonth = now.getMonth();
        int currDay = now.getDay();
        final YearMonthDayPickerDialog dialog = new YearMonthDayPickerDialog(this, now.getYear(), now.getMonth(), false);
        dialog.setTitleText(getString(R.string.vote_add_end_time));
        dialog.setDate(currYear, currMonth, currDay);
        dialog.setOnTimeSelectListener(new TimeSelectListener() {
            @Override
            public void onTimeSelected(TimeItem item) {
                endTime = item;
                refreshTimeViews();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
