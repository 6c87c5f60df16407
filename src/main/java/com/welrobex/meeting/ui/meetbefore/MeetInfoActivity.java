/*
 * Shows one conference passed in the Intent and offers two actions: entering the meeting, or
 * logging in to control it. If no conference is attached, the screen closes before building its
 * views. Otherwise initViews wires the buttons and showConfInfo fills the text. The control button
 * is shown only when the stored mode is 0. A successful control login goes to either the control
 * screen or the password screen, chosen by MeetingState.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.ui.meetcontrol.MeetControlPasswordActivity;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.rensabex.ConferenceInfo;

public class MeetInfoActivity extends BaseActivity {

    private View controlButton;
    private TextView meetIdText;
    private TextView meetNameText;
    private TextView meetPeopleText;
    /**
     * Set once from the Intent in readIntent and read by every later step; a null value closes the
     * screen right away.
     */
    private ConferenceInfo conference;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnEnterMeet:
                    // Entering the meeting needs no login here; the conference is passed straight
                    // to MeetActivity.
                    startActivity(MeetActivity.class, conference);
                    break;

                case R.id.btnEnterMeetControl:
                    loginAndEnterControl();
                    break;
            }
        }
    };

    private ResultCallback<Object> connectCallback = new ResultCallback<Object>() {
        @Override
        public void onResult(boolean success, int errorCode, Object extra) {
            hideLoading();
            if (success) {
                // Whether the user already holds leader rights decides between the control screen
                // and the password prompt; both receive the same conference.
                if (MeetingState.getInstance().isLeaderGranted()) {
                    startActivity(MeetControlActivity.class, conference);
                } else {
                    startActivity(MeetControlPasswordActivity.class, conference);
                }
            } else {
                String content;
                if (extra != null) {
                    // A non-null extra is used as the error text as is; otherwise the text comes
                    // from errorCode.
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
        setContentView(R.layout.activity_meet_info2);
        enableStatusBar();
        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        conference = intent.getParcelableExtra("Parcelable");
        if (conference == null) {
            // initViews is skipped on this branch, so the view fields stay null; nothing else here
            // touches them afterwards.
            finish();
        } else {
            initViews();
            showConfInfo();
        }
    }

    private void initViews() {
        setTitleResource(R.string.conf_info);
        meetIdText = (TextView) findViewOf(R.id.tvMeetID);
        meetNameText = (TextView) findViewOf(R.id.tvMeetName);
        meetPeopleText = (TextView) findViewOf(R.id.tvMeetPeople);

        findViewById(R.id.btnEnterMeet).setOnClickListener(buttonClickListener);
        controlButton = findViewById(R.id.btnEnterMeetControl);
        controlButton.setOnClickListener(buttonClickListener);
    }

    private void showConfInfo() {
        // Only mode 0 shows the control entry; any other stored mode hides it with GONE, so it
        // takes no layout space.
        controlButton.setVisibility(PrefsStore.getInstance().getMode() == 0 ? View.VISIBLE : View.GONE);

        // The number is turned into a String first; TextView.setText(int) would read an int as a
        // string resource ID.
        meetIdText.setText(String.format("%d", conference.ConfID));
        meetNameText.setText(conference.ConfName);
        // online_count_user is filled with CurCount and MaxUser, for example 3 and 10.
        meetPeopleText.setText(getResources().getString(R.string.online_count_user, conference.CurCount, conference.MaxUser));
    }

    private void loginAndEnterControl() {
        final CancelKeyListener cancelKeyListener = new CancelKeyListener();

        showLoadingData(R.string.is_login_ing, cancelKeyListener);
        ConferenceController controller = ConferenceController.getInstance();
        RequestTask requestId = controller.loginConf(conference.ConfID, conference.UserName, conference.UserPassword, conference.ServerIP, conference.Mode, (short) 12, connectCallback);
        // The request is attached to the cancel listener only after loginConf has returned it; the
        // listener was already passed to the loading dialog.
        cancelKeyListener.setRequest(requestId);
    }
}
