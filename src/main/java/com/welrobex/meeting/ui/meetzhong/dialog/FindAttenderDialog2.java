/*
 * Shows a searchable, letter-indexed list of chat targets. Tapping one passes it to
 * ParticipantManager.updateUser unless it already has focus, then closes the dialog. loadAttenders
 * builds the attenders list in a fixed order: the all-users entry, the chairman entry, the users
 * in SelectionState's selected map, then sorted meeting users other than self whose UserID is a
 * multiple of 8. filterAttenders copies that list into the adapter, narrowed by the search text,
 * and runs after each load and each text change. Conference messages can reload the list or close
 * the dialog; that listener lives from onActivityCreated to onDestroyView.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.adapter.SelectChatUserAdapter;
import com.welrobex.meeting.util.UserInfoSorter;
import com.welrobex.meeting.view.roll.SideBar;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindAttenderDialog2 extends BaseDialogFragment {

    private ListView listView;
    private SelectChatUserAdapter adapter;
    private TextView letterHint;
    private SideBar sideBar;
    private EditText searchInput;
    private View clearButton;

    /**
     * The full unfiltered list, cleared and rebuilt by each loadAttenders call; the adapter only
     * ever holds a filtered copy of its entries.
     */
    private List<UserInfo> attenders = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadAttenders ends in filterAttenders, which reads searchInput and adapter, so both must
        // already have been set by initView.
        loadAttenders();
        ConferenceController.getInstance().addListener(eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in onActivityCreated, so a closed dialog no longer reloads or
        // dismisses itself on conference messages.
        ConferenceController.getInstance().removeListener(eventListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_find_attender;
    }

    @Override
    protected void initView() {
        initStatusBar();

        setTitle(R.string.select_chat_person);

        searchInput = (EditText) findViewById(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchInput.addTextChangedListener(searchWatcher);

        listView = (ListView) findViewById(R.id.mListView);

        adapter = new SelectChatUserAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        clearButton.setOnClickListener(clearClickListener);
        letterHint = ((TextView) findViewById(R.id.tvDialog));
        sideBar = (SideBar) findViewById(R.id.mSideBar);
        sideBar.setTextView(letterHint);
        sideBar.setOnSelectChangeListener(new SideBar.SelectChangeListener() {
            @Override
            public void onSelectChanged(String selected) {
                // Only the first character of the side-bar letter is used. getPositionForSection
                // returns -1 when no row has that letter, and the list then stays where it is.
                if (!TextUtils.isEmpty(selected)) {
                    char sign = selected.charAt(0);
                    int position = adapter.getPositionForSection(sign);
                    if (position != -1)
                        listView.setSelection(position);
                }
            }
        });
    }

    private void loadAttenders() {
        attenders.clear();

        // The two special entries go first so they head the list whenever the search box is empty.
        // Selected users follow in the map's key iteration order, which is not sorted here.
        attenders.add(SelectionState.getAllUser());
        attenders.add(SelectionState.getChairmanUser());

        Map<Integer, UserInfo> selectedUsers = SelectionState.getInstance().getSelectedUsers();
        Set<Integer> users = selectedUsers.keySet();
        for(Integer userId : users) {
            attenders.add(selectedUsers.get(userId));
        }

        List<UserInfo> apps = MeetingState.getInstance().getUsers();
        List<UserInfo> actualUsers = new ArrayList<>();
        int selfId = MeetingState.getInstance().getSelfUserId();
        for (UserInfo app : apps) {
            // Self is excluded, and only IDs divisible by 8 pass: for example, IDs 16 and 24 are
            // kept and 17 is dropped. No check is made against the selected-map entries added
            // above.
            if (app.UserID != selfId && app.UserID % 8 == 0) {
                actualUsers.add(app);
            }
        }

        // Only these meeting users are sorted (mode 2); the special and selected entries keep
        // their order ahead of them.
        UserInfoSorter.sortUserList(actualUsers, 2);
        attenders.addAll(actualUsers);

        filterAttenders();

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes the adapter's filtered rows, not attenders, so a search changes
            // which user a given position means.
            UserInfo selected = (UserInfo) adapter.getItem(i);

            UserInfo focused = SelectionState.getInstance().getFocusedUser();
            // updateUser is skipped when the tapped user has the same UserID as the focused one;
            // the dialog closes in both cases.
            if (focused == null || selected.UserID != focused.UserID)
                ParticipantManager.getInstance().updateUser(selected);

            dismiss();
        }
    };

    private void filterAttenders() {
        // The adapter is emptied and refilled, with a single notifyDataSetChanged at the end of
        // the rebuild.
        adapter.clearItems(false);

        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            adapter.addItems(attenders);
        } else {
            for (UserInfo userInfo : attenders) {
                // A user matches when its name contains the trimmed keyword (case-sensitive) or
                // when the keyword equals its sort letter ignoring case. For example, "a" matches
                // a user whose sort letter is "A" even if the name has no "a". Users with a null
                // name can still match by letter.
                if ((userInfo.UserName != null && userInfo.UserName.contains(keyword)) || keyword.equalsIgnoreCase(userInfo.getSortLetters()))
                    adapter.addItem(userInfo);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean isFirstHandle, Message message, int messageId, int wParam, int lParam, int param1, int param2) {
            // Messages 13 and 14 rebuild the list and keep the current search text; 0, 2 and 23
            // close the dialog.
            switch (messageId) {
                case 13:
                case 14:
                    loadAttenders();
                    break;
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
            }
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while the box holds text.
            if (editable.length() > 0)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.GONE);

            filterAttenders();
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivClose:
                    // Setting empty text fires searchWatcher, which hides this button and
                    // refilters back to the full list.
                    searchInput.setText("");
                    break;
            }
        }
    };

}
