/*
 * Lets the user pick conference members who are not currently in the meeting and invite them in
 * batches. loadData first shows the users already selected in ContactState, then replaces them
 * with the user list queried from ImManager, keeping earlier selections by DbUserID. refreshList
 * rebuilds the adapter from userList, filtering by the search text and by presence in
 * MeetingState. updateButtons then recomputes the selection counts and labels from what the
 * adapter shows. inviteSelected sends up to 100 selected users per request and calls itself after
 * each success until none remain selected.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.control.conferenceMng.IMUserList;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.CancelCallback;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.adapter.OneKeyCallAdapter;
import com.welrobex.meeting.view.roll.SideBar;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OneKeyCallDialog2 extends BaseDialogFragment {


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Added here and removed in onDestroyView, so list refreshes and closing happen only while
        // the view exists.
        ConferenceController.getInstance().addListener(eventListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the side index is shown and accepts touches. In landscape it is hidden,
        // along with the title view it writes letters into.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sideBar.setTouchAble(true);
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setTouchAble(false);
            sideBar.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh starts true and is set again in onDestroyView. Data therefore loads on the
        // first resume and after the view is recreated, not on every resume.
        if (needsRefresh) {
            loadData();
            needsRefresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the selection held in ContactState, so a later loadData is seeded only from
        // selections made after this.
        ContactState.getInstance().clearSelection();
        ConferenceController.getInstance().removeListener(eventListener);
        needsRefresh = true;
    }

    /**
     * userList holds every candidate; the adapter holds only the filtered, not-present subset that
     * is on screen.
     */
    private List<UserInfo> userList = new ArrayList<>();
    private EditText searchEdit;
    private View closeView;
    private TextView selectAllView;
    private TextView oneKeyCallView;
    private ListView listView;
    private OneKeyCallAdapter userAdapter;
    private boolean needsRefresh = true;
    private TextView titleView;
    private SideBar sideBar;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows only while there is text, and every edit refilters the list.
            if (s.length() > 0) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
            refreshList();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvOneKeyCall://邀请
                    inviteSelected(true);
                    break;
                case R.id.btnRight://全选
                    // The toggle follows allSelected, which updateButtons computes from the
                    // visible adapter items. Only those items are set, so users hidden by the
                    // search or by being present keep their selection.
                    boolean selectAll = !allSelected;
                    for (UserInfo user : userAdapter.getItems()) {
                        user.isSelect = selectAll;
                    }
                    updateButtons();
                    break;
                case R.id.ivClose://清除搜索记录
                    // Clearing the text fires afterTextChanged, which hides the icon and
                    // refilters.
                    searchEdit.setText("");
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flag is set on the shared UserInfo object, so userList sees it too and the
            // selection survives later refilters.
            UserInfo user = (UserInfo) userAdapter.getItem(position);
            user.isSelect = !user.isSelect;
            updateButtons();
        }
    };
    /**
     * loadTask and sendTask hold the running requests for the loading dialog. Cancelling loadTask
     * also closes this dialog through its cancel callback.
     */
    private CancelKeyListener loadTask = new CancelKeyListener();
    private boolean allSelected = false;
    /**
     * sentCount and selectedTotal feed the "sent/total" progress text across the batches of one
     * invite round.
     */
    private int sentCount;
    private int selectedTotal;
    private CancelKeyListener sendTask = new CancelKeyListener();

    private void loadData() {
        userList.clear();
        // The seed shows something at once; the blocking loading view appears only when the seed
        // is empty.
        userList.addAll(ContactState.getInstance().getSelectedUsers());
        refreshList();
        if (userList.size() == 0) {
            loadTask.setCancelCallback(new CancelCallback() {
                @Override
                public void onCancel() {
                    dismiss();
                }
            });
            activity.showLoadingData(loadTask);
        }

        final RequestTask task = ImManager.getInstance().queryUserInfo(MeetingState.getInstance().getCurrentConference().ConfID, new ResultCallback<List<UserInfo>>() {
            @Override
            public void onResult(boolean success, int errorCode, List<UserInfo> obj) {
                activity.hideLoading();
                if (success) {
                    //从返回列表中在已选列表中查询，若存在，则标记为已选中
                    for (UserInfo selectedUser : userList) {
                        // Selection is carried over by DbUserID. If seeded user 7 is selected and
                        // the result also contains user 7, the returned entry is marked selected.
                        // Unselected seed entries change nothing.
                        if (selectedUser.isSelect) {
                            for (UserInfo returnUser : obj) {
                                if (selectedUser.DbUserID == returnUser.DbUserID) {
                                    returnUser.isSelect = true;
                                }
                            }
                        }
                    }
                    //移除已添加的数据
                    userList.clear();
                    userList.addAll(obj);
                    refreshList();
                } else if (userList.size() == 0) {
                    activity.showToastText(ErrorMessages.getErrorMessage(activity, errorCode));
                }
            }
        });

        // Attaching the request lets a cancel of the loading view cancel the query.
        loadTask.setRequest(task);
    }


    /**
     * 刷新列表
     */
    private void refreshList() {
        List<UserInfo> presentUsers = MeetingState.getInstance().getUsers();
        //复制、转化在线用户ID
        List<Integer> presentUserIds = new ArrayList<>();
        // Present users are reduced to their DbUserIDs, so candidates are matched by id rather
        // than by object.
        for (UserInfo user : presentUsers) {
            presentUserIds.add(user.DbUserID);
        }
        userAdapter.clearItems(false);
        String searchKey = searchEdit.getText().toString().trim();
        //按首字母或名字筛选
        for (UserInfo user : userList) {
            // A user passes when the key is empty, equals the user's sort letters ignoring case,
            // or appears in displayName, which is case-sensitive. Key "a" matches a user sorted
            // under "A"; key "An" matches "Anna" but not "anna".
            if (!searchKey.equalsIgnoreCase(user.getSortLetters()) && !TextUtils.isEmpty(searchKey)) {
                if (TextUtils.isEmpty(user.displayName) || !user.displayName.contains(searchKey)) {
                    continue;
                }
            }
            // Present users are left out of the adapter but stay in userList. They reappear on a
            // later refresh once MeetingState no longer lists them.
            if (presentUserIds.contains(user.DbUserID)) {
                //对于已在会的用户不进行显示
            } else {
                userAdapter.addItem(user);
            }
        }

        updateButtons();
    }

    /**
     * 更新按钮状态
     */
    private void updateButtons() {
        // Counts come from the adapter, so they cover only visible users. allSelected becomes true
        // only when at least one user is visible and all are selected: 5 visible and 5 selected
        // shows the no-choice label, while 0 visible always shows the all label.
        userAdapter.notifyDataSetChanged();
        int selectedCount = userAdapter.getSelectedUsers().size();
        if (selectedCount > 0) {
            // With 3 users selected, the button reads the call-together text followed by "(3)".
            oneKeyCallView.setText(activity.getResources().getString(R.string.call_together) + "(" + selectedCount + ")");
        } else {
            oneKeyCallView.setText(activity.getResources().getString(R.string.call_together));
        }
        int totalCount = userAdapter.getCount();
        if (totalCount > 0 && totalCount == selectedCount) {
            allSelected = true;
            selectAllView.setText(R.string.no_choice);
        } else {
            allSelected = false;
            selectAllView.setText(R.string.all);
        }
    }

    /**
     * 发送邀请
     *
     * @param isFirstSend 是否为首次发送
     */
    private void inviteSelected(final boolean isFirstSend) {
        // Each call sends one batch taken from the selected visible users. A success deselects
        // that batch, so the next call picks the ones left. With 250 selected, batches of 100, 100
        // and 50 go out, with progress 100/250, 200/250 and 250/250.
        List<UserInfo> selectedUsers = userAdapter.getSelectedUsers();
        if (selectedUsers.size() == 0) {
            // An empty selection on the first call means nothing was picked. On a later call it
            // means every batch succeeded, so the round ends with the success toast.
            if (isFirstSend) {//首次进行邀请时，显示提示
                activity.showToast(R.string.no_selected_user);
            } else {
                activity.hideLoading();
                activity.showToast(R.string.invitation_send_success);
            }
        } else {
            if (isFirstSend) {
                // Totals reset only at the start of a round, so progress adds up across the
                // recursive calls.
                selectedTotal = selectedUsers.size();
                sentCount = 0;
            }
            //批量发送邀请
            int size = Math.min(selectedUsers.size(), 100);
            final IMUserList[] invites = new IMUserList[size];
            for (int i = 0; i < size; i++) {
                invites[i] = new IMUserList();
                invites[i].dwDstUserID = selectedUsers.get(i).DbUserID;
            }
            sentCount += size;
            activity.showLoadingData(activity.getResources().getString(R.string.dooperating) + "\n" + sentCount + "/" + selectedTotal, sendTask);
            int conferenceId = MeetingState.getInstance().getCurrentConference().ConfID;
            RequestTask task = ImManager.getInstance().sendUserList(conferenceId, invites, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object obj) {
                    if (success) {
                        //若成功则值为不选中状态
                        for (IMUserList invite : invites) {
                            for (UserInfo user : userAdapter.getItems()) {
                                if (invite.dwDstUserID == user.DbUserID) {
                                    user.isSelect = false;
                                }
                            }
                        }
                        updateButtons();
                        inviteSelected(false);
                    } else {
                        // A failed batch stops the chain, and that batch plus any later ones stay
                        // selected.
                        activity.hideLoading();
                        activity.showToastText(ErrorMessages.getErrorMessage(activity, errorCode));
                    }
                }
            });
            sendTask.setRequest(task);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_one_key_call;
    }

    @Override
    protected void initView() {
        initStatusBar();
        setTitle(R.string.one_key_call);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.addTextChangedListener(searchWatcher);
        closeView = findViewById(R.id.ivClose);
        selectAllView = (TextView) findViewById(R.id.btnRight);
        oneKeyCallView = (TextView) findViewById(R.id.tvOneKeyCall);
        listView = (ListView) findViewById(R.id.mListView);
        userAdapter = new OneKeyCallAdapter(activity);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(itemClickListener);
        closeView.setOnClickListener(clickListener);
        selectAllView.setOnClickListener(clickListener);
        oneKeyCallView.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvDialog);
        sideBar = (SideBar) findViewById(R.id.mSideBar);
        // The side bar writes the letter being touched into the dialog's title view.
        sideBar.setTextView(titleView);
        sideBar.setOnSelectChangeListener(new SideBar.SelectChangeListener() {
            @Override
            public void onSelectChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    char targetStr = s.charAt(0);
                    // Scrolls to the first item in that letter's section; -1 means no such item,
                    // and the list stays where it is.
                    int position = userAdapter.getPositionForSection(targetStr);
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int what, int result, int visitID, int optUserID, int chairUserID) {
            // Codes 0, 2 and 23 close the dialog. Codes 13 and 14 rerun refreshList, so the
            // present-user filter follows MeetingState.
            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                case 13:
                case 14:
                    refreshList();
                    break;
            }
        }
    };

}
