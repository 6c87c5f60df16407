/*
 * Filters a contact list fetched from ImManager by display name as the user types. loadUsers
 * fetches once in onCreate and fills allUsers, and every text change or clear rebuilds the
 * adapter's items from that list. A failed fetch shows an error toast and closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ContactAdapter;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MailListSearchActivity extends BaseActivity {
    private EditText searchInput;
    private View clearButton;
    private ListView userListView;
    private ContactAdapter userAdapter;
    private List<UserInfo> allUsers = new ArrayList<UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list_search);
        enableStatusBar();
        initViews();

        loadUsers();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.editNameEt);
        clearButton = findViewById(R.id.ivClose);
        searchInput.addTextChangedListener(textWatcher);
        userListView = (ListView) findViewById(R.id.listView);
        userAdapter = new ContactAdapter(this);
        userListView.setAdapter(userAdapter);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                filterUsers();
            }
        });
    }

    private void loadUsers() {
        // The request handle is stored in a CancelKeyListener that is registered through
        // setCallback before the fetch starts.
        CancelKeyListener cancelListener = new CancelKeyListener();
        setCallback(cancelListener);

        cancelListener.setRequest(ImManager.getInstance().getUserList(new ResultCallback<List<UserInfo>>() {
            @Override
            public void onResult(boolean result, int errorCode, List<UserInfo> reserved) {
                hideLoading();

                if (result) {
                    // allUsers is cleared and refilled rather than replaced, so the same list
                    // object is kept; the callback's third argument carries the users.
                    allUsers.clear();
                    allUsers.addAll(reserved);
                    filterUsers();
                } else {
                    showToast(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                    finish();
                }
            }
        }));
    }

    private void filterUsers() {
        List<UserInfo> filteredList = new ArrayList<UserInfo>();
        String searchKey = searchInput.getText().toString().trim();
        // An empty or whitespace-only query shows every user; otherwise a match is a
        // case-sensitive substring of displayName, so "abc" matches "xabcx" but not "ABC", and
        // users without a name never match.
        if (TextUtils.isEmpty(searchKey))
            filteredList.addAll(allUsers);
        else
            for (UserInfo item : allUsers)
                if (item.displayName != null && item.displayName.contains(searchKey))
                    filteredList.add(item);

        // Each call hands the adapter a new list, so filtering never alters allUsers.
        userAdapter.setItems(filteredList);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the field has text.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterUsers();
        }
    };
}
