/*
 * Backs a vote editor built from a flat list of beans whose item type picks the row: 0 is a vote
 * matter header, 1 its content text, 2 one of its choices, and any other value an add-matter row.
 * Rows of one matter share an itemIndex. Choices also carry a voteItemIndex and a shared
 * voteItemCount, so the removal methods scan the whole list by these numbers and renumber what
 * follows. Edit fields write text straight back into the bound bean through text watchers. Every
 * button tap passes the row's bean to the OnVoteListener, which makes the structural changes, and
 * the mode read by the holders decides whether rows are editable.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.VoteAddItemBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用setMode(MODE)来设置模式
 */
public class VoteAddItemAdapter extends BaseListAdapter<VoteAddItemBean> {
	// 0: editable, 1: read-only
	private int mode = 0;

	private int matterCount = 0;

	public VoteAddItemAdapter(Context context) {
		super(context);
	}

	@Override
	public void clearItems(boolean notify) {
		super.clearItems(notify);
		matterCount = 0;
	}

	public void setListener(OnVoteListener listener) {
		this.listener = listener;
	}

	/**
	 * Counts rows of type 0, the matter headers.
	 */
	public int countMatters() {
		int count = 0;
		for (VoteAddItemBean item : getItems()) {
			if (item.getItemType() == 0) {
				count++;
			}
		}
		return count;
	}

	public void removeMatter(VoteAddItemBean voteMatter) {
		// Rows are collected first and removed afterwards, so the list is not modified while it is
		// being iterated.
		List<VoteAddItemBean> toremove = new ArrayList<VoteAddItemBean>();
		for (VoteAddItemBean item : getItems()) {
			// Every row sharing the matter's itemIndex is removed: header, content and choices
			// alike.
			if (item.getItemIndex() == voteMatter.getItemIndex()) {
				toremove.add(item);
			}
		}
		removeItems(toremove);
		// Renumbering after removal keeps itemIndex contiguous: with matters 0, 1 and 2, removing
		// 1 turns the rows of matter 2 into matter 1.
		shiftIndexes(voteMatter);
	}

	public void shiftIndexes(VoteAddItemBean voteMatter) {
		// Decrements each row whose itemIndex is above the given one; rows at or below it are
		// untouched.
		for (VoteAddItemBean item : getItems()) {
			if (item.getItemIndex() > voteMatter.getItemIndex()) {
				item.setItemIndex(item.getItemIndex() - 1);
			}
		}
	}

	public void deleteVoteItem(VoteAddItemBean voteItem) {
		// Does nothing unless some row shares the bean's itemIndex.
		if (hasIndex(voteItem)) {
			removeItem(voteItem);
			// The remaining rows of that matter get their voteItemCount lowered by one, e.g. 3 to
			// 2, so the last-choice check in VoteItemHolder uses the new count.
			updateVoteCounts(false, voteItem);
		}
	}

	/**
	 * With reset true every row of the matter takes para's voteItemCount; with false each count
	 * drops by one.
	 */
	public void updateVoteCounts(boolean reset, VoteAddItemBean para) {
		for (VoteAddItemBean item : getItems()) {
			if (item.getItemIndex() == para.getItemIndex()) {
				if (reset) {
					item.setVoteItemCount(para.getVoteItemCount());
				} else {
					item.setVoteItemCount(item.getVoteItemCount() - 1);
				}
			}
		}
	}

	private OnVoteListener listener;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored without a listener, or while the view's tag holds no bean because
			// bind has not yet run.
			if (listener == null || v.getTag() == null) {
				return;
			}
			// Each clickable view carries its row's bean, and the view id selects which callback
			// receives it.
			VoteAddItemBean item = (VoteAddItemBean) v.getTag();
			switch (v.getId()) {
			case R.id.tvAdd:
				listener.onAddMatter(item);
				break;
			case R.id.ivRemove:
				listener.onRemoveMatter(item);
				break;
			case R.id.ivMore:
				listener.onMoreClick(item);
				break;
			case R.id.ivRemoveVoteItem:
				listener.onRemoveVoteItem(item);
				break;
			case R.id.ivAddVoteItem:
				listener.onAddVoteItem(item);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holders read the mode when they are created and bound, so a change only affects rows drawn
	 * afterwards. VoteItemHolder attaches its button and text listeners only if the mode was 0
	 * when its view was created.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean hasIndex(VoteAddItemBean item) {
		for (VoteAddItemBean current : getItems()) {
			if (item.getItemIndex() == current.getItemIndex()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows a tip for the first empty content or vote item.
	 * 
	 * @return true if an empty entry was found
	 */
	public boolean validateContent() {
		// Returns at the first empty row in list order, so at most one toast appears per call.
		for (VoteAddItemBean item : getItems()) {
			if (item.getItemType() == 1) {
				if (TextUtils.isEmpty(item.getContent())) {
					// A content row names only its matter: itemIndex 0 becomes matter number 1,
					// written through TextUtil.toChineseNumber. The context must be a BaseActivity
					// for the cast below to succeed.
					String content = context.getResources().getString(R.string.vote_matter_content)
							+ TextUtil.toChineseNumber(item.getItemIndex() + 1);
					((BaseActivity) context).showToast(context.getResources().getString(
							R.string.vote_add_item_tip_empty, content));
					return true;
				}
			} else if (item.getItemType() == 2) {
				if (TextUtils.isEmpty(item.getContent())) {
					String content = context.getResources().getString(R.string.vote_matter_content)
							+ TextUtil.toChineseNumber(item.getItemIndex() + 1);
					// A choice row names both the matter and its 1-based choice number.
					String voteItem = context.getResources().getString(R.string.vote_item_content)
							+ TextUtil.toChineseNumber(item.getVoteItemIndex() + 1);
					((BaseActivity) context).showToast(context.getResources().getString(
							R.string.vote_add_item_tip_empty_, content, voteItem));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		VoteAddItemBean item = getItem(position);
		// The item type doubles as the view type, so it must stay within 0 to 3 to fit
		// getViewTypeCount.
		return item.getItemType();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	protected int getItemLayoutId(int position) {
		// Types 0, 1 and 2 have their own layouts; any other type uses the add-matter layout.
		return getItemViewType(position) == 0 ? R.layout.item_vote_add_item
				: getItemViewType(position) == 1 ? R.layout.item_content
						: getItemViewType(position) == 2 ? R.layout.item_vote_item
								: R.layout.item_vote_add;
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		return getItemViewType(position) == 0 ? new VoteMatterHolder(
				convertView) : getItemViewType(position) == 1 ? new ContentHolder(
				convertView) : getItemViewType(position) == 2 ? new VoteItemHolder(
				convertView) : new AddMatterHolder(convertView);
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		if (getItemViewType(position) == 0) {
			((VoteMatterHolder) holder).bind(position);
		} else if (getItemViewType(position) == 1) {
			((ContentHolder) holder).bind(position);
		} else if (getItemViewType(position) == 2) {
			((VoteItemHolder) holder).bind(position);
		} else {
			((AddMatterHolder) holder).bind(position);
		}
	}

	private class VoteMatterHolder {
		TextView titleView;
		View removeButton;
		View moreButton;

		VoteMatterHolder(View root) {
			titleView = (TextView) root.findViewById(R.id.tvItem);
			removeButton = root.findViewById(R.id.ivRemove);
			moreButton = root.findViewById(R.id.ivMore);

			removeButton.setOnClickListener(clickListener);
			moreButton.setOnClickListener(clickListener);
		}

		void bind(int position) {
			VoteAddItemBean item = getItem(position);
			moreButton.setTag(item);
			removeButton.setTag(item);

			// Read-only mode hides the more button; in edit mode this bind leaves its visibility
			// unchanged.
			if (mode == 1) {
				moreButton.setVisibility(View.GONE);
			}

			int count = countMatters();
			// The remove button is hidden only when a single matter remains and it has index 0, so
			// the last matter cannot be deleted.
			if (count == 1 && item.getItemIndex() == 0) {
				removeButton.setVisibility(View.GONE);
			} else {
				removeButton.setVisibility(View.VISIBLE);
			}
			String matterIndex = context.getResources().getString(R.string.vote_matter_content)
					+ TextUtil.toChineseNumber(item.getItemIndex() + 1);
			// In edit mode the title adds, after the matter number, whether the matter is multi or
			// single choice.
			if (mode == 0) {
				titleView.setText(matterIndex
						+ "("
						+ context.getResources().getString(
								item.isMulti() ? R.string.vote_add_set_multi_
										: R.string.vote_add_set_multi_s) + ")");
			} else {
				titleView.setText(matterIndex);
			}
		}
	}

	private class AddMatterHolder {
		View addView;

		AddMatterHolder(View root) {
			addView = root.findViewById(R.id.tvAdd);
			addView.setOnClickListener(clickListener);
		}

		void bind(int position) {
			VoteAddItemBean item = getItem(position);
			addView.setTag(item);
		}
	}

	private class VoteItemHolder {
		View moreLayout;
		ImageView addButton;
		ImageView removeButton;
		TextView labelView;
		TextView numberView;
		EditText editView;

		VoteItemHolder(View root) {
			moreLayout = root.findViewById(R.id.llMore);
			addButton = (ImageView) root.findViewById(R.id.ivAddVoteItem);
			removeButton = (ImageView) root.findViewById(R.id.ivRemoveVoteItem);
			labelView = (TextView) root.findViewById(R.id.tvItem);
			numberView = (TextView) root.findViewById(R.id.tvNum);
			editView = (EditText) root.findViewById(R.id.etItem);

			// Listeners attach only in edit mode; in read-only mode the buttons and the field stay
			// inert.
			if (mode == 0) {
				addButton.setOnClickListener(clickListener);
				removeButton.setOnClickListener(clickListener);

				editView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							// The watcher writes into whichever bean is in the tag, so bind sets
							// the tag before setText to keep text from landing in the previous
							// bean of a recycled view.
							VoteAddItemBean item = (VoteAddItemBean) editView.getTag();
							item.setContent(s.toString());
						}
					}
				});
			}
		}

		void bind(int position) {
			VoteAddItemBean item = getItem(position);
			editView.setTag(item);
			addButton.setTag(item);
			removeButton.setTag(item);
			if (mode == 0) {
				// The add/remove block shows only on a matter's last choice, e.g. with
				// voteItemCount 3 only voteItemIndex 2 shows it.
				if (item.getVoteItemIndex() == item.getVoteItemCount() - 1) {
					moreLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}

				editView.setVisibility(View.VISIBLE);
				labelView.setVisibility(View.GONE);
				// Setting the text fires the watcher, which writes the same text back into this
				// bean.
				editView.setText(item.getContent());
				String voteItem = context.getResources().getString(R.string.vote_item_content)
						+ TextUtil.toChineseNumber(item.getVoteItemIndex() + 1);
				editView.setHint(voteItem);
			} else {
				editView.setVisibility(View.GONE);
				labelView.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
				labelView.setText(item.getContent());
			}

			// The 1-based choice number is shown in both modes.
			numberView.setText((item.getVoteItemIndex() + 1) + "");
		}
	}

	private class ContentHolder {
		EditText contentEdit;

		ContentHolder(View root) {
			contentEdit = (EditText) root.findViewById(R.id.etContent);
			contentEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {
						// As with the choice field, the tag set in bind decides which bean
						// receives typed text.
						VoteAddItemBean item = (VoteAddItemBean) contentEdit.getTag();
						item.setContent(s.toString());
					}
				}
			});
		}

		void bind(int position) {
			VoteAddItemBean item = getItem(position);
			// The tag is set before setText so the watcher fired by setText updates this row's
			// bean.
			contentEdit.setTag(item);
			contentEdit.setText(item.getContent());
			contentEdit.setHint(context.getResources().getString(
					R.string.vote_add_item_content_hint));
		}

	}

	public interface OnVoteListener {
		void onAddMatter(VoteAddItemBean item);

		void onRemoveMatter(VoteAddItemBean item);

		void onMoreClick(VoteAddItemBean vote_item);

		void onRemoveVoteItem(VoteAddItemBean item);

		void onAddVoteItem(VoteAddItemBean item);
	}
}
