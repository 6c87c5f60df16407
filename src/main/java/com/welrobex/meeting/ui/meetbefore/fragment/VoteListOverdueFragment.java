/*
 * Tab listing votes that expired without being cast; VoteListFragment does the loading and tap
 * handling, and this class only supplies STATE_OVERDUE and its title.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import com.welrobex.meeting.App;
import com.welrobex.meeting.R;

/**
 *
 * 过期未投
 */

public class VoteListOverdueFragment extends VoteListFragment {

    public VoteListOverdueFragment(){
    }

    @Override
    public String getListTitle() {
        return App.getAppContext().getResources().getString(R.string.vote_list_overdue);
    }

    @Override
    public int getListState() {
        return STATE_OVERDUE;
    }

}
