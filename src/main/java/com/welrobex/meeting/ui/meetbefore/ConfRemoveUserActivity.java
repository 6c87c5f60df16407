/*
 * Shows the users currently held in SessionManager's shared selection and lets the user remove
 * them one at a time. Each removal updates that shared selection, redraws the list from it and
 * sets RESULT_OK; the "Mode" extra only picks the title.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.RemoveUserAdapter;

public class ConfRemoveUserActivity extends BaseActivity {

    /**
     * Values read from the "Mode" extra; they change only the title, and any unknown value gets
     * the participants title.
     */
    public static final int MODE_PARTICIPANTS = 0;
    public static final int MODE_ADMIN = 1;
    public static final int MODE_VOTE = 2;
    public static final int MODE_VOTE_MULTI = 3;

    private ListView listView;
    private RemoveUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_remove_user);
        applyThemeStatusBar();
        initViews();
        initTitle();
        refreshList();
    }

    private void initViews() {
        listView = findViewOf(R.id.mListView);
        adapter = new RemoveUserAdapter(this, itemClickListener);
        listView.setAdapter(adapter);
    }

    private void initTitle() {
        int mode = getIntent().getIntExtra("Mode", MODE_PARTICIPANTS);
        if (mode == MODE_ADMIN)
            setTitleResource(R.string.remove_admin);
        else if (mode == MODE_VOTE)
            setTitleResource(R.string.vote_add_people_remove);
        else if (mode == MODE_VOTE_MULTI)
            setTitleResource(R.string.vote_add_people_multi_remove);
        else
            setTitleResource(R.string.remove_participants);
    }

    private RemoveUserAdapter.OnRemoveListener itemClickListener = new RemoveUserAdapter.OnRemoveListener() {
        @Override
        public void onRemove(int position) {
            // The user is looked up before the selection changes, so the position still refers to
            // the list that was shown.
            UserInfoBean userInfoBean = adapter.getItem(position);
            SessionManager.getInstance().updateSelectedUser(userInfoBean, false);
            refreshList();
            // Any single removal marks the result OK, telling the caller that the selection
            // changed.
            setResult(RESULT_OK);
        }
    };

    private void refreshList() {
        // The list is always read fresh from SessionManager, so the adapter mirrors the shared
        // state.
        adapter.setItems(SessionManager.getInstance().getSelectedUserList());
    }

}
