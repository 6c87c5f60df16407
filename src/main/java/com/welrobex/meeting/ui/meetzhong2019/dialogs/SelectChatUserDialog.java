/*
 * Lets the user pick a chat target from a searchable list with an alphabetical sidebar index.
 * loadUsers builds a master list: fixed header entries (all users, the chairman and the currently
 * selected users), followed by sorted eligible participants. filterUsers copies the entries that
 * match the search box into the adapter, rebuilding the letter-to-position map and the sidebar
 * sections as it goes. Editing the search box and some connection messages re-run this pipeline,
 * and touching a sidebar letter jumps the list to the first entry under it. Choosing an entry
 * updates the focused user when it changes and closes the dialog; other connection messages also
 * close it.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.adapter.SelectChatUserAdapter;
import com.welrobex.meeting.util.UserInfoSorter;
import com.welrobex.meeting.view.MySidebar;
import com.jalvavik.display.DensityUtil;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectChatUserDialog extends BaseDialogFragment {
    private EditText searchEdit;
    private View clearButton;
    private ListView listView;
    private SelectChatUserAdapter adapter;
    private MySidebar sidebar;
    private TextView letterHint;
    /**
     * Letter last reported by the sidebar. It is used to skip re-scrolling while the finger stays
     * on the same letter.
     */
    private String currentLetter;
    private List<UserInfo> users = new ArrayList<>();
    /**
     * Maps each sort letter to the adapter position of its first entry; rebuilt on every
     * filterUsers call.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    private MySidebar.SidebarTouchListener sidebarListener = new MySidebar.SidebarTouchListener() {

        @Override
        public void onSectionTouch(int ev, String section) {
            // Event codes 1 and 2 show the hint and scroll when a new letter is reached, or hide
            // the hint when no letter is under the touch. Code 3 hides the hint and forgets the
            // letter, so the next touch scrolls again.
            switch (ev) {
                case 1:
                case 2:
                    if (section == null) {
                        activity.setViewVisibility(letterHint, View.GONE);
                    } else {
                        activity.setViewVisibility(letterHint, View.VISIBLE);
                        if (!section.equals(currentLetter)) {
                            letterHint.setText(section);
                            scrollToLetter(section);
                        }
                    }
                    currentLetter = section;
                    break;
                case 3:
                    activity.setViewVisibility(letterHint, View.GONE);
                    currentLetter = null;
                    break;
            }
        }
    };
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button appears only while there is text, and each edit re-filters the list
            // immediately.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            filterUsers();
        }
    };
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose:
                    // Emptying the text fires the watcher, which hides the button and restores the
                    // full list.
                    searchEdit.setText("");
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo user = (UserInfo) adapter.getItem(position);
            UserInfo focused = SelectionState.getInstance().getFocusedUser();
            // The participant is updated only when the pick differs from the focused user, or when
            // no user is focused; the dialog closes either way.
            if (focused == null || user.UserID != focused.UserID) {
                ParticipantManager.getInstance().updateUser(user);
            }

            SelectChatUserDialog.this.dismiss();
        }
    };
    // 列表头部固定项的数量，这些项不参与字母索引
    private int headerCount = 0;
    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {

            // Codes 0, 2 and 23 close the dialog; codes 13 and 14 rebuild the list, which
            // re-applies the current search text.
            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                case 13:
                case 14:
                    loadUsers();
                    break;
            }
        }
    };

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
        loadUsers();
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(connectListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_select_chat_user_2019;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        setTitle(R.string.select_chat_person);

        searchEdit = (EditText) findViewById(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchEdit.addTextChangedListener(searchWatcher);

        listView = (ListView) findViewById(R.id.mListView);
        adapter = new SelectChatUserAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        clearButton.setOnClickListener(clearClickListener);
        sidebar = (MySidebar) findView(R.id.mySidebar);
        letterHint = (TextView) findViewById(R.id.tvDialog);
        sidebar.setMySidebarTouchListener(sidebarListener);
        sidebar.setHeight(DensityUtil.dp2px(activity, 14.0F));
    }

    private void scrollToLetter(String letter) {
        if (letter == null) {
            return;
        }
        // A letter with no entry in the current filtered list leaves the list where it is.
        try {
            Integer pos = letterPositions.get(letter);
            if (pos != null) {
                listView.setSelection(pos);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private void loadUsers() {
        users.clear();
        // Header entries come first, in this order, and their count sets headerCount.
        users.add(SelectionState.getAllUser());
        users.add(SelectionState.getChairmanUser());
        Map<Integer, UserInfo> selectedUsers = SelectionState.getInstance().getSelectedUsers();
        for (Integer id : selectedUsers.keySet()) {
            users.add(selectedUsers.get(id));
        }

        headerCount = users.size();
        List<UserInfo> chatUsers = MeetingState.getInstance().getUsers();
        List<UserInfo> allUsers = new ArrayList<>();
        int self = MeetingState.getInstance().getSelfUserId();
        for (UserInfo user : chatUsers) {
            // Only users other than self whose UserID is a multiple of 8 are listed; for example,
            // 16 is included but 19 is not.
            if (user.UserID != self && user.UserID % 8 == 0) {
                allUsers.add(user);
            }
        }

        UserInfoSorter.sortUserList(allUsers, 2);
        users.addAll(allUsers);
        filterUsers();
    }

    private void filterUsers() {
        letterPositions.clear();
        sidebar.clearSections();
        adapter.clearItems(false);
        // The search text is trimmed, and an empty result means no filter.
        String criteria = searchEdit.getText().toString().trim();
        int count = users.size();
        UserInfo lastUser = null;
        for (int i = 0; i < count; i++) {
            UserInfo user = users.get(i);
            // A user matches when there is no search, when its name contains the text
            // (case-sensitive), or when the text equals its sort letter ignoring case. For
            // example, typing "z" matches every user under Z.
            if (TextUtils.isEmpty(criteria)
                    || (user.UserName != null && user.UserName.contains(criteria))
                    || criteria.equalsIgnoreCase(user.getSortLetters())) {
                // 搜索时不显示头部固定项
                if (TextUtils.isEmpty(criteria) || i >= headerCount) {
                    if (i >= headerCount) {
                        // A new section starts when the sort letter differs from that of the
                        // previous listed non-header user. adapter.getCount() before addItem is
                        // exactly this user's position.
                        if (lastUser == null || !lastUser.getSortLetters().equals(user.getSortLetters())) {
                            letterPositions.put(user.getSortLetters(), adapter.getCount());
                            sidebar.addSection(user.getSortLetters());
                        }
                        lastUser = user;
                    }

                    adapter.addItem(user);
                }
            }
        }

        // The sidebar is resized to its rebuilt sections, and the list redraws only once, after
        // all items are added.
        sidebar.updateHeight();
        adapter.notifyDataSetChanged();
    }
}
