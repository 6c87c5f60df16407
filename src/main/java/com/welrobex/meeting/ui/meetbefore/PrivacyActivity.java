/*
 * Privacy settings screen with three switches whose selected state mirrors "1" flags of a
 * PrivacyBean. It loads the current user to decide whether the organization row appears, then
 * loads the rights with queryOrganRights. Tapping a switch sends the opposite of its current
 * state. On success it reloads the rights from the server rather than flipping locally, so the
 * switches always reflect fetched data. Failing to load the user or the rights closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.PrivacyBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

public class PrivacyActivity extends BaseActivity
{
    private PrivacyBean privacyBean;
    private View organView;
    private View organSwitch, createSwitch, personalSwitch;

    private View.OnClickListener switchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.ivOrganSwitch:
                    toggleOrganSwitch();
                    break;
                case R.id.ivCreateSwitch:
                    toggleCreateSwitch();
                    break;
                case R.id.ivPersonalSwitch:
                    togglePersonalSwitch();
                    break;
            }
        }
    };

    /**
     * Shared by all three switches. On failure only the indicator is hidden, so the switch keeps
     * its previous state.
     */
    private Callback<Boolean> approveCallback = new Callback<Boolean>()
    {
        @Override
        public void onResult(Boolean isSuccess)
        {
            hideLoading();
            if (isSuccess)
                loadPrivacy();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        applyThemeStatusBar();

        initViews();
        loadUserInfo();
    }

    private void initViews()
    {
        setTitleResource(R.string.privacy);
        organView = findViewById(R.id.llOrgan);
        organSwitch = findViewById(R.id.ivOrganSwitch);
        createSwitch = findViewById(R.id.ivCreateSwitch);
        personalSwitch = findViewById(R.id.ivPersonalSwitch);

        organSwitch.setOnClickListener(switchClickListener);
        createSwitch.setOnClickListener(switchClickListener);
        personalSwitch.setOnClickListener(switchClickListener);

        // Hides the verification row together with its divider line.
        if (!isOrganVerifyAvailable())
        {
            findViewById(R.id.llOrganVerify).setVisibility(View.GONE);
            findViewById(R.id.lineOrganVerify).setVisibility(View.GONE);
        }
    }

    private void loadUserInfo()
    {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>()
        {
            @Override
            public void onResult(UserInfoBean userBean)
            {
                hideLoading();
                if (userBean != null)
                {
                    // The organization row needs both the edit_organ_privacy_able resource flag
                    // and super-admin status.
                    organView.setVisibility(getResources().getBoolean(R.bool.edit_organ_privacy_able) && userBean.isSuperAdmin()? View.VISIBLE: View.GONE);
                    loadPrivacy();
                }
                else
                    finish();
            }
        });
    }

    private void loadPrivacy()
    {
        showLoadingData();
        MeetingApi.getInstance().queryOrganRights(new Callback<PrivacyBean>()
        {
            @Override
            public void onResult(PrivacyBean privacyBean)
            {
                hideLoading();
                // A null result closes the screen, including a reload triggered after a successful
                // toggle.
                if (privacyBean != null)
                {
                    PrivacyActivity.this.privacyBean = privacyBean;
                    applyPrivacy();
                }
                else
                    finish();
            }
        });
    }

    private void applyPrivacy()
    {
        // Only the exact string "1" selects a switch. Any other value, including null, leaves it
        // unselected.
        organSwitch.setSelected("1".equals(privacyBean.getIsJoinApprove()));
        createSwitch.setSelected("1".equals(privacyBean.getIsCreateMeeting()));
        personalSwitch.setSelected("1".equals(privacyBean.getIsUserCheck()));
    }

    private void toggleOrganSwitch()
    {
        showLoadingData();
        // For example, a selected switch sends "0" and an unselected one sends "1". The switch
        // visibly changes only after loadPrivacy returns.
        MeetingApi.getInstance().setExamineRequired(organSwitch.isSelected()? "0": "1", approveCallback);
    }

    private void toggleCreateSwitch()
    {
        showLoadingData();
        MeetingApi.getInstance().setCanCreateMeeting(createSwitch.isSelected() ? "0" : "1", approveCallback);
    }

    private void togglePersonalSwitch()
    {
        showLoadingData();
        MeetingApi.getInstance().setFriendExamine(personalSwitch.isSelected()? "0": "1", approveCallback);
    }

}
