/*
 * Builds and submits a vote, either single (MODE_SINGLE) or multi (MODE_MULTI), from a form with
 * department, theme, start and end time, conference, description, anonymity, vote matters and
 * participants. onCreate binds the views, then loadArguments fills the fields from saved state,
 * from a copy request or from a fresh launch, and bindData pushes them into the views and both
 * adapters. Sub-screens are started for result, and onActivityResult writes their answers back
 * before refreshState redraws the times and the "look all" toggle. submitVote validates the form,
 * buildMatters flattens the item adapter's rows into the shared matters list, and then a preview
 * opens or confirmSubmit asks before calling saveVoteV2.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VoteAddItemBean;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.entity.VoteDetailBean;
import com.welrobex.meeting.entity.VoteInsertBean;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.entity.VoteMattersBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.MonthDayHourMinuteDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TimeSelectListener;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.meetbefore.adapter.SelectConfUserAdapter;
import com.welrobex.meeting.ui.meetbefore.adapter.VoteAddItemAdapter;
import com.jalvavik.base.ActivityHelper;
import com.jalvavik.callback.Callback;
import com.jalvavik.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Creation page shared by the vote (type 0) and the multi vote (type 1).
 * Both use the same layout; only titles, hints and default option texts differ.
 */
public class VoteAddActivity extends BaseActivity {

    /**
     * onActivityResult uses these request codes to tell which sub-screen answered, so they must
     * stay distinct. REQUEST_USERS is shared by the add and the remove participant screens because
     * both return through the same SessionManager list.
     */
    private static final int REQUEST_DEPARTMENT = 2;              // department selection
    private static final int REQUEST_CONF = 3;              // conference selection
    private static final int REQUEST_DESC = 4;              // description editing
    private static final int REQUEST_SETTING = 5;              // vote / item settings
    private static final int REQUEST_USERS = 6;              // adding or removing participants

    /**
     * onAddMatter and onRemoveMatter keep the number of matters between 1 and 20. onAddVoteItem
     * and onRemoveVoteItem keep the number of options in one matter between 2 and 50.
     */
    public static final int MIN_ITEM_COUNT = 1;
    public static final int MAX_ITEM_COUNT = 20;
    public static final int MAX_OPTION_COUNT = 50;
    public static final int MIN_OPTION_COUNT = 2;

    /** Plain vote */
    public static final int MODE_SINGLE = 0x00;
    /** Multi vote */
    public static final int MODE_MULTI = 0x01;

    /**
     * These keys are used both for Intent extras and for the saved-state Bundle. openSettings
     * writes the KEY_SET_TYPE, KEY_MULTI, KEY_MULTI_MAX, KEY_WAIVER, KEY_CUSTOM and KEY_ANONYMOUS
     * values, and onActivityResult reads the same names back, so the settings screen must answer
     * with the same keys. KEY_COPY is read as an int, and only the value 1 means copy.
     */
    public static final String KEY_COPY = "Copy";
    public static final String KEY_DEPART = "Depart";
    public static final String KEY_THEME = "Theme";
    public static final String KEY_START_TIME = "StartTime";
    public static final String KEY_END_TIME = "EndTime";
    public static final String KEY_CONF = "Conf";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_USER = "User";
    public static final String KEY_SET_TYPE = "SetType";
    public static final String KEY_MULTI = "Multi";
    public static final String KEY_MULTI_MAX = "MultiMax";
    public static final String KEY_ANONYMOUS = "Anonymous";
    public static final String KEY_WAIVER = "Waiver";
    public static final String KEY_CUSTOM = "Custom";
    public static final String KEY_ITEM_COUNT = "ItemCount";

    /**
     * These keys hold the item adapter's rows and the participant grid's users in the saved state.
     * KEY_ITEMS is also read from copy extras.
     */
    public static final String KEY_ITEMS = "Items";
    public static final String KEY_USERS = "Users";


    private TextView themeTitle;
    private TextView descTitle;
    private TextView userTitle;

    /** Toggle for allowing anonymous voting */
    private TextView allowAnonView;

    private TextView departmentView;
    private EditText themeInput;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView confView;
    private TextView descView;
    private MyListView voteItemList;
    private VoteAddItemAdapter itemAdapter;
    private GridView userGrid;
    private SelectConfUserAdapter userAdapter;
    private TextView lookAllView;
    private TextView submitView;                

    /**
     * When the form is submitted, department, confInfo and user supply the ids for the save body.
     * startTime and endTime are compared as dates; a year of 1970 or earlier is shown as time of
     * day only.
     */
    private DeptInfoBean department;
    private String theme;
    private TimeItem startTime;
    private TimeItem endTime;
    private ConfInfoBean confInfo;
    /** Whether the linked conference can still be changed */
    private boolean confSelectable;
    private UserInfoBean user;
    /**
     * Filled only from the saved state. In bindData it replaces whatever the participant grid
     * holds.
     */
    private ArrayList<UserInfoBean> users;
    /**
     * Chooses the titles, hints, default option texts and sub-screen modes, and is sent to the
     * server as "0" or "1".
     */
    private int voteType;
    /** Whether anonymous voting is allowed */
    private boolean anonymous = true;
    /** Vote items taken over from a copy or a saved state */
    private ArrayList<VoteAddItemBean> items;
    private String desc;
    /**
     * When set, the passed-in user is not added to the participant grid.
     */
    private boolean copyMode;
    /**
     * The matter header row whose settings screen is open. A null value means the open settings
     * are for the whole vote (anonymity). It is set in openSettings and read in onActivityResult.
     */
    private VoteAddItemBean editingItem;

    /**
     * buildMatters clears and refills this list on every preview or submit. The same list is
     * handed to both the preview bean and the save body.
     */
    private List<VoteMattersBean> matters = new ArrayList<>();

    private boolean pendingSave = false;                
    private int unusedCounter = 0;                
    private boolean unusedFlag = false;                

    /**
     * Row callbacks from the item adapter. Each one checks the limits first, shows a toast and
     * changes nothing when a limit is hit, and otherwise changes the adapter rows.
     */
    VoteAddItemAdapter.OnVoteListener itemListener = new VoteAddItemAdapter.OnVoteListener() {

        @Override
        public void onAddMatter(VoteAddItemBean bean) {
            // When 20 matters already exist, a toast is shown instead of adding another.
            if (itemAdapter.countMatters() >= MAX_ITEM_COUNT) {
                showToast(getResources().getString(R.string.vote_add_item_max_tip, MAX_ITEM_COUNT));
                return;
            }
            // Passing false inserts the new matter's five rows before the last row, which is the
            // footer added in bindData. The current matter count becomes the new matter's index,
            // so with matters 0 and 1 present the new one gets index 2.
            addDefaultItems(false, itemAdapter.countMatters());
            itemAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRemoveMatter(VoteAddItemBean bean) {
            if (itemAdapter.countMatters() <= MIN_ITEM_COUNT) {
                showToast(getResources().getString(R.string.vote_add_item_min_tip, MIN_ITEM_COUNT));
                return;
            }
            itemAdapter.removeMatter(bean);
            itemAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMoreClick(VoteAddItemBean bean) {
            // openSettings remembers bean as editingItem so that the settings result is written
            // back to this matter.
            openSettings(bean);
        }

        @Override
        public void onAddVoteItem(VoteAddItemBean bean) {
            // bean is the option row the add was tapped on, and its voteItemCount holds the
            // matter's current option count.
            if (bean.getVoteItemCount() >= MAX_OPTION_COUNT) {
                showToast(getResources().getString(R.string.vote_add_item_max_tip, MAX_OPTION_COUNT));
                return;
            }
            // The new option row (type 2) belongs to the same matter, sits one position after the
            // tapped option and carries the count plus one. For example, tapping add on option
            // index 1 of a three-option matter creates option index 2 with count 4.
            // updateVoteCounts is given the new row before it is inserted.
            VoteAddItemBean item = new VoteAddItemBean();
            item.setItemType(2);
            item.setItemIndex(bean.getItemIndex());
            item.setVoteItemIndex(bean.getVoteItemIndex() + 1);
            item.setVoteItemCount(bean.getVoteItemCount() + 1);
            itemAdapter.updateVoteCounts(true, item);
            int index = itemAdapter.indexOfItem(bean);
            // The row is inserted directly after the tapped row, and only when that row is found
            // in the adapter.
            if (index >= 0) {
                itemAdapter.insertItem(index + 1, item);
            }
            itemAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRemoveVoteItem(VoteAddItemBean bean) {
            // A matter keeps at least two options, so removal stops at two.
            if (bean.getVoteItemCount() <= MIN_OPTION_COUNT) {
                showToast(getResources().getString(R.string.vote_add_item_min_tip, MIN_OPTION_COUNT));
                return;
            }
            itemAdapter.deleteVoteItem(bean);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_add);
        applyThemeStatusBar();
        initViews();
        loadArguments(savedInstanceState);
    }

    /**
     * Picks the source of the form state in this order: saved instance state first, then no extras
     * (a blank single vote), then copy extras (KEY_COPY == 1), then new-vote extras. Each branch
     * ends in bindData, and true is passed only when no existing rows are carried over.
     */
    private void loadArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            voteType = savedInstanceState.getInt(KEY_TYPE, MODE_SINGLE);
            department = savedInstanceState.getParcelable(KEY_DEPART);
            theme = savedInstanceState.getString(KEY_THEME);
            startTime = savedInstanceState.getParcelable(KEY_START_TIME);
            endTime = savedInstanceState.getParcelable(KEY_END_TIME);
            confInfo = savedInstanceState.getParcelable(KEY_CONF);
            // A restored conference keeps the conference locked; with no restored conference it
            // can be chosen.
            confSelectable = confInfo == null;
            anonymous = savedInstanceState.getBoolean(KEY_ANONYMOUS);
            items = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
            users = savedInstanceState.getParcelableArrayList(KEY_USERS);
            user = savedInstanceState.getParcelable(KEY_USER);
            // false keeps bindData from seeding default rows, because the restored KEY_ITEMS rows
            // are used instead.
            bindData(false);
            return;
        }

        Bundle args = getIntent().getExtras();
        if (args == null) {
            // With no extras, voteType keeps its default of MODE_SINGLE and the form gets one
            // default matter.
            bindData(true);
            return;
        }

        copyMode = args.getInt(KEY_COPY, 0) == 1;
        if (copyMode) {
            voteType = args.getInt(KEY_TYPE, MODE_SINGLE);
            department = args.getParcelable(KEY_DEPART);
            theme = args.getString(KEY_THEME);
            startTime = args.getParcelable(KEY_START_TIME);
            endTime = args.getParcelable(KEY_END_TIME);
            // A conference under "Parcelable" locks the choice. Otherwise the one under KEY_CONF
            // is only shown and can still be changed.
            confInfo = args.getParcelable("Parcelable");
            if (confInfo == null) {
                confInfo = args.getParcelable(KEY_CONF);
                confSelectable = true;
            } else {
                confSelectable = confInfo == null;
            }
            anonymous = args.getBoolean(KEY_ANONYMOUS);
            items = args.getParcelableArrayList(KEY_ITEMS);
            // When the copy carried no department, it falls back to the department of the user
            // passed under "Parcelable2".
            user = args.getParcelable("Parcelable2");
            if (department == null && user != null) {
                department = new DeptInfoBean();
                department.setDeptId(user.getDpId());
                department.setDeptName(user.getDpName());
            }
            bindData(false);
        } else {
            // A new vote reads its type under "Mode", not KEY_TYPE, and the department defaults to
            // the passed user's own department.
            voteType = args.getInt("Mode", MODE_SINGLE);
            user = args.getParcelable("Parcelable2");
            if (user != null) {
                department = new DeptInfoBean();
                department.setDeptId(user.getDpId());
                department.setDeptName(user.getDpName());
            }
            confInfo = args.getParcelable("Parcelable");
            // The conference can be changed only when none was passed in.
            confSelectable = confInfo == null;
            bindData(true);
        }
    }

    /**
     * Applies the type-specific texts, seeds the rows when forceInit is true, then copies each
     * known field into its view and refreshes the derived state.
     */
    private void bindData(boolean forceInit) {
        if (voteType == MODE_SINGLE) {
            setTitleResource(R.string.vote_add_vote);
            submitView.setText(R.string.vote_add_vote_submit);
            themeInput.setHint(R.string.vote_add_theme_hint);
            themeTitle.setText(R.string.vote_add_theme);
            descTitle.setText(R.string.vote_add_desc);
            userTitle.setText(R.string.vote_add_people);
            if (forceInit) {
                // addDefaultItems(true, 0) fills positions 0 to 4 with one matter. The type 3 row
                // added next becomes the last row, and later matters are inserted before it.
                addDefaultItems(true, 0);
                VoteAddItemBean bean = new VoteAddItemBean();
                bean.setItemType(3);
                itemAdapter.addItem(bean);
            }
        } else {
            setTitleResource(R.string.vote_add_multi);
            submitView.setText(R.string.vote_add_multi_submit);
            themeInput.setHint(R.string.vote_add_theme_hint_multi);
            themeTitle.setText(R.string.vote_add_theme_multi);
            descTitle.setText(R.string.vote_add_desc_multi);
            userTitle.setText(R.string.vote_add_people_multi);

            if (forceInit) {
                addDefaultItems(true, 0);
                VoteAddItemBean bean = new VoteAddItemBean();
                bean.setItemType(3);
                itemAdapter.addItem(bean);
            }
        }

        // The arrow shows only when the conference is selectable, which matches clickListener
        // ignoring taps on flConf otherwise.
        if (confSelectable) {
            Drawable arrow = getResources().getDrawable(R.drawable.ic_into_grey);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // set from its minimum size.
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            confView.setCompoundDrawables(null, null, arrow, null);
        } else {
            confView.setCompoundDrawables(null, null, null, null);
        }

        itemAdapter.setMode(voteType);

        if (department != null) {
            departmentView.setText(department.getDeptName());
        }

        if (!TextUtils.isEmpty(theme)) {
            themeInput.setText(theme);
        }

        if (confInfo != null) {
            confView.setText(confInfo.getConfName());
        }

        allowAnonView.setSelected(anonymous);
        allowAnonView.setText(anonymous ? R.string.allowed : R.string.rejected);

        // Rows that were restored or copied replace the adapter content. On a fresh form items is
        // null and the seeded rows stay.
        if (itemAdapter != null && items != null) {
            itemAdapter.setItems(items);
        }

        // The passed-in user joins the participants unless the vote is a copy
        if (null != userAdapter && null != user && !copyMode) {
            // In a restored state copyMode is false, so the user is added here first. The block
            // below then replaces the grid with the saved list, so the restored participants win.
            userAdapter.addItem(user);
            userAdapter.notifyDataSetChanged();
        }

        // Restored participants replace whatever the grid holds.
        if (null != userAdapter && null != users) {
            userAdapter.setItems(users);
            userAdapter.notifyDataSetChanged();
        }

        refreshState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, voteType);
        outState.putParcelable(KEY_USER, user);
        outState.putParcelable(KEY_DEPART, department);
        outState.putString(KEY_THEME, themeInput.getText().toString());
        outState.putParcelable(KEY_START_TIME, startTime);
        outState.putParcelable(KEY_END_TIME, endTime);
        outState.putParcelable(KEY_CONF, confInfo);
        outState.putBoolean(KEY_ANONYMOUS, anonymous);
        outState.putParcelableArrayList(KEY_ITEMS, (ArrayList) itemAdapter.getItems());
        outState.putParcelableArrayList(KEY_USERS, (ArrayList) userAdapter.getItems());
    }

    /**
     * Loads the attendees of the fixed conference into the participant grid.
     */
    private void loadConfUsers() {
        if (confInfo == null || confSelectable) {
            return;
        }
        // The conference id is turned into a String by concatenation before the query.
        MeetingApi.getInstance().queryAttendees(confInfo.getConfId() + "",
                new Callback<List<UserInfoBean>>() {
                    @Override
                    public void onResult(List<UserInfoBean> result) {
                        if (result != null) {
                            userAdapter.setItems(result);
                            refreshState();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch acts only on RESULT_OK, and every branch except REQUEST_USERS also needs a
        // non-null data Intent.
        switch (requestCode) {
            case REQUEST_DEPARTMENT:
                if (resultCode == RESULT_OK && data != null) {
                    // The department and conference screens both answer under the "Parcelable"
                    // extra.
                    department = data.getParcelableExtra("Parcelable");
                    if (department != null) {
                        departmentView.setText(department.getDeptName());
                    }
                    refreshState();
                }
                break;
            case REQUEST_CONF:
                if (resultCode == RESULT_OK && data != null) {
                    confInfo = data.getParcelableExtra("Parcelable");
                    if (confInfo != null) {
                        confView.setText(confInfo.getConfName());
                    }
                    refreshState();
                }
                break;
            case REQUEST_DESC:
                if (resultCode == RESULT_OK && data != null) {
                    // The description comes back under "String" and is kept only in descView.
                    // submitVote reads it from there into desc.
                    String text = data.getStringExtra("String");
                    descView.setText(text);
                    refreshState();
                }
                break;
            case REQUEST_SETTING:
                if (resultCode == RESULT_OK && data != null) {
                    // KEY_SET_TYPE echoes what openSettings sent: true means vote-level settings
                    // (anonymity), and false means settings for editingItem.
                    boolean setType = data.getBooleanExtra(KEY_SET_TYPE, false);
                    if (setType) {
                        anonymous = data.getBooleanExtra(KEY_ANONYMOUS, false);
                    } else {
                        if (editingItem != null) {
                            editingItem.setMulti(data.getBooleanExtra(KEY_MULTI, false));
                            editingItem.setMultiMax(data.getIntExtra(KEY_MULTI_MAX, 0));
                            editingItem.setCustom(data.getBooleanExtra(KEY_CUSTOM, false));
                            editingItem.setWaiver(data.getBooleanExtra(KEY_WAIVER, false));
                            // The adapter is notified so the edited matter's row redraws with its
                            // new settings.
                            itemAdapter.notifyDataSetChanged();
                        }
                    }
                    refreshState();
                }
                break;
            case REQUEST_USERS:
                if (resultCode == RESULT_OK) {
                    // The picked participants come back through SessionManager's shared selection,
                    // which userListener seeded before launching.
                    userAdapter.setItems(SessionManager.getInstance().getSelectedUserList());
                    refreshState();
                }
                // The shared selection is cleared whatever the result, so the next pick starts
                // from what userListener seeds.
                SessionManager.getInstance().clearSelectedUsers();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        themeTitle = (TextView) findViewOf(R.id.tvThemeTitle);
        descTitle = (TextView) findViewOf(R.id.tvDescTitle);
        userTitle = (TextView) findViewOf(R.id.tvUserTitle);
        allowAnonView = (TextView) findViewOf(R.id.tvAllowAnon);
        departmentView = (TextView) findViewOf(R.id.tvDepartment);
        themeInput = (EditText) findViewOf(R.id.etTheme);
        startTimeView = (TextView) findViewOf(R.id.tvStartTime);
        endTimeView = (TextView) findViewOf(R.id.tvEndTime);
        confView = (TextView) findViewOf(R.id.tvConf);
        descView = (TextView) findViewOf(R.id.tvDesc);
        voteItemList = (MyListView) findViewOf(R.id.lvVoteItem);
        itemAdapter = new VoteAddItemAdapter(this);
        itemAdapter.setListener(itemListener);
        voteItemList.setAdapter(itemAdapter);
        userGrid = (GridView) findViewOf(R.id.gvUsers);
        userAdapter = new SelectConfUserAdapter(this);
        userAdapter.setActionListener(userListener);
        // The grid starts in MODE_ADD_REMOVE; the tvLookAll click switches it to MODE_ADD_ONLY.
        userAdapter.setMode(SelectConfUserAdapter.MODE_ADD_REMOVE);
        userGrid.setAdapter(userAdapter);
        lookAllView = (TextView) findViewById(R.id.tvLookAll);
        submitView = (TextView) findViewById(R.id.tvSubmit);

        // Every tappable row shares clickListener, which dispatches on the view id.
        findViewById(R.id.flDepartment).setOnClickListener(clickListener);
        findViewById(R.id.flStartTime).setOnClickListener(clickListener);
        findViewById(R.id.flEndTime).setOnClickListener(clickListener);
        findViewById(R.id.flConf).setOnClickListener(clickListener);
        findViewById(R.id.flDesc).setOnClickListener(clickListener);
        findViewById(R.id.tvPreview).setOnClickListener(clickListener);
        lookAllView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        allowAnonView.setOnClickListener(clickListener);

        // Once the keyboard is hidden, move the focus to the title
        setCallback(new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean opened) {
                if (!opened) {
                    focusTitle(true);
                }
            }
        });
    }

    /**
     * The save request runs once the confirmation dialog is accepted.
     */
    private void confirmSubmit() {
        // Requires non-null startTime and endTime, which submitVote checks before calling this. A
        // start already in the past is sent as the current time, but the field itself is left
        // unchanged. For example, a start of 09:00 confirmed at 09:30 is saved as 09:30.
        TimeItem start = startTime;
        if (startTime.toDate().getTime() < System.currentTimeMillis()) {
            start = TimeItem.now();
        }
        // A final copy is made so that the click listener can read it.
        final TimeItem value = start;
        // The save runs only from the dialog's confirm click.
        TipsDialog tipsDialog = new TipsDialog(this, getString(voteType == MODE_SINGLE ? R.string.vote_add_tip : R.string.vote_add_multi_tip), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingData();
                VoteInsertBean body = new VoteInsertBean();
                // When the user, department or conference is missing, empty strings are sent for
                // their ids.
                body.setCompId(user != null ? user.getCompId() : "");
                // The vote type is sent as a String, "0" or "1".
                body.setType(voteType + "");
                body.setDeptId(department != null ? department.getDeptId() : "");
                body.setTheme(theme);
                body.setDescribes(desc);
                // Both times go to the server as "yyyy-MM-dd HH:mm:ss".
                body.setStartTime(value.format("yyyy-MM-dd HH:mm:ss"));
                body.setEndTime(endTime.format("yyyy-MM-dd HH:mm:ss"));
                body.setConfLogId(confInfo != null ? confInfo.getLogConfID() : "");
                body.setAnonymousVoting(anonymous ? "1" : "0");
                // The participant ids are built from the grid's current users.
                body.setConfUser(MeetingApi.joinUserIds(userAdapter.getItems()));
                // matters was filled by buildMatters during submitVote, just before this dialog.
                body.setItem(matters);
                MeetingApi.getInstance().saveVoteV2(body, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        hideLoading();
                        // On success RESULT_OK is returned and the screen closes. Otherwise the
                        // form stays open with the loading indicator hidden.
                        if (result) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            hideLoading();
                        }
                    }
                });
            }
        });
        // Only the dialog's own buttons can close it, not back or an outside tap.
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    private void refreshState() {
        // A null time shows as empty. A year of 1970 or earlier shows only HH:mm, and any other
        // time uses TimeItem's display text.
        if (startTime != null) {
            if (startTime.getYear() <= 1970) {
                startTimeView.setText(startTime.format("HH:mm"));
            } else {
                startTimeView.setText(startTime.getDisplayText());
            }
        } else {
            startTimeView.setText("");
        }
        if (endTime != null) {
            if (endTime.getYear() <= 1970) {
                endTimeView.setText(endTime.format("HH:mm"));
            } else {
                endTimeView.setText(endTime.getDisplayText());
            }
        } else {
            endTimeView.setText("");
        }
        // "Look all" is offered only for more than 8 participants. MODE_ADD_ONLY is the expanded
        // grid, MODE_ADD_REMOVE the shrunk one.
        lookAllView.setVisibility(userAdapter.getBaseCount() > 8 ? View.VISIBLE : View.GONE);
        if (userAdapter.getMode() == SelectConfUserAdapter.MODE_ADD_ONLY) {
            lookAllView.setSelected(true);
            lookAllView.setText(R.string.shrink);
        } else {
            lookAllView.setSelected(false);
            lookAllView.setText(R.string.look_all);
        }
        updateSubmitState();
    }

    private void updateSubmitState() {
        // intentionally empty
    }

    /**
     * Inserts one matter as five rows: a type 0 header whose voteItemCount is 3, a type 1 theme
     * row, and three type 2 option rows with indices 0 to 2 and count 3. In multi mode the options
     * get preset texts.
     */
    private void addDefaultItems(boolean append, int itemIndex) {
        // append true starts at position 0 and is used when bindData seeds an empty adapter. false
        // starts before the last row (the footer). For example, six rows (one matter plus the
        // footer) give startIndex 5, so the new rows take positions 5 to 9 and the footer moves to
        // 10.
        int startIndex = append ? 0 : itemAdapter.getCount() - 1;
        VoteAddItemBean item = new VoteAddItemBean();
        item.setItemType(0);
        item.setItemIndex(itemIndex);
        item.setVoteItemCount(3);
        // The post-increment places each following row directly after the previous one.
        itemAdapter.insertItem(startIndex++, item);

        item = new VoteAddItemBean();
        item.setItemType(1);
        item.setItemIndex(itemIndex);
        itemAdapter.insertItem(startIndex++, item);

        item = new VoteAddItemBean();
        item.setItemType(2);
        item.setItemIndex(itemIndex);
        item.setVoteItemIndex(0);
        item.setVoteItemCount(3);
        if (voteType == MODE_MULTI) {
            item.setContent(getResources().getString(R.string.vote_add_item_multi1));
        }
        itemAdapter.insertItem(startIndex++, item);

        item = new VoteAddItemBean();
        item.setItemType(2);
        item.setItemIndex(itemIndex);
        item.setVoteItemIndex(1);
        item.setVoteItemCount(3);
        if (voteType == MODE_MULTI) {
            item.setContent(getResources().getString(R.string.vote_add_item_multi2));
        }
        itemAdapter.insertItem(startIndex++, item);

        item = new VoteAddItemBean();
        item.setItemType(2);
        item.setItemIndex(itemIndex);
        item.setVoteItemIndex(2);
        item.setVoteItemCount(3);
        if (voteType == MODE_MULTI) {
            item.setContent(getResources().getString(R.string.vote_add_item_multi3));
        }
        itemAdapter.insertItem(startIndex, item);
    }

    private void selectDepartment() {
        startActivityForResult8(REQUEST_DEPARTMENT, DepartmentSelectActivity.class);
    }

    private void pickStartTime() {
        // The dialog is built for the current year and month, and preselects the existing start
        // or, failing that, now.
        TimeItem now = TimeItem.now();
        TimeItem time = startTime != null ? startTime : now;
        int month;
        int day;
        // A stored time with year 1970 or earlier takes today's month and day but keeps its own
        // hour and minute.
        if (time.getYear() <= 1970) {
            month = now.getMonth();
            day = now.getDay();
        } else {
            month = time.getMonth();
            day = time.getDay();
        }
        final MonthDayHourMinuteDialog dialog = new MonthDayHourMinuteDialog(this, now.getYear(),
                now.getMonth(), false);
        dialog.setTitleText(getString(R.string.start_time));
        dialog.setTime(month, day, time.getHour(), time.getMinute());
        dialog.setOnTimeSelectListener(new TimeSelectListener() {
            @Override
            public void onTimeSelected(TimeItem item) {
                // The picked time replaces startTime and is redrawn right away. Its relation to
                // endTime is checked only in submitVote.
                startTime = item;
                refreshState();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void pickEndTime() {
        // An end time can be picked only after a start time.
        if (startTime == null) {
            showToast(R.string.select_start_time_tips);
        } else {
            // The default end is the start plus 15 minutes. A start at 10:50 presets the dialog to
            // 11:05, and the dialog's year and month are taken from that default.
            TimeItem now = TimeItem.plus15Minutes(startTime);
            TimeItem time = endTime != null ? endTime : now;
            int month;
            int day;
            if (time.getYear() <= 1970) {
                month = now.getMonth();
                day = now.getDay();
            } else {
                month = time.getMonth();
                day = time.getDay();
            }
            final MonthDayHourMinuteDialog dialog = new MonthDayHourMinuteDialog(this, now.getYear(),
                    now.getMonth(), false);
            dialog.setTitleText(getString(R.string.vote_add_end_time));
            dialog.setTime(month, day, time.getHour(), time.getMinute());
            dialog.setOnTimeSelectListener(new TimeSelectListener() {
                @Override
                public void onTimeSelected(TimeItem item) {
                    endTime = item;
                    refreshState();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void selectConf() {
        // The current conference is passed along so the history screen can show it.
        startActivityForResult6(REQUEST_CONF, ConfHistoryActivity.class, confInfo);
    }

    private void editDesc() {
        String text = descView.getText().toString();
        // The description editor gets the current text, with a text type of 2 for a multi vote and
        // 1 for a single vote.
        int textType = voteType == MODE_MULTI ? 2 : 1;
        startActivityForResult4(REQUEST_DESC, DescEditActivity.class, null, null, null,
                text, textType);
    }

    /**
     * A null item opens the vote-level settings with the current anonymity. A non-null item sends
     * that matter's multi, multi max, waiver and custom flags along with its option count.
     * KEY_SET_TYPE tells onActivityResult which case is coming back.
     */
    private void openSettings(VoteAddItemBean item) {
        Bundle b = new Bundle();
        editingItem = item;
        b.putBoolean(KEY_SET_TYPE, item == null);
        if (item != null) {
            b.putBoolean(KEY_MULTI, item.isMulti());
            b.putInt(KEY_MULTI_MAX, item.getMultiMax());
            b.putBoolean(KEY_WAIVER, item.isWaiver());
            b.putBoolean(KEY_CUSTOM, item.isCustom());
            b.putInt(KEY_ITEM_COUNT, item.getVoteItemCount());
        } else {
            b.putBoolean(KEY_ANONYMOUS, anonymous);
        }
        startActivityForResult7(REQUEST_SETTING, VoteSettingActivity.class, b);
    }

    /**
     * Builds the VoteMattersBean list from the item adapter: a title row starts a matter,
     * the following rows give its theme and its options.
     */
    private void buildMatters() {
        // The list is cleared first so that repeated previews or submits do not duplicate matters.
        matters.clear();
        List<VoteAddItemBean> items = itemAdapter.getItems();
        VoteMattersBean matter = null;
        for (VoteAddItemBean row : items) {
            // A type 0 header row starts a new matter with an empty option list. The rows after it
            // fill that matter until the next header.
            if (row.getItemType() == 0) {
                matter = new VoteMattersBean();
                ArrayList<VoteItemBean> optionList = new ArrayList<>();
                // type "1" marks a multi matter and "2" any other matter. multiSelect is "1" only
                // when multi is on and multiMax is nonzero.
                matter.setType(row.isMulti() ? "1" : "2");
                matter.setOrderNumber(row.getItemIndex() + "");
                matter.setMultiSelect(row.isMulti() && row.getMultiMax() != 0 ? "1" : "0");
                matter.setNumber(row.getMultiMax() + "");
                matter.setAllowWaiver(row.isWaiver() ? "1" : "0");
                matter.setAllowCustom(row.isCustom() ? "1" : "0");
                matter.setOptions(optionList);
                matters.add(matter);
            } else if (row.getItemType() == 1) {
                if (matter != null) {
                    matter.setTheme(row.getContent());
                }
            } else if (row.getItemType() == 2) {
                // Option rows before any header are skipped.
                if (matter == null || null == matter.getOptions()) {
                    continue;
                }
                VoteItemBean itemBean = new VoteItemBean();
                itemBean.setTheme(row.getContent());
                itemBean.setOrderNumber(row.getVoteItemIndex() + "");
                matter.getOptions().add(itemBean);
                // Each option row carries its matter's option count, so the matter is finished
                // when the collected options reach that count, which is at its last option.
                if (matter.getOptions().size() == row.getVoteItemCount()) {
                    int number = 0;
                    try {
                        // A number that fails to parse stays 0, which then resets it to the option
                        // count for a type "1" matter.
                        number = Integer.parseInt(matter.getNumber());
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    int realItemCount = row.getVoteItemCount();
                    // With custom answers allowed, the ceiling is doubled. For 3 options, multiMax
                    // 5 stays 5 with custom on (ceiling 6), but is reset to 3 with custom off
                    // (ceiling 3).
                    if (matter.isAllowCustom()) {
                        realItemCount *= 2;
                    }
                    if ("1".equals(matter.getType())) {
                        if (number <= 0 || number > realItemCount) {
                            matter.setNumber(row.getVoteItemCount() + "");
                        }
                    }
                    // A waiver adds one more option of type 1 whose order number is the ceiling.
                    // For 3 options without custom, the waiver gets order number "3", right after
                    // options 0 to 2.
                    if (matter.isAllowWaiver()) {
                        VoteItemBean waiverOption = new VoteItemBean();
                        waiverOption.setTheme(getResources().getString(R.string.vote_add_item_multi3));
                        waiverOption.setOrderNumber(realItemCount + "");
                        waiverOption.setType(1);
                        matter.getOptions().add(waiverOption);
                    }
                }
            }
        }
    }

    /**
     * With preview true the department, time and participant checks are skipped. The theme and the
     * item content are checked in both cases, and the first failed check stops with a toast.
     */
    private void submitVote(boolean preview) {
        if (!preview && department == null) {
            showToast(R.string.vote_add_department_tip);
            return;
        }
        // The trimmed theme is stored in the field, where the save body reads it.
        theme = themeInput.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            if (voteType == MODE_MULTI) {
                showToast(R.string.vote_add_theme_hint_multi);
            } else {
                showToast(R.string.vote_add_theme_hint);
            }
            return;
        }
        if (!preview && startTime == null) {
            showToast(R.string.select_start_time_tips);
            return;
        }
        if (!preview && endTime == null) {
            showToast(R.string.vote_add_end_time_tip);
            return;
        }
        // The start must be strictly before the end, and the end must still be in the future.
        if (!preview && startTime.toDate().getTime() >= endTime.toDate().getTime()) {
            showToast(R.string.vote_add_error);
            return;
        }

        TimeItem now = TimeItem.now();
        if (!preview && now.toDate().getTime() >= endTime.toDate().getTime()) {
            showToast(R.string.vote_add_tip_end_time);
            return;
        }

        // When validateContent returns true, the method stops here and shows no toast of its own.
        if (itemAdapter.validateContent()) {
            return;
        }

        desc = descView.getText().toString();
        // The matters are built before the participant check, so a preview carries the current
        // rows too.
        buildMatters();

        // A real submit needs at least one participant in the grid.
        if (!preview && userAdapter.getBaseCount() < 1) {
            if (voteType == MODE_MULTI) {
                showToast(R.string.vote_add_people_tip_multi);
            } else {
                showToast(R.string.vote_add_people_tip);
            }
            return;
        }

        if (preview) {
            // Preview: show the vote as currently filled in
            VoteDetailBean voteDetailBean = new VoteDetailBean();
            // The preview bean carries only the theme, type, anonymity and matters.
            VoteBean voteBean = new VoteBean();
            voteBean.setTheme(theme);
            voteBean.setType(voteType);
            voteBean.setAnonymousVoting(anonymous ? 1 : 0);
            voteBean.setItem(matters);
            voteDetailBean.setVote(voteBean);
            startActivity(VoteSubmitActivity.class, null, voteDetailBean, null, "", 1);
        } else {
            confirmSubmit();
        }
        
    }

    /**
     * Both actions first copy the grid's users into SessionManager so the opened screen starts
     * from them. Its result is read back in onActivityResult under REQUEST_USERS.
     */
    private SelectConfUserAdapter.OnUserActionListener userListener = new SelectConfUserAdapter.OnUserActionListener() {
        @Override
        public void onAddClick() {
            SessionManager.getInstance().setSelectedUsers(userAdapter.getItems());
            int mode = voteType == MODE_SINGLE ? ConfSelectUser2Activity.MODE_VOTE_SINGLE
                    : ConfSelectUser2Activity.MODE_VOTE_MULTI;
            // The picker gets the conference id, or an empty string when no conference is set,
            // along with the passed-in user.
            String confId = confInfo != null ? confInfo.getConfId() : "";
            startActivityForResult4(REQUEST_USERS, ConfSelectUser2Activity.class, null, user, null,
                    confId, mode);
        }

        @Override
        public void onRemoveClick() {
            SessionManager.getInstance().setSelectedUsers(userAdapter.getItems());
            int mode = voteType == MODE_SINGLE ? ConfRemoveUserActivity.MODE_VOTE
                    : ConfRemoveUserActivity.MODE_VOTE_MULTI;
            startActivityForResult2(REQUEST_USERS, ConfRemoveUserActivity.class, mode);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvPreview:
                    submitVote(true);
                    break;

                case R.id.flDepartment:
                    selectDepartment();
                    break;

                case R.id.flStartTime:
                    pickStartTime();
                    break;

                case R.id.flEndTime:
                    pickEndTime();
                    break;

                case R.id.flConf:
                    // A locked conference ignores taps.
                    if (confSelectable) {
                        selectConf();
                    }
                    break;

                case R.id.flDesc:
                    editDesc();
                    break;

                case R.id.tvSubmit:
                    submitVote(false);
                    break;

                case R.id.tvLookAll: {
                    // Toggles the grid between MODE_ADD_REMOVE and MODE_ADD_ONLY. refreshState then
                    // updates the button text.
                    int newMode = userAdapter.getMode() == SelectConfUserAdapter.MODE_ADD_REMOVE
                            ? SelectConfUserAdapter.MODE_ADD_ONLY : SelectConfUserAdapter.MODE_ADD_REMOVE;
                    userAdapter.setMode(newMode);
                    userAdapter.notifyDataSetChanged();
                    refreshState();
                    break;
                }

                case R.id.tvAllowAnon: {
                    // Flips anonymity directly. The same flag can also be set through the
                    // vote-level settings screen.
                    anonymous = !anonymous;
                    allowAnonView.setSelected(anonymous);
                    allowAnonView.setText(anonymous ? R.string.allowed : R.string.rejected);
                    break;
                }

                default:
                    break;
            }
        }
    };

}
