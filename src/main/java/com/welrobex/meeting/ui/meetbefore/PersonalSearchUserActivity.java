/*
 * Implements a user search screen. Typing shows a tappable "search" row, and the row or the
 * keyboard's search action calls searchUser, which queries MeetingApi.searchFriend with the
 * trimmed text. A hit opens PersonalUserInfoActivity in search mode with request code 1. A miss
 * either shows the "user does not exist" view or a toast, depending on a failure code read from
 * SessionManager. When the opened profile reports RESULT_OK, this screen returns RESULT_OK to its
 * own caller and closes, so the change propagates one level further up.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

public class PersonalSearchUserActivity extends BaseActivity
{
    private EditText searchEdit;
    private View clearButton;
    private View searchResultLayout;
    private View userNotExistView;
    private TextView searchResultText;

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                searchUser();
            return false;
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        { }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Runs after every edit, including the programmatic clear from ivClose. The clear
            // button and search row exist only while there is text. For example, typing "ab" shows
            // the search label, a full-width colon, then "ab"; the row text is untrimmed, although
            // searchUser trims before searching.
            boolean hasText = editable.length() > 0;
            if (hasText)
            {
                clearButton.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.VISIBLE);
                String text = getString(R.string.search) + "：" + editable.toString();
                searchResultText.setText(text);
            }
            else
            {
                clearButton.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
            }
            // Any edit hides a previous "not found" message, so it never stays beside text it
            // wasn't produced for.
            setViewVisibility(userNotExistView, View.GONE);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.tvCancel:
                    onBackPressed();
                    break;
                case R.id.ivClose:
                    // Clearing goes through the text watcher, which then hides this button and the
                    // search row.
                    searchEdit.setText("");
                    break;
                case R.id.llSearchResult:
                    // Tapping the result row runs the same search as the keyboard action.
                    searchUser();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_search_user);
        setStatusBarColor2(getResources().getColor(R.color.gray_bg));
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Forwarding RESULT_OK lets the screen that opened this search react to changes made on
        // the profile, such as a friend being added, and closes the search at the same time.
        super.onActivityResult(requestCode, resultCode, intent);
        // request code used when opening PersonalUserInfoActivity from a search result
        if (requestCode == 1)
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
    }

    private void initViews()
    {
        setTitleText("");
        searchEdit = findViewOf(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchResultLayout = findViewById(R.id.llSearchResult);
        userNotExistView = findViewById(R.id.tvUserNotExist);
        searchResultText = findViewOf(R.id.tvSearchResult);

        // Listeners are attached only after every view field is assigned, because the watcher and
        // click handlers dereference those fields.
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);

        findViewById(R.id.tvCancel).setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchResultLayout.setOnClickListener(clickListener);
    }

    private void searchUser()
    {
        // Whitespace-only input trims to empty, so nothing is sent and no loading indicator
        // appears.
        String key = searchEdit.getText().toString().trim();
        if (key.length() != 0)
        {
            showLoadingData();
            MeetingApi.getInstance().searchFriend(key, false, new Callback<UserInfoBean>()
            {
                @Override
                public void onResult(UserInfoBean userInfoBean)
                {
                    // Loading is dismissed before branching, so the indicator goes away in every
                    // outcome.
                    hideLoading();
                    if (userInfoBean != null)
                    {
                        Bundle bundle = new Bundle();
                        // These keys match what PersonalUserInfoActivity reads in
                        // loadUserFromIntent. MODE_SEARCH makes it show add or friend controls
                        // instead of the meeting buttons.
                        bundle.putParcelable("Parcelable", userInfoBean);
                        bundle.putInt("Mode", PersonalUserInfoActivity.MODE_SEARCH);
                        startActivityForResult7(1, PersonalUserInfoActivity.class, bundle);
                    }
                    else
                    {
                        // A null bean carries no reason, so the failure code is read from the
                        // session manager's getMode value after the call.
                        int errno = SessionManager.getInstance().getMode();
                        // these error codes mean that no such user exists
                        if (errno == 9 || errno == 35)
                        {
                            // The row is hidden in favour of the message. The next keystroke
                            // reverses this through the text watcher.
                            searchResultLayout.setVisibility(View.GONE);
                            userNotExistView.setVisibility(View.VISIBLE);
                        }
                        else
                            showToast(WebErrorMessages.getErrorMessage(getApplicationContext(), errno));
                    }
                }
            });
        }
    }
}
