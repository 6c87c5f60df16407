/*
 * Shows each matter of a vote for answering: a numbered title, the matter's theme, a label
 * describing its selection type, and its options in an embedded ListView. Every bind creates a new
 * VoteSubmitAdapter for that row, fills it with the matter's option list, and forwards option
 * taps, together with the matter, to the VoteMattersListener. Selection state is not changed here;
 * the listener receives the matter and the option index.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.entity.VoteMattersBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.util.TextUtil;

import java.util.List;

public class VoteMattersAdapter extends BaseListAdapter<VoteMattersBean> {

    public interface VoteMattersListener {
        /**
         * optionIndex is the position within the matter's option list, as reported by the nested
         * adapter.
         */
        void onVoteItemSelected(VoteMattersBean matters, int optionIndex);
    }

    private VoteMattersListener listener;

    public VoteMattersAdapter(Context context) {
        super(context);
    }

    public void setListener(VoteMattersListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int pos) {
        return R.layout.item_vote_submit;
    }

    @Override
    protected Object createViewHolder(int position, View v) {
        return new VoteMattersHolder(v);
    }

    @Override
    protected void bindViewHolder(int position, Object view) {
        VoteMattersHolder holder = (VoteMattersHolder) view;
        holder.bind(position);
    }

    private class VoteMattersHolder {
        ListView itemList;
        TextView titleView;
        TextView multiLabel;
        TextView contentView;

        VoteMattersHolder(View v) {
            itemList = (ListView) v.findViewById(R.id.lvVoteItem);
            titleView = (TextView) v.findViewById(R.id.tvItem);
            multiLabel = (TextView) v.findViewById(R.id.tvMulti);
            contentView = (TextView) v.findViewById(R.id.tvContent);
        }

        void bind(int position) {
            titleView.setTag(position);
            final VoteMattersBean matters = getItem(position);
            String prefix = context.getResources().getString(R.string.vote_matter_content);
            // The order number is zero-based text and must parse as an integer; order "0" becomes
            // toChineseNumber(1), appended after the prefix string.
            String num = TextUtil.toChineseNumber(Integer.parseInt(matters.getOrderNumber()) + 1);
            prefix += num;
            titleView.setText(prefix);

            final List<VoteItemBean> items = matters.getOptions();
            contentView.setText(matters.getTheme());

            // Type "1" shows a count-based label, type "2" a fixed label, and any other type hides
            // the label.
            if ("1".equalsIgnoreCase(matters.getType())) {
                multiLabel.setVisibility(View.VISIBLE);
                int multiNum = 0;
                try {
                    // A missing or non-numeric number leaves multiNum at 0, which selects the
                    // generic label below.
                    multiNum = Integer.parseInt(matters.getNumber());
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                // The count is capped at the number of options; number "5" with 3 options displays
                // 3.
                if (multiNum > items.size()) {
                    multiNum = items.size();
                }
                // The count label needs both the multi-select flag and a positive count; otherwise
                // the generic label is shown.
                if (matters.isMultiSelect() && multiNum > 0) {
                    multiLabel.setText(context.getString(R.string.vote_add_set_multi_num, multiNum));
                } else {
                    multiLabel.setText(context.getString(R.string.vote_add_set_multi_));
                }
            } else if ("2".equalsIgnoreCase(matters.getType())) {
                multiLabel.setVisibility(View.VISIBLE);
                multiLabel.setText(R.string.vote_add_set_multi_s);
            } else {
                multiLabel.setVisibility(View.GONE);
            }

            // A fresh adapter on every bind means a recycled row never shows a previous matter's
            // options or forwards taps for it.
            final VoteSubmitAdapter adapter = new VoteSubmitAdapter(context);
            adapter.setListener(new VoteSubmitAdapter.VoteSubmitListener() {
                @Override public void onSelected(int optionIndex) {
                    // listener is read when the tap happens, so a listener set after binding still
                    // receives it.
                    if (listener != null) {
                        listener.onVoteItemSelected(matters, optionIndex);
                    }
                }
            });

            // The adapter is attached to the list first, then given the matter's own option list.
            itemList.setAdapter(adapter);
            adapter.addItems(items);
        }
    }
}
