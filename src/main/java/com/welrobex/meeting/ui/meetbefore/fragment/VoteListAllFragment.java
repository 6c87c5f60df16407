/*
 * Tab of the vote list that shows every vote: it keeps all of VoteListFragment's loading and
 * selection logic and only supplies STATE_ALL and its title.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import com.welrobex.meeting.App;
import com.welrobex.meeting.R;

/**
 *
 * 所有投票
 */

public class VoteListAllFragment extends VoteListFragment {

    public VoteListAllFragment(){
    }

    @Override
    public String getListTitle() {
        return App.getAppContext().getResources().getString(R.string.vote_list_all);
    }

    @Override
    public int getListState() {
        return STATE_ALL;
    }

}
