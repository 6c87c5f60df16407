/*
 * Edits or displays the option list of a vote. In mode 0 each row is an EditText whose changes are
 * written straight into the matching VoteItemBean, and the last row shows add and remove controls
 * reported through VoteItemListener. Any other mode shows plain text with no controls. The mode is
 * read both when a holder is created and when it is bound, so holders created under one mode keep
 * that mode's listeners after setMode changes it. Positions travel between bind and the listeners
 * through view tags.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.util.TextUtil;

public class VoteItemAdapter extends BaseListAdapter<VoteItemBean> {

    public interface VoteItemListener {
        void onAddClicked();

        /**
         * onAddClicked carries no position; onRemoveClicked gets the position of the row whose
         * remove button was tapped.
         */
        void onRemoveClicked(int position);
    }

    private VoteItemListener listener;
    /**
     * 0 selects the editable mode; every other value gives the read-only display.
     */
    private int mode = 0;

    public VoteItemAdapter(Context context) {
        super(context);
    }

    public void setListener(VoteItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int pos) {
        return R.layout.item_vote_item;
    }

    /**
     * Returns the count as computed by BaseListAdapter, without going through any getCount
     * override.
     */
    public int getVisibleCount() {
        return super.getCount();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is unboxed before the switch, so even the add button must carry an
                // Integer tag, which bind sets.
                int position = (int) v.getTag();
                switch (v.getId()) {

                    case R.id.ivAdd:
                        listener.onAddClicked();
                        break;
                    case R.id.ivRemove:
                        listener.onRemoveClicked(position);
                        break;
                }
            }
        }
    };

    @Override
    protected Object createViewHolder(int position, View v) {
        return new VoteItemHolder(v);
    }

    @Override
    protected void bindViewHolder(int position, Object view) {
        VoteItemHolder holder = (VoteItemHolder) view;
        holder.bind(position);
    }

    private class VoteItemHolder {
        View moreLayout;
        ImageView addButton;
        ImageView removeButton;
        TextView themeView;
        TextView numberView;
        EditText themeEdit;

        VoteItemHolder(View v) {
            moreLayout = v.findViewById(R.id.llMore);
            addButton = (ImageView) v.findViewById(R.id.ivAdd);
            removeButton = (ImageView) v.findViewById(R.id.ivRemove);
            themeView = (TextView) v.findViewById(R.id.tvItem);
            numberView = (TextView) v.findViewById(R.id.tvNum);
            themeEdit = (EditText) v.findViewById(R.id.etItem);

            // Click listeners and the text watcher exist only on holders created while the mode is
            // 0.
            if (mode == 0) {
                addButton.setOnClickListener(clickListener);
                removeButton.setOnClickListener(clickListener);

                themeEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            // The tag holds the row's current position, so edits land in whichever
                            // item this recycled view is now showing.
                            int idx = (int) themeEdit.getTag();
                            VoteItemBean item = getItem(idx);
                            item.setTheme(s.toString());
                        }
                    }
                });
            }
        }

        void bind(int position) {
            // Tags are set before the setText call below, because setText fires afterTextChanged,
            // which reads the tag; set afterwards, the previous item would receive the new item's
            // text.
            themeEdit.setTag(position);
            addButton.setTag(position);
            removeButton.setTag(position);

            VoteItemBean item = getItem(position);

            if (mode == 0) {
                // Only the last row shows the add and remove layout; with three items, position 2
                // shows it and positions 0 and 1 hide it.
                if (position == getCount() - 1) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }

                themeEdit.setVisibility(View.VISIBLE);
                themeView.setVisibility(View.GONE);
                themeEdit.setText(item.getTheme());

                // The hint is the resource string followed by the option's one-based number from
                // TextUtil.toChineseNumber, so position 0 uses toChineseNumber(1).
                String s = context.getResources().getString(R.string.vote_item_content);
                String sp = TextUtil.toChineseNumber(position + 1);
                s += sp;
                themeEdit.setHint(s);

            } else {
                themeEdit.setVisibility(View.GONE);
                themeView.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                themeView.setText(item.getTheme());
            }
            // The visible number is one-based in every mode; position 4 shows "5".
            numberView.setText("" + (position + 1));
        }
    }
}
