/*
 * Tab listing votes not yet cast; it returns the same STATE_UNVOTED as the base class and adds
 * only its own title string.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import com.welrobex.meeting.App;
import com.welrobex.meeting.R;

/**
 *
 * 未投票
 */

public class VoteListUnFragment extends VoteListFragment {

    public VoteListUnFragment(){
    }

    @Override
    public String getListTitle() {
        return App.getAppContext().getResources().getString(R.string.vote_list_un);
    }

    @Override
    public int getListState() {
        return STATE_UNVOTED;
    }

}
