/*
 * Shows the user's notices as a paged list with swipe-to-delete rows, grouped under date header
 * rows. onCreate builds the views and loads the first page, and later pages arrive through
 * loadNextPage. A pull-to-refresh or a successful delete-all clears the adapter and loads again
 * from the start. Every load increments requestSerial, so only the newest response is applied.
 * Tapping a row opens a screen chosen by the message's type code and then reports the message as
 * read; a swiped row shows one button that deletes the message on the server and then from the
 * adapter.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.MessageBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseListUpPushLoadActivity;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetbefore.adapter.MessageAdapter;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.helper.DateUtils;

import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseListUpPushLoadActivity {

    /**
     * Formatted as yyyy-MM-dd once in initView; a header row whose date equals it shows the
     * "today" string instead of the date.
     */
    private String todayDate;

    private SwipeRefreshLayout refreshLayout;

    private SwipeMenuListView messageListView;
    private MessageAdapter adapter;
    /**
     * Every loadMessages call increments this; a callback whose captured serial no longer matches
     * returns at once without touching the list.
     */
    private int requestSerial;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Paging and load state are reset and the adapter is cleared before the reload, so the
            // new first page is not appended after the old rows.
            resetPaging();
            setLoadState(0);

            adapter.clearItems(true);
            loadMessages();
        }
    };

    private OnPositionChangedListener itemClickListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            MessageBean msgInfo = (MessageBean) adapter.getItem(position);
            // A message with a null type does nothing, not even markAsRead. For any non-null type,
            // including codes with no case below, the message is still marked as read after the
            // switch.
            if (msgInfo.getType() != null) {
                switch (msgInfo.getType()) {
                    case "1":
                    case "2":
                        enterConference(msgInfo);
                        break;
                    case "4":
                        startActivity(EnterprisePerfectInfoActivity.class);
                        break;
                    case "6":
                    case "10":
                        startActivity(PersonalNewApplyUsersActivity.class);
                        break;
                    case "7":
                    case "9":
                    case "11":
                    case "13":
                        // The static pendingTabIndex is assigned before the activity is started,
                        // so the value is already set when it starts; type "14" sets 2 instead of
                        // 1.
                        MeetBeforeWebActivity.pendingTabIndex = 1;
                        startActivity(MeetBeforeWebActivity.class);
                        break;
                    case "14":
                        MeetBeforeWebActivity.pendingTabIndex = 2;
                        startActivity(MeetBeforeWebActivity.class);
                        break;
                }
                markAsRead(msgInfo);
            }
        }
    };

    private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvOneKeyDelete:
                    deleteAllMessages();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        applyThemeStatusBar();
        initView();

        loadMessages();
    }

    private void initView() {
        // Taken once, so the "today" label follows the day this screen was created.
        todayDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");

        setTitleResource(R.string.message_notice);

        messageListView = (SwipeMenuListView) findViewOf(R.id.mListView);
        adapter = new MessageAdapter(this);
        adapter.setSelectionListener(itemClickListener);
        setupListView(messageListView);
        messageListView.setAdapter(adapter);

        initSwipeMenu();

        refreshLayout = (SwipeRefreshLayout) findViewOf(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        resetPaging();

        findViewById(R.id.tvOneKeyDelete).setOnClickListener(deleteAllClickListener);
    }

    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(getContext());
                item.setBackground(getResources().getDrawable(R.drawable.circle_close_red));
                // Converts 55dp to pixels for the current screen density.
                item.setWidth(DensityUtil.dpToPx(getApplicationContext(), 55.0F));
                item.setTitle("");
                menu.addMenuItem(item);
            }
        };

        messageListView.setMenuCreator(creator);
        messageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                MessageBean info = (MessageBean) adapter.getItem(position);
                deleteMessage(info);
                // Returning false lets the swipe menu close after the tap; the row is removed only
                // later, if the server delete succeeds.
                return false;
            }
        });

        messageListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // Pull-to-refresh is turned off while a row is swiped so the two gestures do not
                // compete; onSwipeEnd turns it back on only when the reported position is
                // negative.
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                refreshLayout.setEnabled(position < 0);
            }
        });
    }

    private void loadMessages() {
        // A call made while loading is dropped, not queued.
        if (loading) return;

        setLoadState(1);
        // Example: a load takes serial 3 and a later call takes serial 4; when the serial-3
        // response arrives, 3 != 4, so it is ignored.
        final int serial = ++requestSerial;
        MeetingApi.getInstance().queryMessages(adapter.getMessageCount(), pageSize, new Callback<List<MessageBean>>() {
            @Override
            public void onResult(List<MessageBean> response) {
                if (serial != requestSerial) return;
                refreshLayout.setRefreshing(false);
                setLoadState(0);

                if (response != null) {
                    for (MessageBean message : response) {
                        // Messages the adapter already holds are skipped, so overlapping pages do
                        // not show duplicates.
                        if (adapter.containsMessage(message)) continue;

                        boolean isFirst = adapter.getCount() == 0;
                        String messageDate = message.getMessageDate();
                        // A header row goes before a message when the list is empty or the
                        // message's date differs from the last row's date. Example: the last row
                        // has date D1 and the page brings D1, D2, D2; the first is added directly,
                        // then a D2 header, then both D2 messages.
                        boolean isNewDate = isFirst ? true : !TextUtils.equals(messageDate, ((MessageBean) adapter.getItem(adapter.getCount() - 1)).getMessageDate());
                        if (isNewDate) {
                            MessageBean dateInfo = new MessageBean();
                            dateInfo.setAndroidIsDate(true);
                            String dateStr = TextUtils.equals(todayDate, messageDate) ? getString(R.string.today) : messageDate;
                            // The header copies the message's create time. setAndroidIsDate(true)
                            // marks it as a header, and setAndroidDateStr holds its label.
                            dateInfo.setCreateTime(message.getCreateTime());
                            dateInfo.setAndroidDateStr(dateStr);
                            adapter.addMessage(dateInfo);
                        }
                        adapter.addMessage(message);
                    }
                    adapter.notifyDataSetChanged();

                    // A page shorter than pageSize sets load state 2; a null response leaves the
                    // state at the 0 set above.
                    if (response.size() < pageSize) {
                        setLoadState(2);
                    }
                }
                // Also runs for a null response, so a failed first load shows the empty view.
                setNoDataVisible(adapter.getCount() == 0);
            }
        });
    }

    @Override
    protected void loadNextPage() {
        loadMessages();
    }

    /**
     * Looks for the conference in the meeting list first. If it is found, the message's notEnter
     * value is passed on unchanged; otherwise enterConferenceById fetches the conference by id.
     */
    private void enterConference(final MessageBean msgInfo) {
        showLoadingData();
        MeetingApi.getInstance().queryMeetingList(new Callback<List<ConfInfoBean>>() {
            @Override
            public void onResult(List<ConfInfoBean> response) {
                hideLoading();
                ConfInfoBean confInfo = null;
                if (response != null) {
                    confInfo = SessionManager.findConfById(response, msgInfo.getConfID());
                }

                if (confInfo != null) {
                    openConfInfo(confInfo, msgInfo);
                } else {
                    enterConferenceById(msgInfo);
                }
            }
        });
    }

    private void enterConferenceById(final MessageBean msgInfo) {
        showLoadingData();
        MeetingApi.getInstance().queryMeetingById(msgInfo.getConfID(), new Callback<ConfInfoBean>() {
            @Override
            public void onResult(ConfInfoBean response) {
                hideLoading();
                if (response != null) {
                    // notEnter is set to "1" on the message only on this path, where the
                    // conference was not in the list. A null response opens nothing.
                    msgInfo.setNotEnter("1");
                    openConfInfo(response, msgInfo);
                }
            }
        });
    }

    private void openConfInfo(ConfInfoBean response, MessageBean msgInfo) {
        Bundle bundle = new Bundle();
        // ConfInfoActivity receives the conference under the key "Parcelable" and the flag under
        // "notEnter".
        bundle.putParcelable("Parcelable", response);
        bundle.putString("notEnter", msgInfo.getNotEnter());
        startActivity(ConfInfoActivity.class, bundle);
    }

    private void markAsRead(final MessageBean msgInfo) {
        // Only a message with status "0" is sent. On success the status becomes "1" locally and
        // the list redraws, so a second tap sends nothing.
        if ("0".equals(msgInfo.getMsgStatus())) {
            MeetingApi.getInstance().updateMessageStatus(msgInfo.getSnId(), SessionManager.getInstance().getUid(), new Callback<Boolean>() {
                @Override
                public void onResult(Boolean response) {
                    if (response) {
                        msgInfo.setMsgStatus("1");
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void deleteMessage(final MessageBean msgInfo) {
        showLoadingData();
        // On success only this message is removed; on failure the row stays and only the loading
        // indicator is hidden.
        MeetingApi.getInstance().deleteNotices(msgInfo.getSnId(), "1", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean response) {
                hideLoading();
                if (response) {
                    adapter.removeMessage(msgInfo);
                }
            }
        });
    }

    private void deleteAllMessages() {
        showLoadingData();
        // Code "2" is sent with no id. On success the list is cleared and reloaded from the first
        // page, as on pull-to-refresh.
        MeetingApi.getInstance().deleteNotices(null, "2", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean response) {
                hideLoading();
                if (response) {
                    resetPaging();
                    adapter.clearItems(true);
                    loadMessages();
                }
            }
        });
    }
}
