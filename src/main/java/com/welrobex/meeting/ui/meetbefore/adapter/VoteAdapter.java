/*
 * Lists votes as rows showing theme, description, start and end time, department and user name,
 * and reports taps on a row or on its "more" button to a VoteListener. Both clickable views in
 * every row share one click listener created once per adapter. Each bind stores the row position
 * in their tags, and the listener reads the tag back and dispatches by view ID. With no listener
 * set, taps are ignored.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class VoteAdapter extends BaseListAdapter<VoteBean> {


    /**
     * Callback for the two tappable parts of a vote row; both methods receive the adapter position
     * of the bound item.
     */
    public interface VoteListener {
        void onRootClicked(int position);

        void onMoreClicked(int position);
    }

    private VoteListener listener;

    public VoteAdapter(Context context) {
        super(context);
    }

    public void setListener(VoteListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int pos) {
        return R.layout.item_vote;
    }

    @Override
    protected Object createViewHolder(int position, View v) {
        return new VoteHolder(v);
    }

    @Override
    protected void bindViewHolder(int position, Object view) {
        VoteHolder holder = (VoteHolder) view;
        holder.bind(position);
    }

    /**
     * One instance serves every row, so the position must come from the view's tag rather than
     * from a captured variable.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Tags are Integers set in bind; unboxing relies on bind having run before a tap
                // arrives.
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.llRoot:
                        listener.onRootClicked(position);
                        break;
                    case R.id.ivMore:
                        listener.onMoreClicked(position);
                        break;
                }
            }
        }
    };

    private class VoteHolder {

        /**
         * Holder for one row; its views are looked up once at creation and reused across binds.
         */
        View rootView;
        TextView themeView;
        TextView describeView;

        View startTimeLayout;
        TextView startTimeView;
        TextView endTimeView;

        TextView departmentView;
        TextView userNameView;

        View moreButton;


        VoteHolder(View v) {
            rootView = v.findViewById(R.id.llRoot);
            moreButton = v.findViewById(R.id.ivMore);
            startTimeLayout = v.findViewById(R.id.llStartTime);
            themeView = (TextView) v.findViewById(R.id.tvTheme);
            describeView = (TextView) v.findViewById(R.id.tvDescribe);
            startTimeView = (TextView) v.findViewById(R.id.tvStartTime);
            endTimeView = (TextView) v.findViewById(R.id.tvEndTime);

            departmentView = (TextView) v.findViewById(R.id.tvDepartment);
            userNameView = (TextView) v.findViewById(R.id.tvUsername);

            // Listeners are attached once here, not in bind, because the shared listener already
            // gets the current position from the tag.
            rootView.setOnClickListener(clickListener);

            moreButton.setOnClickListener(clickListener);
        }

        void bind(int position) {
            // Tags are refreshed on every bind, so a recycled row reports its new position rather
            // than the one it first showed.
            rootView.setTag(position);
            moreButton.setTag(position);
            VoteBean bean = getItem(position);

            startTimeView.setText(bean.getStartTime());
            themeView.setText(bean.getTheme());
            describeView.setText(bean.getDescribes());
            endTimeView.setText(bean.getEndTime());
            departmentView.setText(bean.getDeptName());
            userNameView.setText(bean.getUserName());
        }
    }
}
