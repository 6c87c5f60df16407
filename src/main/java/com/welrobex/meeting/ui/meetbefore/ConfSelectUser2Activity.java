/*
 * Picks people from a contact or attendee list into the selection that SessionManager holds, in
 * one of six modes that set the title, the button text and the selection rules. onCreate wires the
 * views, reads the mode, search key and context user from the intent, starts the asynchronous user
 * load, shows the count and, in multi-chat mode, a one-time explanation dialog. The loaded list is
 * kept in userItems and filtered by the search box into the presenter. Row taps, select-all and
 * the removal dialog all change SessionManager's shared selection and then call refreshUserCount.
 * Submitting puts no user data into the result.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TipsWithCheckBoxDialog;
import com.welrobex.meeting.ui.meetbefore.adapter.MailListUserAdapter2;
import com.welrobex.meeting.ui.meetbefore.adapter.RemoveUserAdapter;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.jalvavik.callback.Callback;
import com.jalvavik.view.BottomDialog;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * 通讯录
 * 结果列表
 * 已选列表
 */

public class ConfSelectUser2Activity extends BaseActivity {

    /**
     * Values of the "Mode" intent extra; any other value makes loadIntentData close the screen.
     */
    public static final int MODE_ADD_MEMBERS    = 0; // 添加参会人
    public static final int MODE_ADD_ADMIN      = 1; // 添加管理员
    public static final int MODE_CREATE_MULTI_CHAT      = 2; // 创建多人会话
    public static final int MODE_VOTE_SINGLE    = 3; // 添加投票人
    public static final int MODE_VOTE_MULTI     = 4; // 添加投票人
    public static final int MODE_VOTE_FILTER    = 5; // 筛选参会人

    private MailListUserAdapter2 userAdapter;
    private MailListPresenter listHelper;
    private TextView    userCountText;
    private TextView submitButton;
    private TextView selectAllButton;
    private EditText    searchEdit;
    private View        clearButton;
    /**
     * In voting modes with no search key, this user's company and department ids choose which
     * department is queried.
     */
    private UserInfoBean    contextUser;
    /**
     * In voting modes, a non-empty key sends the load to queryAttendees instead of the department
     * query.
     */
    private String          searchKey;

    /**
     * Unfiltered list from the last successful load; filterUsers never changes it and builds a
     * separate list for matches.
     */
    private List<MailListUserItem>   userItems = new ArrayList<>();
    private int mode;
    /**
     * Set by loadCreator to the current user; while it is null, the creator guards let any removal
     * through.
     */
    private UserInfoBean  creatorUser; // 多人会话的创建人

    private TextWatcher  searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including the clear button setting the text to "", re-runs the filter,
            // so the list follows the box.
            clearButton.setVisibility( s.length() > 0 ? View.VISIBLE : View.GONE );
            filterUsers();
        }
    };

    private OnPositionChangedListener itemSelectListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            UserInfoBean user = userAdapter.getItemAt(position).getUserInfo();
            // A user counts as selected when SessionManager's map has an entry for that id, so a
            // tap removes a selected user and adds an unselected one.
            boolean isAdding = SessionManager.getInstance().getSelectedUsers().get(user.getUserId()) == null;

            boolean canToggleSelect = true;
            if (mode == ConfSelectUser2Activity.MODE_CREATE_MULTI_CHAT){
                if (isAdding){
                    // 限制9人
                    if ( SessionManager.getInstance().getSelectedUsers().size() >= 9){
                        new TipsDialog(getContext2(),
                                getString(R.string.nine_people_to_multi_conversation_tips),
                                false,
                                null,
                                null,
                                true,
                                getString(R.string.i_already_know),
                                null).show();
                        canToggleSelect = false;
                    }
                }else {
                    // 创建人不能取消
                    if (creatorUser != null && TextUtils.equals( user.getUserId(), creatorUser.getUserId() )){
                        canToggleSelect = false;
                        showToast(R.string.dont_remove_multi_conversation_creat_man);
                    }
                }
            }

            if (canToggleSelect){
                // 筛选模式最多只能选择一个
                if (isAdding && mode == ConfSelectUser2Activity.MODE_VOTE_FILTER){
                    SessionManager.getInstance().clearSelectedUsers();
                }
                SessionManager.getInstance().updateSelectedUser(user, isAdding);
                refreshUserCount();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_select_user2);
        applyThemeStatusBar();

        initView();
        loadIntentData();
        loadUsers();
        refreshUserCount();
        showMultiTipDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 with RESULT_OK is passed up as this screen's own result and
        // closes it; any other result only redraws the count and row marks from SessionManager's
        // selection.
        if (requestCode == 1 && resultCode == RESULT_OK){
            setResult( resultCode );
            finish();
        }else {
            refreshUserCount();
        }
    }

    private void initView() {
        searchEdit = findViewOf(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        TitleListView mailListView = findViewOf(R.id.mListView);

        userAdapter = new MailListUserAdapter2(this, mailListView);
        userAdapter.setListener(itemSelectListener);

        // The presenter binds item lists into userAdapter, and filterUsers uses it to show each
        // filtered list.
        listHelper = new MailListPresenter(this, userAdapter);

        userCountText = findViewOf(R.id.tvUserCount);
        submitButton = findViewOf(R.id.tvSubmit);
        selectAllButton = findViewOf(R.id.tvAllSelect);

        searchEdit.addTextChangedListener( searchWatcher );
        clearButton.setOnClickListener( clickListener );
        findViewById(R.id.tvLook).setOnClickListener( clickListener );
        submitButton.setOnClickListener( clickListener );
        selectAllButton.setOnClickListener( clickListener );
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivClose:{
                    searchEdit.setText("");
                }
                break;
                case R.id.tvAllSelect:{
                    // In filter mode this button reads "clear": forcing allSelected to true lets
                    // selectAll flip it to false, so each press removes users instead of
                    // alternating between select and unselect.
                    if (mode == MODE_VOTE_FILTER){
                        allSelected = true;
                    }
                    selectAll();
                }
                break;
                case R.id.tvLook:{
                    showRemoveDialog();
                }
                break;
                case R.id.tvSubmit: {
                    // Only multi-chat mode refuses an empty selection; the other modes may submit
                    // with no one selected.
                    if (mode == MODE_CREATE_MULTI_CHAT && SessionManager.getInstance().getSelectedUsers().size() == 0){
                        showToast(R.string.please_select_participants);
                    }else {
                        // The selection itself stays in SessionManager; only the result code is
                        // set.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
            }
        }
    };
    /**
     * Counts select-all presses for the life of the screen and raises the per-press cap in
     * selectAll; nothing resets it.
     */
    int clickCount = 0;
    /**
     * Direction of the next select-all press; selectAll flips it before use, so false means the
     * first press selects.
     */
    boolean allSelected = false;
    private void loadIntentData() {
        // mode
        // contextUser
        // searchKey
        mode = getIntent().getIntExtra("Mode", MODE_ADD_MEMBERS);
        searchKey = getIntent().getStringExtra("String");
        contextUser = getIntent().getParcelableExtra("Parcelable");
        // Runs after initView because it writes to submitButton and selectAllButton, which
        // initView looks up.
        switch (mode){
            case MODE_ADD_MEMBERS:{
                setTitleResource(R.string.add_participants);
                submitButton.setText( R.string.add );
            }
            break;
            case MODE_ADD_ADMIN:{
                setTitleResource(R.string.add_admin);
                submitButton.setText( R.string.add );
            }
            break;
            case MODE_CREATE_MULTI_CHAT:{
                setTitleResource(R.string.add_participants);
                submitButton.setText( R.string.start_meet );
            }
            break;
            case MODE_VOTE_SINGLE:{
                setTitleResource(R.string.vote_add_people);
                submitButton.setText( R.string.add );
                // Only the three voting modes make the select-all button visible.
                selectAllButton.setVisibility( View.VISIBLE);
            }
            break;
            case MODE_VOTE_MULTI:{
                setTitleResource(R.string.vote_add_people_multi);
                submitButton.setText( R.string.add );
                selectAllButton.setVisibility( View.VISIBLE );
            }
            break;
            case MODE_VOTE_FILTER:{
                setTitleResource(R.string.vote_filter_create);
                submitButton.setText( R.string.confirm );
                selectAllButton.setVisibility( View.VISIBLE );
                selectAllButton.setText( R.string.clear );
            }
            break;
            default:{
                // An unknown mode leaves the title and button text unset and schedules the screen
                // to close.
                finish();
            }break;
        }
    }


    private void loadUsers(){
        showLoadingData();
        // Voting modes load a department or attendee list passed through filterByJoinChannel; the
        // other modes load the communications list through buildUniqueItems.
        if (mode == MODE_VOTE_SINGLE || mode == MODE_VOTE_MULTI || mode == ConfSelectUser2Activity.MODE_VOTE_FILTER){
            // A null key becomes "", so the check below sends both null and empty keys down the
            // department path.
            if (TextUtils.isEmpty(searchKey)){
                searchKey = "";
            }
            if (TextUtils.isEmpty(searchKey)){
                String company = "";
                String dept = "";
                // Without a context user both ids stay "", and the department query gets an empty
                // company and department.
                if (contextUser != null){
                    company = contextUser.getCompId();
                    dept = contextUser.getDpId();
                }

                MeetingApi.getInstance().queryDeptUsers(company, dept, "", new Callback<List<UserInfoBean>>() {
                    @Override
                    public void onResult(List<UserInfoBean> list) {
                        hideLoading();
                        // On a null list the loading indicator is hidden, but nothing is bound and
                        // loadCreator does not run, so creatorUser stays null.
                        if (list != null){
                            userItems = MailListPresenter.filterByJoinChannel(list, "");
                            filterUsers();

                            // 加载多人会话的 user
                            loadCreator();
                        }
                    }
                });
            }else {
                MeetingApi.getInstance().queryAttendees(searchKey, new Callback<List<UserInfoBean>>() {
                    @Override
                    public void onResult(List<UserInfoBean> list) {
                        hideLoading();
                        if (list != null){
                            userItems = MailListPresenter.filterByJoinChannel(list, "");
                            filterUsers();

                            // 加载多人会话的 user
                            loadCreator();
                        }
                    }
                });
            }

        }else {
            MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {
                @Override
                public void onResult(List<UserInfoBean> list) {
                    hideLoading();
                    if (list != null){
                        userItems = MailListPresenter.buildUniqueItems( list );
                        filterUsers();
                        // 加载多人会话的 user
                        loadCreator();
                    }
                }
            });
        }
    }

    // 加载多人会话的 user
    private void loadCreator(){
        showLoadingData();
        // Runs after each successful list load, in every mode; a null user closes the screen.
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean user) {
                hideLoading();
                if (user != null){
                    creatorUser = user;
                }else {
                    finish();
                }
            }
        });
    }

    private void filterUsers(){
        // Surrounding spaces are trimmed, so a key made only of spaces shows the full list.
        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)){
            listHelper.bindMailList( userItems );
        }else {
            List<MailListUserItem>   users = new ArrayList<>();
            for (MailListUserItem userItem : userItems){
                // Example: with three loaded items of which one matches, the presenter gets a new
                // one-item list while userItems keeps all three.
                if (userItem.fuzzyQuery( key )){
                    users.add( userItem );
                }
            }
            listHelper.bindMailList( users );
        }
    }


    // UI
    private void refreshUserCount(){
        int count = SessionManager.getInstance().getSelectedUsers().size();
        // The count is joined to the localized unit string with no space: 3 selected gives "3"
        // directly followed by that string.
        userCountText.setText( count +getString(R.string.people));

        // Redraws the rows after the selection changes so their marks follow SessionManager's
        // state.
        userAdapter.notifyDataSetChanged();
    }


    // 首次激活：显示 <多人会话说明>
    private void showMultiTipDialog(){
        if (mode == MODE_CREATE_MULTI_CHAT){
            // A stored 0 shows the dialog; if the box is ticked when it is dismissed, 1 is stored
            // and later calls skip the dialog.
            int dont_tips = PrefsStore.getInstance().getInt("dont_tips_multi_conversation");
            if (dont_tips == 0){
                TipsWithCheckBoxDialog dialog = new TipsWithCheckBoxDialog(this,
                        getString(R.string.multi_conversation),
                        getString(R.string.multi_conversation_explain),
                        null, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        TipsWithCheckBoxDialog dialog = (TipsWithCheckBoxDialog) dialogInterface;
                        if (dialog.getCheckBox().isChecked()){
                            PrefsStore.getInstance().putInt( "dont_tips_multi_conversation", 1);
                        }
                    }
                });
                // Not cancelable, so the back key and outside taps do not close it.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }


    private void selectAll(){
        // The cap grows with each press: the first press stops once count exceeds 500, so at most
        // 501 users change; the second press allows 1001, and so on.
        clickCount++;
        int count = 0;
        allSelected     = !allSelected;
        if (mode != MODE_VOTE_FILTER){
            selectAllButton.setText( allSelected ? R.string.all_select_un : R.string.all_select );
        }
        for (MailListUserItem userItem : userAdapter.getItems()){
            // Entries without user info are skipped before the cap check and do not add to count.
            if (userItem.getUserInfo() == null) continue;
            if (count > clickCount*500) break;
                count++;
                SessionManager.getInstance().updateSelectedUser(userItem.getUserInfo(), allSelected);
        }
        // Re-filtering rebinds the list from userItems before the count and marks are redrawn.
        filterUsers();
        refreshUserCount();
    }

    // 弹出已选列表
    private void showRemoveDialog(){
        Dialog dialog = new BottomDialog(this, R.layout.dialog_conf_remove_user,  R.style.CustomButtonDialogCorners12);
        ListView listView = (ListView) dialog.findViewById(R.id.mListView);
        RemoveUserAdapter removeUserAdapter = new RemoveUserAdapter(this);
        // Removal goes through SessionManager and the dialog's adapter is refilled from its list,
        // so the dialog, the count and the main list stay in step.
        removeUserAdapter.setRemoveListener(new RemoveUserAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int position) {
                UserInfoBean remove = removeUserAdapter.getItem(position);
                boolean canToggleSelect = true;
                if (mode == MODE_CREATE_MULTI_CHAT){
                    // 创建者不能取消
                    if (creatorUser != null && TextUtils.equals( remove.getUserId(), creatorUser.getUserId() )){
                        showToast(R.string.dont_remove_multi_conversation_creat_man);
                        canToggleSelect = false;
                    }
                }
                if (canToggleSelect){
                    SessionManager.getInstance().updateSelectedUser(remove, false);
                    removeUserAdapter.setItems( SessionManager.getInstance().getSelectedUserList() );
                    refreshUserCount();
                }
            }
        });
        removeUserAdapter.setLayoutType(RemoveUserAdapter.TYPE_COMPACT);
        // Filled from SessionManager's current selection when the dialog opens.
        removeUserAdapter.addItems(SessionManager.getInstance().getSelectedUserList());
        listView.setAdapter(removeUserAdapter);
        dialog.show();
    }

}
