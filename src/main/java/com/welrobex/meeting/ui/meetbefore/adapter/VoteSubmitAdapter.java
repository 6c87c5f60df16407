/*
 * Lists the options of one matter, each with a check image, either as a fixed title or, for custom
 * options (custom flag 1), as an EditText whose text is written back into the option's theme. The
 * holder is its own TextWatcher. bind detaches it while filling the field, so that filling the
 * field does not count as an edit, then reattaches it. Taps on the check image report the position
 * to VoteSubmitListener, and the image only reflects each item's isSelected flag at bind time.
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

public class VoteSubmitAdapter extends BaseListAdapter<VoteItemBean> {

    public interface VoteSubmitListener {
        void onSelected(int position);
    }

    // custom flag of the most recently bound item
    private int lastCustom;
    private VoteSubmitListener listener;

    public VoteSubmitAdapter(Context context) {
        super(context);
    }

    public void setListener(VoteSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int pos) {
        return R.layout.item_vote_item_submit;
    }

    @Override
    protected Object createViewHolder(int position, View v) {
        return new VoteSubmitHolder(v);
    }

    @Override
    protected void bindViewHolder(int position, Object view) {
        VoteSubmitHolder holder = (VoteSubmitHolder) view;
        holder.bind(position);
    }

    private class VoteSubmitHolder implements TextWatcher {

        TextView titleView;
        TextView tipView;
        EditText editView;
        ImageView checkBox;

        VoteSubmitHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.tvItem);
            tipView = (TextView) v.findViewById(R.id.tvTip);
            editView = (EditText) v.findViewById(R.id.etItem);
            checkBox = (ImageView) v.findViewById(R.id.ivSelect);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Only an Integer tag, set in bind, is forwarded, so nothing is reported
                    // before the first bind.
                    if (listener != null && checkBox.getTag() != null && checkBox.getTag() instanceof Integer) {
                        listener.onSelected((int) checkBox.getTag());
                    }
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The tag holds the option itself for custom rows and null otherwise, so typing in a
            // non-custom row's hidden field changes nothing.
            if (editable != null && editView.getTag() != null && editView.getTag() instanceof VoteItemBean) {
                VoteItemBean item = (VoteItemBean) editView.getTag();
                // Checks the flag again so that only custom options ever have their theme
                // overwritten.
                if (item.getCustom() == 1) {
                    item.setTheme(editable.toString());
                }
            }
        }

        void bind(int position) {
            VoteItemBean item = getItem(position);
            // Custom rows show the EditText and hide the title; other rows show the title and hide
            // the EditText.
            titleView.setVisibility(item.getCustom() == 1 ? View.GONE : View.VISIBLE);
            editView.setVisibility(item.getCustom() == 1 ? View.VISIBLE : View.GONE);
            tipView.setVisibility(View.GONE);

            checkBox.setTag(position);
            // Removed before the setText call below; otherwise the watcher would write the
            // displayed text back into an item, possibly the previous one still held in the tag.
            editView.removeTextChangedListener(this);
            // The tip shows on a custom row whose previously bound row was not custom; because
            // lastCustom starts at 0, a custom row bound first also shows it. Rows bound in order
            // 0, 1, 2 with custom flags 0, 0, 1 show the tip only on row 2.
            if (lastCustom == 0 && item.getCustom() == 1) {
                tipView.setVisibility(View.VISIBLE);
            }

            if (item.getCustom() == 1) {
                editView.setText(item.getTheme());
                editView.setTag(item);
            } else {
                titleView.setText(item.getTheme());
                editView.setTag(null);
            }

            // Recorded for the next bind, whichever row the list binds next.
            lastCustom = item.getCustom();
            editView.addTextChangedListener(this);

            // The image follows the item's stored selection; a tap only notifies the listener, so
            // the image changes only when the row is bound again.
            checkBox.setImageResource(item.isSelected() ? R.drawable.check_box_3_checked : R.drawable.check_box_3_unchecked);
        }
    }
}
