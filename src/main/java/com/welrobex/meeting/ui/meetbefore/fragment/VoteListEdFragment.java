/*
 * Tab listing votes already submitted; it inherits all loading and tap handling from
 * VoteListFragment and only supplies STATE_SUBMITTED and its title string.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import com.welrobex.meeting.App;
import com.welrobex.meeting.R;

/**
 *
 * 已投投票
 */

public class VoteListEdFragment extends VoteListFragment {

    public VoteListEdFragment(){
    }

    @Override
    public String getListTitle() {
        return App.getAppContext().getResources().getString(R.string.vote_list_ed);
    }

    @Override
    public int getListState() {
        return STATE_SUBMITTED;
    }

}
