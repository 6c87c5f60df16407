/*
 * A full-screen dialog that lists the meeting's participants, excluding the local user, with a
 * name search box and a letter side bar that jumps through the list. loadAttenders builds an
 * ordered master list from MeetingState, and filterAttenders copies the entries matching the
 * search text into the adapter. A ConferenceController listener, added in onActivityCreated and
 * removed in onDestroyView, either closes the dialog or reloads the list. Tapping a user's marks
 * sends toggle commands, but only while the local user has control.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.adapter.UserListAdapter;
import com.welrobex.meeting.util.UserInfoSorter;
import com.welrobex.meeting.view.roll.SideBar;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FindAttenderDialog extends BaseDialogFragment {

    private ListView attenderListView;
    private SideBar sideBar;
    private TextView letterHint;
    private EditText searchEdit;
    private View clearButton;

    private UserListAdapter attenderAdapter;

    /**
     * Holds the full ordered list; the adapter only holds the subset that matches the current
     * search.
     */
    private List<UserInfo> attenders = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_find_attender;
    }

    @Override
    protected void initView() {
        initStatusBar();

        setTitle(R.string.meeting_people);

        searchEdit = (EditText) findViewById(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchEdit.addTextChangedListener(searchWatcher);

        attenderListView = (ListView) findViewById(R.id.mListView);
        attenderAdapter = new UserListAdapter(activity, attenderActionListener);
        attenderAdapter.setShowCatalog(true);
        attenderListView.setAdapter(attenderAdapter);

        clearButton.setOnClickListener(clearClickListener);

        letterHint = (TextView) findViewById(R.id.tvDialog);
        sideBar = (SideBar) findViewById(R.id.mSideBar);
        sideBar.setTextView(letterHint);
        sideBar.setOnSelectChangeListener(new SideBar.SelectChangeListener() {
            @Override
            public void onSelectChanged(String letter) {
                if (!TextUtils.isEmpty(letter)) {
                    char alpha = letter.charAt(0);
                    // -1 means no entry starts with that letter, and the list stays where it is.
                    int position = attenderAdapter.getPositionForLetter(alpha);
                    if (position != -1) {
                        attenderListView.setSelection(position);
                    }
                }
            }
        });
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            // The list is filtered again after every edit, including when the text is cleared.
            filterAttenders();
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose:
                    // Setting empty text triggers afterTextChanged, which hides this button and
                    // restores the full list.
                    searchEdit.setText("");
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

        // The first load happens here, after initView has created the search box and adapter that
        // filterAttenders uses.
        loadAttenders();

        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(meetingListener);
    }

    private void loadAttenders() {
        // Chairmen come first in MeetingState order, and each sub-user directly follows its base
        // user if that user is already listed. Everyone else is sorted and appended. For example,
        // [16 chairman, 19, 24, 25] gives [16, 19] and then the sorted 24 and 25. 25 is not
        // attached to 24 because only chairmen are added to attenders directly. A sub-user of the
        // local user also ends up among the others, since the local user is skipped.
        attenders.clear();

        List<UserInfo> users = MeetingState.getInstance().getUsers();
        List<UserInfo> others = new ArrayList<>();
        int myId = MeetingState.getInstance().getSelfUserId();
        for (UserInfo user : users) {
            if (user.UserID == myId) {
                continue;
            }
            if (user.isChairman()) {
                attenders.add(user);
                continue;
            }
            // a user whose id is not a multiple of 8 follows its base user if that one is already listed
            if (user.UserID % 8 != 0) {
                // Rounds the id down to a multiple of 8, for example 19 - 19 % 8 = 16.
                int master = user.UserID - user.UserID % 8;
                boolean hasMaster = false;
                for (UserInfo temp : attenders) {
                    if (temp.UserID == master) {
                        hasMaster = true;
                        break;
                    }
                }
                if (hasMaster) {
                    attenders.add(user);
                    continue;
                }
            }
            others.add(user);
        }
        // The remaining users are ordered by UserInfoSorter and placed after the chairmen and
        // their sub-users.
        UserInfoSorter.sortUserList(others, 1);
        attenders.addAll(others);

        filterAttenders();
    }

    private void filterAttenders() {
        // The adapter is refilled and refreshed once, with a single notifyDataSetChanged at the
        // end.
        attenderAdapter.clearItems(false);

        String text = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            attenderAdapter.addItems(attenders);
        } else {
            for (UserInfo user : attenders) {
                // The match is a case-sensitive substring test, and users with a null name are
                // left out whenever search text is present.
                if (user.UserName != null && user.UserName.contains(text)) {
                    attenderAdapter.addItem(user);
                }
            }
        }
        attenderAdapter.notifyDataSetChanged();
    }

    private UserListAdapter.OnUserMarkListener attenderActionListener = new UserListAdapter.OnUserMarkListener() {
        @Override
        public void onMarkClick(UserInfo user) {
            if (MeetingState.getInstance().hasControl()) {
                // Passes true unless LeadingStatus is 2, so each tap flips the current leading
                // state.
                ConferenceController.getInstance().awardLeading(user.UserID, user.LeadingStatus != 2);
            }
        }

        @Override
        public void onMarkFirstClick(UserInfo user) {
            if (MeetingState.getInstance().hasControl()) {
                // Sends 0 when UserSpeek is 2 and 1 otherwise.
                ConferenceController.getInstance().awardSpeak(user.UserID, user.UserSpeek == 2 ? 0 : 1);
            }
        }

        @Override
        public void onMarkSecondClick(UserInfo user) {
            if (MeetingState.getInstance().hasControl()) {
                // Sends 0 when the user's video broadcast is positive and 1 otherwise.
                ConferenceController.getInstance().setVideoBroadcast(user.UserID, user.VideoBroadcast > 0 ? 0 : 1);
            }
        }
    };

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean hasError, Message message, int srcType, int param1, int param2, int param3, int param4) {
            switch (srcType) {
                // messages that close this dialog
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                // messages that change the attender list
                case 3:
                case 8:
                case 13:
                case 14:
                case 15:
                case 16:
                case 25:
                    // Reloading also reapplies the current search text through filterAttenders.
                    loadAttenders();
                    break;
            }
        }
    };
}
