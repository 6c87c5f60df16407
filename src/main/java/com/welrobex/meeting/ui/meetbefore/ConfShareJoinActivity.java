/*
 * Opens a shared conference link: it takes organisation, inviter and conference codes from the
 * launching intent, loads data through a chain of asynchronous callbacks, and then lets the
 * signed-in user join. Loading runs in a fixed sequence: current user, then inviter (skipped when
 * the inviter code is not positive), then organisation (skipped the same way), then the
 * conference, which is first searched in the user's meeting list and then fetched by code. A
 * failed step before the conference step finishes the activity. Joining either enters directly or
 * goes through a nickname and password screen whose result returns via onActivityResult, and both
 * paths end in openMeetingActivity.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.InputNickPwdGetConfInfoActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.rensabex.ConferenceInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfShareJoinActivity extends BaseActivity
{
    private ImageView photoView;
    private TextView userNameView;
    private TextView organNameView;
    private TextView confIdView;
    private TextView confNameView;
    private TextView timeView;
    private TextView joinTipsView;
    private View userCompLayout;
    private View timeLayout;

    /**
     * Raw codes from the intent extras "oid", "uid" and "cid"; parseIntent finishes the activity
     * unless all three are present.
     */
    private String organId, userId, conferenceCode;
    /**
     * Pixel size for both sides of the inviter photo, 50 dp converted in initViews.
     */
    private int photoSize;
    private CompInfoBean compInfo;
    /**
     * loginUser is set by the first load step and later passed to enterConference and to the
     * password screen; inviterUser only feeds the header.
     */
    private UserInfoBean inviterUser, loginUser;
    /**
     * Set by loadConfList or loadConfById, then read by showConfInfo, joinConf and
     * openMeetingActivity.
     */
    private ConfInfoBean confInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_share_join);
        applyThemeStatusBar();

        initViews();
        parseIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the value joinConf passes to startActivityForResult7 for the password
        // screen. The meeting opens only on an OK result that carries a ConferenceInfo under
        // "Parcelable".
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    ConferenceInfo conferenceInfo = data.getParcelableExtra("Parcelable");
                    if (conferenceInfo != null)
                    {
                        openMeetingActivity(conferenceInfo);
                    }
                }
            }
        }
    }

    private void initViews()
    {
        setTitleResource(R.string.huawang_video_meeting);
        photoSize = DensityUtil.dpToPx(getApplicationContext(), 50.0F);
        userCompLayout = findViewById(R.id.llUserComp);
        joinTipsView = findViewOf(R.id.tvJoinConfTips);
        photoView = findViewOf(R.id.ivPhoto);
        userNameView = findViewOf(R.id.tvUserName);
        organNameView = findViewOf(R.id.tvOrganName);
        confIdView = findViewOf(R.id.tvConfId);
        confNameView = findViewOf(R.id.tvConfName);
        timeView = findViewOf(R.id.tvTime);
        timeLayout = findViewById(R.id.llTime);

        findViewById(R.id.btnSubmit).setOnClickListener(clickListener);
    }

    private void parseIntent()
    {
        organId = getIntent().getStringExtra("oid");
        userId = getIntent().getStringExtra("uid");
        conferenceCode = getIntent().getStringExtra("cid");
        // A missing extra closes the screen before any network call is made.
        if (organId == null || userId == null || conferenceCode == null)
        {
            finish();
        }
        else
        {
            loadLoginUser();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btnSubmit:
                    joinConf();
                    break;
            }
        }
    };

    private void loadLoginUser()
    {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>()
        {
            @Override
            public void onResult(UserInfoBean result)
            {
                if (result != null)
                {
                    loginUser = result;
                    loadInviter();
                }
                else
                {
                    hideLoading();
                    finish();
                }
            }
        });
    }

    private void loadInviter()
    {
        // A zero or negative inviter code hides the inviter block, swaps the tip text and also
        // skips the organisation lookup, going straight to the conference. For example, a "uid" of
        // "0" leads directly to loadConfList.
        if (ConvertUtils.parseInteger(userId) <= 0)
        {
            userCompLayout.setVisibility(View.GONE);
            joinTipsView.setText(R.string.click_join_conf);
            loadConfList();
        }
        else
        {
            userCompLayout.setVisibility(View.VISIBLE);
            joinTipsView.setText(R.string.invite_you_join_conf);
            MeetingApi.getInstance().queryUserById(userId, new Callback<UserInfoBean>()
            {
                @Override
                public void onResult(UserInfoBean result)
                {
                    if (result != null)
                    {
                        inviterUser = result;
                        showInviterInfo();
                        // The organisation lookup starts only after the inviter has loaded, so the
                        // header is filled in order.
                        loadCompanyInfo();
                    }
                    else
                    {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    private void showInviterInfo()
    {
        // An empty or null logo falls back to the default drawable. Otherwise the image is loaded,
        // resized to photoSize by photoSize, with the same drawable as placeholder.
        if (TextUtils.isEmpty(inviterUser.getLogo()))
        {
            photoView.setImageResource(R.drawable.select_user_photo);
        }
        else
        {
            ImageLoader.getInstance(getApplicationContext())
                    .displayResizedWithPlaceholder(photoView, inviterUser.getLogo(),
                            R.drawable.select_user_photo, photoSize, photoSize, null);
        }
        userNameView.setText(inviterUser.getDisplayName());
    }

    private void loadCompanyInfo()
    {
        // Same rule as for the inviter code: a non-positive organisation code hides the
        // organisation name and moves on to the conference.
        if (ConvertUtils.parseInteger(organId) <= 0)
        {
            organNameView.setVisibility(View.GONE);
            loadConfList();
        }
        else
        {
            MeetingApi.getInstance().queryOtherCompany(organId, new Callback<CompInfoBean>()
            {
                @Override
                public void onResult(CompInfoBean result)
                {
                    if (result != null)
                    {
                        compInfo = result;
                        organNameView.setVisibility(View.VISIBLE);
                        organNameView.setText(compInfo.getCompTrueName());
                        loadConfList();
                    }
                    else
                    {
                        hideLoading();
                        finish();
                    }
                }
            });
        }
    }

    private void loadConfList()
    {
        MeetingApi.getInstance().queryMeetingList(new Callback<List<ConfInfoBean>>()
        {
            @Override
            public void onResult(List<ConfInfoBean> result)
            {
                // A null list leaves confInfo unchanged, which at this point is still null, so the
                // code falls through to a direct lookup by code.
                if (result != null)
                {
                    confInfo = SessionManager.findConfById(result, conferenceCode);
                }
                // On a hit the loading indicator is hidden here; on a miss, loadConfById hides it
                // once its own request returns.
                if (confInfo != null)
                {
                    hideLoading();
                    showConfInfo();
                }
                else
                {
                    loadConfById();
                }
            }
        });
    }

    private void loadConfById()
    {
        MeetingApi.getInstance().queryMeetingById(conferenceCode, new Callback<ConfInfoBean>()
        {
            @Override
            public void onResult(ConfInfoBean result)
            {
                // Hidden before branching because this is the last request in the chain, whether
                // or not it succeeds.
                hideLoading();
                if (result != null)
                {
                    confInfo = result;
                    showConfInfo();
                }
                else
                {
                    finish();
                }
            }
        });
    }

    private void showConfInfo()
    {
        LogUtils.info("confInfoBean:" + confInfo);
        confIdView.setText(confInfo.getConfId());
        confNameView.setText(confInfo.getConfName());
        // The reserved-conference flag picks the time line: "1" and "3" show the start time, "2"
        // shows the cycle description built from the plan followed by the begin time, and any
        // other value hides the time row.
        switch (confInfo.getIsReservedConf())
        {
            case "1":
            case "3":
                timeLayout.setVisibility(View.VISIBLE);
                timeView.setText(confInfo.getStartTime());
                break;
            case "2":
                timeLayout.setVisibility(View.VISIBLE);
                ArrayList items = SessionManager.getInstance().
                        parseCycleItems(confInfo.getPlan());
                String weeks = SessionManager.getInstance().describeCycles(items);
                timeView.setText(weeks + " " + confInfo.getBeginTime());
                break;
            default:
                timeLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void joinConf()
    {
        // Conferences the user owns, or whose public flag is "1", are entered directly.
        // enterConference reports back with a ConferenceInfo, and a null result leaves the user on
        // this screen.
        if (confInfo.isAndroidIsMyConf() || "1".equals(confInfo.getIsPublic()))
        {
            MeetingApi.enterConference(loginUser, confInfo, this, new Callback<ConferenceInfo>()
            {
                @Override
                public void onResult(ConferenceInfo info)
                {
                    if (info != null)
                    {
                        openMeetingActivity(info);
                    }
                }
            });
        }
        else if ("0".equals(confInfo.getIsPublic()))
        {
            try
            {
                // A conference id that is not an integer makes parseInt throw; the catch swallows
                // it, so the tap has no visible effect.
                int confId = Integer.parseInt(confInfo.getConfId());
                Bundle args = new Bundle();
                args.putString("userName", loginUser.getDisplayName());
                // The password starts empty and mode 2 is passed. The opened screen returns its
                // ConferenceInfo through onActivityResult with request code 1.
                args.putString("userPwd", "");
                args.putInt("confId", confId);
                args.putString("server", confInfo.getServerIp());
                args.putInt("mode", 2);
                args.putString("title", getString(R.string.meet_number_membership));
                startActivityForResult7(1, InputNickPwdGetConfInfoActivity.class, args);
            }
            catch (Exception e)
            {
            }
        }
        else if ("2".equals(confInfo.getIsPublic()))
        {
            // Public flag "2" only shows a toast. A flag other than "0", "1" or "2" on a
            // conference the user does not own does nothing.
            showToast(R.string.no_meeting_auth);
        }
    }

    private void openMeetingActivity(ConferenceInfo info)
    {
        Bundle bundle = new Bundle();
        // The join result and the loaded conference bean both travel to the meeting screen, under
        // "Parcelable" and "confInfoBean".
        bundle.putParcelable("Parcelable", info);
        bundle.putParcelable("confInfoBean", confInfo);
        startActivity(Meet2019Activity.class, bundle);
    }

}
