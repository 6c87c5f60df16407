/*
 * Lets the user pick a conference to control, either from a fetched list or by typing its ID, then
 * logs into it and opens a control screen. Startup runs loadUserInfo, then loadConfList, which
 * fills the adapter. A list tap goes through MeetingApi.enterConference, while a typed ID goes
 * through joinConfById. That path may fall back to a guest-style login and then to a
 * nickname/password screen, whose result comes back via onActivityResult. Every path that resolves
 * a ConferenceInfo ends in onConfInfoReady. That method stores it in pendingConfInfo, which
 * loginToConf and loginCallback both read, so it must be set before the login starts.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.InputNickPwdGetConfInfoActivity;
import com.welrobex.meeting.ui.login.BaseLoginActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ConfInfoAdapter;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.ui.meetcontrol.MeetControlPasswordActivity;
import com.rensabex.ConferenceInfo;
import com.jalvavik.callback.Callback;

import java.util.List;

public class MeetControlListActivity extends BaseLoginActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ConfInfoAdapter confListAdapter;

    private View noDataView;
    private ImageView noDataLogo;
    private TextView noDataInfo;

    private UserInfoBean userInfo;
    private ConferenceInfo pendingConfInfo;

    private EditText confIdInput;
    private View submitButton;
    /**
     * Time of the last accepted tap, shared by the list and the submit button, so a tap on either
     * within 500 ms of an accepted tap on the other is also ignored.
     */
    private long lastClickTime;

    private TextWatcher confIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check is on the untrimmed text, so input of only spaces enables the button; the
            // submit handler then trims it to "" and shows the conf_id_empty toast.
            submitButton.setEnabled(confIdInput.getText().toString().length() > 0);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh reloads with loading=false because the swipe spinner already shows
            // progress; loadConfList turns that spinner off when the result arrives.
            SessionManager.getInstance().setConfsLoaded(true);
            loadConfList(false);
        }
    };

    private ConfInfoAdapter.ConfInfoListener itemClickListener = new ConfInfoAdapter.ConfInfoListener() {
        @Override public void onItemClick(int position) {
            // Ignored taps do not update lastClickTime. Example: taps at 1000, 1300 and 1600 ms
            // are accepted, ignored and accepted, since 1600 - 1000 >= 500.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return ;
            }
            lastClickTime = System.currentTimeMillis();
            ConfInfoBean confInfo = (ConfInfoBean) confListAdapter.getItem(position);
            MeetingApi.enterConference(userInfo, confInfo, MeetControlListActivity.this, new Callback<ConferenceInfo>() {
                @Override
                public void onResult(ConferenceInfo conferenceInfo) {
                    // A null result ends the flow here with no message and no login attempt.
                    if (conferenceInfo != null) {
                        onConfInfoReady(conferenceInfo);
                    }
                }
            });
        }

        @Override public void onMoreClick(int position) {

        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        return ;
                    }
                    lastClickTime = System.currentTimeMillis();
                    int confId;
                    try {
                        // Any value that is not a plain int, including an empty string or one past
                        // Integer.MAX_VALUE such as "99999999999", throws and ends in the same
                        // toast.
                        confId = Integer.parseInt(confIdInput.getText().toString().trim());
                    } catch(NumberFormatException e) {
                        showToast(R.string.conf_id_empty);
                        break;
                    }
                    joinConfById(confId);
                    break;
            }
        }
    };

    private ResultCallback<Object> loginCallback = new ResultCallback<Object>() {
        @Override
        public void onResult(boolean success, int errorCode, Object extra) {
            hideLoading();
            if (success) {
                // After a successful login, MeetingState decides the next screen: the control
                // screen directly, or the password screen first. Both receive pendingConfInfo.
                if (MeetingState.getInstance().isLeaderGranted()) {
                    startActivity(MeetControlActivity.class, pendingConfInfo);
                } else {
                    startActivity(MeetControlPasswordActivity.class, pendingConfInfo);
                }
            } else {
                String content;
                if (extra != null) {
                    // A non-null extra is taken as ready-made error text and preferred over the
                    // message looked up from errorCode.
                    content = (String)extra;
                } else {
                    content = ErrorMessages.getErrorMessage(getApplicationContext(), errorCode);
                }
                createMessageDialog(content);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshOnResume = true;
        setContentView(R.layout.activity_meet_control_list);
        applyThemeStatusBar();
        initViews();
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one joinConfAsUser uses to open the nickname/password screen;
            // the conference it returns joins the common login path.
            case 1:
                if (resultCode == RESULT_OK) {
                    ConferenceInfo confInfo = data.getParcelableExtra("Parcelable");
                    if (confInfo != null) {
                        onConfInfoReady(confInfo);
                    }
                }
                break;
        }
    }

    private void initViews() {
        setTitleResource(R.string.meet_control);
        confIdInput = (EditText) findViewOf(R.id.etConfId);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewOf(R.id.mSwiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        listView = (ListView) findViewOf(R.id.mListView);

        confListAdapter = new ConfInfoAdapter(this);
        confListAdapter.setListener(itemClickListener);
        listView.setAdapter(confListAdapter);

        noDataLogo = (ImageView) findViewOf(R.id.ivNoDataLogo);
        noDataInfo = (TextView) findViewOf(R.id.tvNoDataInfo);
        noDataLogo.setImageResource(R.drawable.conf_list_nodata);
        noDataInfo.setText(R.string.temporary_no_conf);
        noDataView = findViewById(R.id.llNoData);

        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(submitClickListener);

        confIdInput.addTextChangedListener(confIdWatcher);
    }

    private void loadUserInfo() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean userInfoBean) {
                hideLoading();
                if (userInfoBean != null) {
                    userInfo = userInfoBean;
                    // The conference list is loaded only after a user has been obtained; without
                    // one the screen closes, because the list items are later entered with
                    // userInfo.
                    loadConfList(true);
                } else {
                    finish();
                }
            }
        });
    }

    private void loadConfList(boolean loading) {
        if (loading) {
            showLoadingData();
        }
        MeetingApi.getInstance().queryMeetingList(new Callback<List<ConfInfoBean>>() {
            @Override
            public void onResult(List<ConfInfoBean> confInfoBeans) {
                hideLoading();
                swipeRefreshLayout.setRefreshing(false);
                if (confInfoBeans != null) {
                    // Clearing happens only when a new list arrived, so a failed request leaves
                    // the previous items on screen.
                    confListAdapter.clearItems(false);
                    for (ConfInfoBean item : confInfoBeans) {
                        // Items whose reserved flag is "3" or "4" are left out; any other value,
                        // including null, is shown.
                        if (!"3".equals(item.getIsReservedConf()) && !"4".equals(item.getIsReservedConf())) {
                            confListAdapter.addItem(item);
                        }
                    }
                    confListAdapter.notifyDataSetChanged();
                }
                // Evaluated even when the request failed, so the empty view reflects whatever the
                // adapter still holds.
                noDataView.setVisibility((confListAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void onConfInfoReady(ConferenceInfo confInfo) {
        // Must be set before loginToConf, which reads the fields from it, and loginCallback later
        // passes the same object on to the next screen.
        pendingConfInfo = confInfo;
        loginToConf();
    }

    private void loginToConf() {
        final CancelKeyListener cancelKeyListener = new CancelKeyListener();
        showLoadingData(R.string.is_login_ing, cancelKeyListener);
        ConferenceController controller = ConferenceController.getInstance();
        RequestTask requestId = controller.loginConf(pendingConfInfo.ConfID, pendingConfInfo.UserName, pendingConfInfo.UserPassword, pendingConfInfo.ServerIP, pendingConfInfo.Mode, (short) 12, loginCallback);
        // The request returned by loginConf is handed to the loading dialog's cancel listener so
        // that cancelling can refer to this login.
        cancelKeyListener.setRequest(requestId);
    }

    private void joinConfById(final int confId) {
        // The conference cache in MeetingState is tried first; only a miss triggers the network
        // logins below.
        final ConferenceInfo confInfo = MeetingState.getInstance().findConferenceById(confId);
        if (confInfo != null) {
            onConfInfoReady(confInfo);
        } else {
            // First attempt: the stored account name, password and server, with conference ID 0.
            // The returned conference list is then searched for the typed ID. A failed login or a
            // missing ID both fall through to queryDisplayNameThenJoin.
            startLogin(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(),
                    0, PrefsStore.getInstance().getServer(), 0, new ResultCallback<ConfListBean>() {
                        @Override
                        public void onResult(boolean success, int errorCode, ConfListBean extra) {
                            if (success && extra != null) {
                                ConferenceInfo info = MeetingState.findConferenceInArray(extra.getConferenceInfos(), confId);
                                if (info != null) {
                                    onConfInfoReady(info);
                                    return ;
                                }
                            }
                            queryDisplayNameThenJoin(confId);
                        }
                    });
        }
    }

    private void queryDisplayNameThenJoin(final int confId) {
        String webUrl = SessionManager.getInstance().getWebUrl();
        // With a web URL, the display name of the current user is fetched and used as the join
        // name; a null user passes null on. Without a web URL, the stored account name is used.
        if (!TextUtils.isEmpty(webUrl)) {
            showLoadingData();
            MeetingApi.getInstance().getCurrentUser(false, false, false, new Callback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean data) {
                    hideLoading();
                    String userName = (data != null ? data.getDisplayName() : null);
                    joinConfAsUser(userName, confId);
                }
            });
        } else {
            joinConfAsUser(PrefsStore.getInstance().getUserName(), confId);
        }
    }

    private void joinConfAsUser(final String userName, final int confId) {
        // Second attempt: the chosen name, an empty password and the typed conference ID. A
        // success whose list lacks the ID shows the no_conf_tips dialog; error 4120 opens the
        // input screen; any other failure shows the mapped error text.
        startLogin(userName, "", confId,
                PrefsStore.getInstance().getServer(), 1, new ResultCallback<ConfListBean>() {
                    @Override
                    public void onResult(boolean success, int errorCode, ConfListBean extra) {
                        if (success && extra != null) {
                            ConferenceInfo foundInfo = MeetingState.findConferenceInArray(extra.getConferenceInfos(), confId);
                            if (foundInfo != null) {
                                onConfInfoReady(foundInfo);
                            } else {
                                createMessageDialog(R.string.no_conf_tips);
                            }
                        } else if (errorCode == 4120) {
                            // The conference requires a nickname and password
                            Bundle bundle = new Bundle();
                            // The bundle passes the name, ID, server, mode 2 and a title to the
                            // input screen, and its result returns through onActivityResult with
                            // request code 1.
                            bundle.putString("userName", userName);
                            bundle.putInt("confId", confId);
                            bundle.putString("server", PrefsStore.getInstance().getServer());
                            bundle.putInt("mode", 2);
                            bundle.putString("title", getString(R.string.meet_number_membership));
                            startActivityForResult7(1, InputNickPwdGetConfInfoActivity.class, bundle);
                        } else {
                            createMessageDialog(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                        }
                    }
                });
    }
}
