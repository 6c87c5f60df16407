/*
 * Lets the user pick contacts and invite them into the current conference in batches. onResume
 * loads the contact list once per view, and filterUsers narrows it to people not already in the
 * meeting who match the search text. The adapter's selection set drives both the button label and
 * who gets invited. callUsers sends up to 100 selected users per request and calls itself from the
 * success callback until nothing is left selected, keeping pendingCount and sentCount for the
 * progress text. Conference events can refilter the list or close the dialog while the view
 * exists.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.control.conferenceMng.IMUserList;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.common.adapter.SelectUserAdapter;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.ArrayList;
import java.util.List;

public class OneKeyCallDialog extends BaseDialogFragment {
	/**
	 * Cap on meeting users plus pending invitees plus new selections, applied only when hosted by
	 * ImmedMeetActivity.
	 */
	private static final int MAX_CALL_USERS = 9;
	private EditText searchInput;
	private View clearButton;
	private TextView oneKeyCallButton;
	private SelectUserAdapter userListAdapter;
	private MailListPresenter contactListPresenter;
	/**
	 * Number selected when the current invitation run began; sentCount is the running total
	 * already requested, and both appear as sentCount/pendingCount in the progress text.
	 */
	private int pendingCount;
	private int sentCount;
	private List<MailListUserItem> allUsers = new ArrayList<>();
	/**
	 * True until the list is loaded for the current view, and set back to true in onDestroyView so
	 * a recreated view loads again.
	 */
	private boolean needLoad = true;
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The clear icon is visible only while there is search text, and every edit refilters
			// the list.
			if (editable.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
			filterUsers();
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.ivClose:
					searchInput.setText("");
					break;
				case R.id.tvOneKeyCall:
					callUsers(true);
					break;
			}
		}
	};
	private OnPositionChangedListener selectListener = new OnPositionChangedListener() {
		@Override
		public void onPositionChanged(int position) {
			// Toggles the tapped user; if that pushes the total past the cap, the selection is
			// reverted with a toast: with 7 users already present and 2 selected, picking a third
			// gives 3 + 7 = 10 > 9 and is undone.
			String userId = userListAdapter.getItem(position).getUserInfo().getUserId();
			boolean selected = !userListAdapter.isUserSelected(userId);
			userListAdapter.setUserSelected(userId, selected);

			if (activity instanceof ImmedMeetActivity) {
				if (selected) {
					int count = userListAdapter.getSelectedUserIdSet().size();
					if (count + countExistingUsers() > MAX_CALL_USERS) {
						userListAdapter.setUserSelected(userId, false);
						activity.showToast(R.string.already_reached_user_limit);
					}
				}
			}
			refreshCallList();
		}
	};
	/**
	 * Passed to the loading display in callUsers and handed each new request, so it refers to the
	 * batch in flight.
	 */
	private CancelKeyListener progressCallback = new CancelKeyListener();
	private MessageListener connectListener = new MessageListener() {
		@Override
		public void onMessage(boolean notify, Message message, int type, int arg1,
									 int arg2, int arg3, int arg4) {
			// Some event types close the dialog and others refilter the list, which drops users
			// who have joined meanwhile.
			switch (type) {
				case 0:
				case 2:
				case 23:
					dismiss();
					break;
				case 13:
				case 14:
					filterUsers();
					break;
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and removed in onDestroyView, so events arrive only while the view
		// exists.
		ConferenceController.getInstance().addListener(connectListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needLoad) {
			loadUsers();
			needLoad = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ContactState.getInstance().clearSelection();
		ConferenceController.getInstance().removeListener(connectListener);
		needLoad = true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_fragment_one_key_call_2019;
	}

	@Override
	protected void initView() {
		setStatusBarMainColor();
		setTitle(R.string.call_join_meet);

		searchInput = (EditText) findViewById(R.id.etSearch);
		searchInput.addTextChangedListener(searchWatcher);
		clearButton = findViewById(R.id.ivClose);
		oneKeyCallButton = (TextView) findViewById(R.id.tvOneKeyCall);

		TitleListView mListView = (TitleListView) findView(R.id.mListView);
		userListAdapter = new SelectUserAdapter(activity, mListView);
		contactListPresenter = new MailListPresenter(this, userListAdapter);
		contactListPresenter.setAdapterEmptyInfo(null);
		contactListPresenter.setEmptyInfo("");
		contactListPresenter.setEmptyLogo(R.drawable.nullimage);
		contactListPresenter.setItemClickListener(selectListener);

		clearButton.setOnClickListener(clickListener);
		oneKeyCallButton.setOnClickListener(clickListener);
	}

	private int countExistingUsers() {
		int count = 0;
		// Counts only when hosted by ImmedMeetActivity: users in the meeting plus those the
		// activity still lists as pending.
		if (activity instanceof ImmedMeetActivity) {
			count += MeetingState.getInstance().getUsers().size();
			count += ((ImmedMeetActivity) activity).getPendingUserIds().size();
		}
		return count;
	}

	private void loadUsers() {
		activity.showLoadingData();
		MeetingApi.getInstance().loadCommunications(new Callback<List<UserInfoBean>>() {
			@Override
			public void onResult(List<UserInfoBean> data) {
				activity.hideLoading();
				// A null result closes the dialog; otherwise buildUniqueItems turns it into the
				// full list that later filtering works from.
				if (data != null) {
					allUsers = MailListPresenter.buildUniqueItems(data);
					filterUsers();
				} else {
					dismiss();
				}
			}
		});
	}

	private void filterUsers() {
		List<UserInfo> users = MeetingState.getInstance().getUsers();
		List<Integer> userIds = new ArrayList<>();
		for (UserInfo user : users) {
			userIds.add(user.DbUserID);
		}

		// Keep only users not yet in the meeting that match the search text
		List<MailListUserItem> retained = new ArrayList<>();
		String query = searchInput.getText().toString().trim();

		for (MailListUserItem userItem : allUsers) {
			// User IDs must be numeric strings, since they are parsed to compare with the
			// meeting's database IDs; a non-numeric ID throws NumberFormatException.
			if (!userIds.contains(Integer.parseInt(userItem.getUserInfo().getUserId())) &&
					userItem.fuzzyQuery(query)) {
				retained.add(userItem);
			}
		}

		contactListPresenter.bindMailList(retained);
		refreshCallList();
	}

	private void refreshCallList() {
		userListAdapter.notifyDataSetChanged();

		// The label shows the selection count in parentheses only when at least one user is
		// selected.
		int userCount = userListAdapter.getSelectedUserIdSet().size();
		if (userCount > 0) {
			oneKeyCallButton.setText(activity.getResources().getString(R.string.call_together) + "(" + userCount + ")");
		} else {
			oneKeyCallButton.setText(activity.getResources().getString(R.string.call_together));
		}
	}

	private void callUsers(boolean isFirst) {
		ConferenceInfo confInfo = MeetingState.getInstance().getCurrentConference();
		// Hiding the loading here also ends a run whose conference went away between batches.
		if (confInfo == null) {
			activity.hideLoading();
			return;
		}

		final List<String> userIds = userListAdapter.getSelectedUserIds();
		if (activity instanceof ImmedMeetActivity) {
			// Room left under the cap, floored at 0: with 6 users already present, 3 may be
			// selected, and selecting 4 shows a toast and sends nothing.
			int maxCallUsers = MAX_CALL_USERS - countExistingUsers();
			if (maxCallUsers < 0) {
				maxCallUsers = 0;
			}
			if (userIds.size() > maxCallUsers) {
				activity.showToast(getString(R.string.only_supply_call_num_user, maxCallUsers));
				return;
			}
		}

		if (userIds.size() == 0) {
			// An empty selection on the first call means nothing was picked; on a later call it
			// means every batch succeeded, so the run ends with a success toast.
			if (isFirst) {
				activity.showToast(R.string.no_selected_user);
			} else {
				activity.hideLoading();
				activity.showToast(R.string.invitation_send_success);
			}
			return;
		}

		if (isFirst) {
			pendingCount = userIds.size();
			sentCount = 0;
		}

		// Invite at most 100 users per request; the next batch is sent after a successful one
		final int dialNum = Math.min(userIds.size(), 100);
		// Trace for 250 selected: batches of 100, 100 and 50 move the progress to 100/250, 200/250
		// and 250/250, then the fourth call finds no selection and reports success.
		sentCount += dialNum;
		final IMUserList[] users = new IMUserList[dialNum];

		for (int i = 0; i < users.length; i++) {
			users[i] = new IMUserList();
			// Takes the first dialNum selected IDs; because successful batches are deselected, the
			// next call reaches the users after them.
			users[i].dwDstUserID = Integer.parseInt(userIds.get(i));
		}

		activity.showLoadingData(activity.getResources().getString(R.string.dooperating) + "\n" + sentCount + "/" + pendingCount, progressCallback);

		int sendMode = MeetingState.getInstance().isMuted() ? 0 : 1;
		RequestTask task = ImManager.getInstance().sendUserListWithFlag(confInfo.ConfID, users, sendMode, new ResultCallback() {

			@Override
			public void onResult(boolean isSuccess, int errorCode, Object data) {
				if (isSuccess) {
					// Deselecting the sent users shrinks the selection so the recursive call moves
					// on; on failure the remaining users stay selected and the run stops.
					for (IMUserList user : users) {
						userListAdapter.setUserSelected("" + user.dwDstUserID, false);
					}
					refreshCallList();
					callUsers(false);
				} else {
					activity.hideLoading();
					activity.showToast(ErrorMessages.getErrorMessage(activity, errorCode));
				}
			}
		});
		progressCallback.setRequest(task);
	}
}
