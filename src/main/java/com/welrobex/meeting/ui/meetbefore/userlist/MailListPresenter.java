/*
 * Drives a contact list split into title sections, with a side index bar. bindMailList inserts a
 * title row before each new title and records that row's adapter position. The sidebar listener
 * then shows the touched title and scrolls the list to that recorded position. Static helpers turn
 * users into sorted items, either one per user id or filtered by join channel. Click handling,
 * empty text and item lookup only work when the adapter implements MailListAdapterContract.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetbefore.PersonalUserInfoActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.MailListAdapter2;
import com.welrobex.meeting.ui.meetbefore.adapter.MailListUserAdapter;
import com.welrobex.meeting.view.MySidebar;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.titlelistview.TitleListAdapter;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListPresenter extends ActivityPresenter {
	public MailListPresenter(ActivityNavigator activityEx) {
		// With no adapter given, initViews creates a MailListUserAdapter.
		this(activityEx, null);
	}

	public MailListPresenter(ActivityNavigator activityEx, TitleListAdapter adapter) {
		super(activityEx);
		this.adapter = adapter;
		initViews();
	}

	public void setSidebarListener(MySidebar.SidebarTouchListener listener) {
		sidebarListener = listener;
	}

	private void initViews() {
		// Pixel heights from 12 and 14 dp; bindMailList uses the smaller one when there are more
		// than 22 sections.
		sidebarHeightSmall = DensityUtil.dip2px(activity.getApplication(), 12.0F);
		sidebarHeightLarge = DensityUtil.dip2px(activity.getApplication(), 14.0F);

		emptyView = findView(R.id.llNoData);
		bottomButton = findView(R.id.tvBotton);
		emptyInfoView = findView(R.id.tvNoDataInfo);
		emptyLogo = findView(R.id.ivNoDataLogo);
		setEmptyLogo(R.drawable.mail_list_nodata);

		listView = findView(R.id.mListView);
		if (adapter == null) {
			adapter = new MailListUserAdapter(activity.getContext(), listView);
		}
		// Has an effect only if the adapter implements the contract.
		setItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		
		sidebar = findView(R.id.mySidebar);
		dialogText = findView(R.id.tvDialog);
		sidebar.setMySidebarTouchListener(sidebarTouchListener);
	}

	public void setEmptyLogo(int resId) {
		// Each of these setters does nothing when its view was not found during initViews.
		if (emptyLogo != null) {
			emptyLogo.setImageResource(resId);
		}
	}

	public void setEmptyInfo(String info) {
		if (emptyInfoView != null) {
			emptyInfoView.setText(info);
		}
	}

	public void setBottomButtonVisible(boolean visible) {
		if (bottomButton != null) {
			bottomButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setBottomButtonListener(View.OnClickListener listener) {
		if (bottomButton != null) {
			bottomButton.setOnClickListener(listener);
		}
	}

	public MySidebar getSidebar() {
		return sidebar;
	}

	public TextView getDialogText() {
		return dialogText;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		listView.setOnScrollListener(listener);
	}
	
	public void setItemClickListener(OnPositionChangedListener listener) {
		// Adapters without the contract silently ignore the listener.
		if (adapter instanceof MailListAdapterContract) {
			MailListAdapterContract listAdapter = (MailListAdapterContract)adapter;
			listAdapter.setItemClickListener(listener);
		}
	}

	public void setAdapterEmptyInfo(String info) {
		if (adapter instanceof MailListAdapterContract) {
			((MailListAdapterContract)adapter).setEmptyInfo(info);
		}
	}

	public UserInfoBean getUserInfoAt(int position) {
		// Returns null when the adapter lacks the contract.
		if (adapter instanceof MailListAdapterContract) {
			return ((MailListAdapterContract)adapter).getItem2(position).getUserInfo();
		}
		else {
			return null;
		}
	}
	
    private OnPositionChangedListener itemClickListener = new OnPositionChangedListener() {
		@Override
		public void onPositionChanged(int position) {
			// A click opens PersonalUserInfoActivity with REQUEST_PERSONAL_INFO, passing the
			// clicked user.
			if (adapter instanceof MailListAdapterContract) {
				UserInfoBean userInfo = ((MailListAdapterContract)adapter).getItem2(position).getUserInfo();
                activity.startActivityForResult(RequestCodes.REQUEST_PERSONAL_INFO, PersonalUserInfoActivity.class, userInfo);
			}
		}
	};

	private MySidebar.SidebarTouchListener sidebarTouchListener = new MySidebar.SidebarTouchListener() {
		@Override
		public void onSectionTouch(int action, String text) {

			// The external listener always sees the event first, before the indicator text and
			// scrolling are handled.
			if (sidebarListener != null) {
				sidebarListener.onSectionTouch(action, text);
			}

			switch (action) {
			case 1:
			case 2:
				// Action 1 or 2 with text "B" while currentSection is "A" shows "B" and scrolls to
				// B's row; a repeated "B" skips the scroll. A null text hides the indicator and
				// clears currentSection.
				if (text == null) {
					activity.setViewVisibility(dialogText, View.GONE);
				} else {
					activity.setViewVisibility(dialogText, View.VISIBLE);
					if (!text.equals(currentSection)) { // when selection is changed
						dialogText.setText(text);
						scrollToSection(text);
					}
				}
				currentSection = text;
				break;
                
			case 3:
                // Action 3 hides the indicator and resets currentSection, so the next touch on any
                // section scrolls again.
                activity.setViewVisibility(dialogText, View.GONE);
                currentSection = null;
   				break;

			default:
				break;
			}
		}
	};

	/**
	 * The last section shown, used to skip repeated scrolls while the touch stays on one section.
	 */
	private String currentSection;
	private View emptyView;
	private View bottomButton;
	private TextView emptyInfoView;
	private ImageView emptyLogo;
	private TitleListView listView;
	private TitleListAdapter adapter;
	private MySidebar sidebar;
	private TextView dialogText;
	private int sidebarHeightSmall;
	private int sidebarHeightLarge;
	private MySidebar.SidebarTouchListener sidebarListener;
	/**
	 * Maps each title to the adapter index of its title row; bindMailList rebuilds it on every
	 * call.
	 */
	private Map<String, Integer> sectionPositions = new HashMap<>();

	private void scrollToSection(String section) {
		// Titles with no recorded position are ignored, and any exception from setSelection is
		// printed and swallowed.
		if (section != null) {
			try {
				Integer position = sectionPositions.get(section);
				if (position != null) {
					listView.getListView().setSelection(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Items must already be grouped by title, as the comparator below guarantees. For titles A, A,
	 * B the rows become [A title, a1, a2, B title, b1], with A mapped to 0 and B to 3. The
	 * position is read before the title row is added, which relies on clearItems resetting the
	 * count to zero.
	 */
	public void bindMailList(List<MailListUserItem> items) {
		sectionPositions.clear();
		adapter.clearItems();
		sidebar.clearSections();

		MailListUserItem lastItem = null;
		for (MailListUserItem item : items) {
			if (lastItem == null || !lastItem.getTitle().equals(item.getTitle())) {
				MailListUserItem titleItem = new MailListUserItem();
				titleItem.setIsTitle(true);
				titleItem.setTitle(item.getTitle());
				sectionPositions.put(item.getTitle(), adapter.getCount());
				sidebar.addSection(item.getTitle());
				adapter.addItem(titleItem);
			}
			adapter.addItem(item);
			lastItem = item;
		}
		// More than 22 sections use the smaller height so the bar fits.
		sidebar.setHeight((sidebar.getSectionSize() > 22) ? sidebarHeightSmall : sidebarHeightLarge);
		sidebar.updateHeight();
		adapter.notifyDataSetChanged();

		int dataCount = 0;
		// MailListAdapter2 reports data rows only; other adapters count title rows too, which is
		// still zero when the list is empty.
		if (adapter instanceof MailListAdapter2) {
			dataCount = ((MailListAdapter2)adapter).getDataCount();
		}
		else {
			dataCount = adapter.getCount();
		}

		emptyView.setVisibility(dataCount == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Keeps one user per user id. A later entry replaces an earlier one only when it is a company.
	 * For [u1 personal, u1 company] the company entry is kept, and for [u1 company, u1 personal]
	 * the company also stays. A null list gives an empty list.
	 */
	public static List<MailListUserItem> buildUniqueItems(List<UserInfoBean> users) {
		List<MailListUserItem> res = new ArrayList<>();
		Map<String, UserInfoBean> map = new HashMap<>();

		if (users != null) {
			for (UserInfoBean user : users) {
				if (map.get(user.getUserId()) == null || user.isCompany()) {
					map.put(user.getUserId(), user);
				}
			}
		}

		for (String key : map.keySet()) {
			res.add(new MailListUserItem(map.get(key)));
		}

		// HashMap iteration order is arbitrary, so sorting here is what fixes the output order.
		Collections.sort(res, MAIL_LIST_COMPARATOR);
		return res;
	}

	/**
	 * A null or empty joinChannel keeps every user; otherwise only users whose channel equals it
	 * exactly are kept.
	 */
	public static List<MailListUserItem> filterByJoinChannel(List<UserInfoBean> users, String joinChannel) {
		List<MailListUserItem> res = new ArrayList<>();

		if (users != null) {
			for (UserInfoBean user : users) {
				if (TextUtils.equals(joinChannel, user.getJoinChannel())
						|| TextUtils.isEmpty(joinChannel)) {
					res.add(new MailListUserItem(user));
				}
			}
		}

		Collections.sort(res, MAIL_LIST_COMPARATOR);
		return res;
	}

	private static Comparator<MailListUserItem> MAIL_LIST_COMPARATOR = new Comparator<MailListUserItem>() {
		@Override
		public int compare(MailListUserItem lhs, MailListUserItem rhs) {
			if (TextUtils.equals(lhs.getTitle(), rhs.getTitle())) {
				// Within the same title, items are ordered by name. For titles B, #, A the final
				// order is #, A, B.
				return lhs.getName().compareTo(rhs.getName());
			}
			else if ("#".equals(lhs.getTitle())) {
				// the "#" section sorts before all other titles
				return -1;
			}
			else if ("#".equals(rhs.getTitle())) {
				return 1;
			}
			else {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		}
	};

	/**
	 * Extra adapter operations the presenter uses when the adapter offers them.
	 */
	public interface MailListAdapterContract {
		MailListUserItem getItem2(int position);
		void setItemClickListener(OnPositionChangedListener listener);
		void setEmptyInfo(String info);
	}
}
