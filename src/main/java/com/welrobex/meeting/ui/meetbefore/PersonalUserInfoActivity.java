/*
 * Shows another user's (or one's own) profile and the actions available on it. onCreate fetches
 * the signed-in user first; only then does loadUserFromIntent obtain the target, either from a
 * "Parcelable" extra or by searching a "uid" extra, and bindUserInfo chooses which buttons to show
 * from the mode and friend state. Add, delete-friend and delete-user each call MeetingApi, set
 * RESULT_OK on success and finish. Starting a call is a chain of callbacks — saveMeeting,
 * distributeAttendees, verifyParticipant, queryMeetingById, enterConference — ending in
 * P2PMeetActivity. Any failed step hides the loading indicator and stops there.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.InviteActivity;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TypeListDialog;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.immed.P2PMeetActivity;
import com.rensabex.ConferenceInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalUserInfoActivity extends BaseActivity
{
    /**
     * Values of the "Mode" extra. MODE_MEETING is the default when the extra is absent, and
     * MODE_BY_ID makes the screen look the user up from the "uid" extra.
     */
    public final static int MODE_MEETING = 0;
    public final static int MODE_SEARCH = 1;
    public final static int MODE_BY_ID = 2;

    private int mode;

    /**
     * Set in loadUserFromIntent, and read only by the MODE_MEETING branch of bindUserInfo to
     * decide whether the phone is shown.
     */
    private boolean isFriend = false;
    private View moreButton;

    // current user
    private UserInfoBean currentUser;

    private ImageView photoView;
    private TextView nameView;
    private TextView phoneView;
    private View addButton;
    private View isFriendView;
    private View conversationButtonLayout;
    /**
     * Filled either from the intent parcel or by loadUserById. Every action method dereferences
     * it, so the buttons are only meaningful after binding.
     */
    private UserInfoBean targetUser;

    /**
     * Kept in a field because the final callback in launchP2PMeeting needs it after several
     * asynchronous steps.
     */
    private boolean isVideo;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.ivThreeDot:
                    showMoreMenu();
                    break;
                case R.id.llVidioCall:
                    startMeeting(true);
                    break;
                case R.id.llAudioCall:
                    startMeeting(false);
                    break;
                case R.id.tvAdd:
                    addFriend();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_user_info);
        applyThemeStatusBar();

        initViews();
        // Must follow initViews because its callbacks end in bindUserInfo, which writes to the
        // views. The target is loaded only after currentUser is known, since the meeting-mode
        // branch reads currentUser.isSuperAdmin().
        loadSelfInfo();
    }

    private void initViews()
    {
        setTitleText("");
        moreButton = findViewById(R.id.ivThreeDot);
        photoView = findViewOf(R.id.ivPhoto);
        nameView = findViewOf(R.id.tvName);
        phoneView = findViewOf(R.id.tvPhone);
        addButton = findViewById(R.id.tvAdd);
        isFriendView = findViewById(R.id.tvIsFriend);
        conversationButtonLayout = findViewById(R.id.llConversationBtn);

        moreButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        findViewById(R.id.llAudioCall).setOnClickListener(clickListener);
        findViewById(R.id.llVidioCall).setOnClickListener(clickListener);
    }

    private void loadSelfInfo()
    {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>()
        {
            @Override
            public void onResult(UserInfoBean currentUser)
            {
                hideLoading();
                // Without the signed-in user, the screen closes and no target is loaded.
                if (currentUser != null)
                {
                    PersonalUserInfoActivity.this.currentUser = currentUser;
                    loadUserFromIntent();
                }
                else
                    finish();
            }
        });
    }

    private void loadUserFromIntent()
    {
        mode = getIntent().getIntExtra("Mode", MODE_MEETING);

        if (mode == MODE_BY_ID)
            loadUserById(getIntent().getStringExtra("uid"));
        else
        {
            // In the meeting and search modes the target arrives as a parcel, for example from
            // PersonalSearchUserActivity. A missing parcel closes the screen.
            targetUser = getIntent().getParcelableExtra("Parcelable");

            if (targetUser != null)
            {
                if (targetUser.isPersonal())
                    isFriend = true;
                else
                {
                    // Only a contact that is personal and has the same user id counts; the first
                    // match ends the scan. A null contact list leaves isFriend false.
                    List<UserInfoBean> contacts = SessionManager.getInstance().getContacts();
                    if (contacts != null)
                        for (UserInfoBean contact : contacts)
                        {
                            if (contact.isPersonal() && TextUtils.equals(contact.getUserId(), targetUser.getUserId()))
                            {
                                isFriend = true;
                                break;
                            }
                        }
                }

                bindUserInfo();
            }
            else
                finish();
        }
    }

    private void loadUserById(final String userId)
    {
        showLoadingData();
        // In by-id mode the uid extra is the search key. isFriend is not computed here, but the
        // by-id branch of bindUserInfo does not read it.
        MeetingApi.getInstance().searchFriend(userId, true, true, new Callback<UserInfoBean>()
        {
            @Override
            public void onResult(UserInfoBean userInfoBean)
            {
                hideLoading();
                if (userInfoBean != null)
                {
                    targetUser = userInfoBean;
                    bindUserInfo();
                }
                else
                    finish();
            }
        });
    }

    private void bindUserInfo()
    {
        // A null or empty logo uses the default drawable. Otherwise the image is loaded at 50 dp
        // square, with that same drawable as the placeholder.
        if (TextUtils.isEmpty(targetUser.getLogo()))
            photoView.setImageResource(R.drawable.select_user_photo);
        else
        {
            int size = DensityUtil.dpToPx(getContext2(), 50.0f);
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(photoView,
                    targetUser.getLogo(), R.drawable.select_user_photo, size, size, null);
        }

        nameView.setText(targetUser.getDisplayName());

        // There are three layouts. Viewing oneself shows only the phone. Meeting mode shows the
        // more menu when the target is personal or the viewer is a super admin, always shows the
        // call buttons, and shows the phone only to friends. Search and by-id modes show either
        // the add button or the is-friend label and put the user name in the phone view. For
        // example, friend status "2" hides add and shows the label.
        if (TextUtils.equals(SessionManager.getInstance().getUid(), targetUser.getUserId()))
        {
            setButtonVisibility(false, false, false, false, true);
            phoneView.setText(targetUser.getUserPhone());
        }
        else if (mode == MODE_MEETING)
        {
            boolean canManage = targetUser.isPersonal() || currentUser.isSuperAdmin();
            setButtonVisibility(canManage, false, false, true, isFriend);
            phoneView.setText(targetUser.getUserPhone());
        }
        else
        {
            boolean isPrivateUser = "2".equals(targetUser.getFriendStatus());
            setButtonVisibility(false, !isPrivateUser, isPrivateUser, false, true);
            phoneView.setText(targetUser.getUserName());
        }
    }

    /**
     * Argument order is more, add, is-friend label, conversation buttons, phone. Hidden views use
     * GONE, so they take no space.
     */
    private void setButtonVisibility(boolean moreVisible,
                                     boolean addVisible,
                                     boolean isFriendVisible,
                                     boolean conversationVisible,
                                     boolean phoneVisible)
    {
        moreButton.setVisibility(moreVisible? View.VISIBLE: View.GONE);

        addButton.setVisibility(addVisible? View.VISIBLE: View.GONE);
        isFriendView.setVisibility(isFriendVisible? View.VISIBLE: View.GONE);

        conversationButtonLayout.setVisibility(conversationVisible? View.VISIBLE: View.GONE);
        phoneView.setVisibility(phoneVisible? View.VISIBLE: View.GONE);
    }

    private void addFriend()
    {
        if (currentUser != null)
        {
            showLoadingData();
            MeetingApi.getInstance().addFriend(targetUser.getUserId(), new Callback<List<UserInfoBean>>()
            {
                @Override
                public void onResult(List<UserInfoBean> addedUsers)
                {
                    hideLoading();
                    // A null list leaves the screen open without a message. Any non-null list,
                    // even an empty one, sets RESULT_OK, shows a toast and finishes.
                    if (addedUsers != null)
                    {
                        setResult(RESULT_OK);
                        // The outcome is decided by the first returned user. If its id equals the
                        // target's, the add took effect immediately; otherwise, including for an
                        // empty list, it is treated as a pending request.
                        if (addedUsers.size() > 0 && TextUtils.equals(addedUsers.get(0).getUserId(), targetUser.getUserId()))
                        {
                            // Notifies the target with the "friend passed" text, which includes
                            // the current user's display name.
                            showToastRes(R.string.add_success);
                            // send add success message
                            ImManager.getInstance().inviteUser(103,
                                    0,
                                    getString(R.string.notification_title_friend),
                                    getString(R.string.notification_content_friend_pass, currentUser.getDisplayName()),
                                    targetUser.getUserId(),
                                    null);

                            // The target bean gets join channel "personal" before it is written
                            // into the friend cache.
                            targetUser.setJoinChannel("personal");
                            MeetingApi.getInstance().updateFriendCache(targetUser, true, true);
                        }
                        else
                        {
                            // Sends the invitation text instead, using a different message type
                            // from the immediate-add branch.
                            showToastRes(R.string.apply_sended);
                            // send apply message
                            ImManager.getInstance().inviteUser(100,
                                    0,
                                    getString(R.string.notification_title_friend),
                                    getString(R.string.notification_content_friend_invite, currentUser.getDisplayName()),
                                    targetUser.getUserId(),
                                    null);
                        }
                        SessionManager.getInstance().logRefreshWarning(true);
                        finish();
                    }
                }
            });
        }
    }

    private void showMoreMenu()
    {
        // No type items are added. The cancel button doubles as the delete action, and both its
        // label and its handler depend on targetUser.isPersonal().
        TypeListDialog menuDialog = new TypeListDialog(this);
        menuDialog.setCancelVisible(true);
        if (targetUser.isPersonal())
            menuDialog.setCancelText(getString(R.string.delete_friend));
        else
            menuDialog.setCancelText(getString(R.string.delete_user));
        menuDialog.setOnTypeSelectListener(new TypeListDialog.TypeSelectListener()
        {
            @Override
            public void onTypeSelected(TypeItem type)
            {
            }

            @Override
            public void onCancel()
            {
                // isPersonal is checked again at tap time, so the label and the action always
                // agree for the same bean.
                if (targetUser.isPersonal())
                    confirmDeleteFriend();
                else
                    confirmDeleteUser();
            }
        });
        menuDialog.show();
    }

    private void confirmDeleteFriend()
    {
        TipsDialog tipsDialog = new TipsDialog(this,
                getString(R.string.check_delete_tips),
                null,
                null,
                getString(R.string.delete2),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        deleteFriend();
                    }
                });
        // The confirm button is recoloured after construction and before show. Deletion runs only
        // if it is tapped.
        tipsDialog.getRightButton().setTextColor(getResources().getColor(R.color.red_1));
        tipsDialog.show();
    }

    private void deleteFriend()
    {
        showLoadingData();
        // On success the target leaves the friend cache and the caller gets RESULT_OK. On failure
        // only the indicator is hidden and the screen stays.
        MeetingApi.getInstance().deleteFriend(targetUser.getUserId(), new Callback<Boolean>()
        {
            @Override
            public void onResult(Boolean isSuccess)
            {
                hideLoading();
                if (isSuccess)
                {
                    MeetingApi.getInstance().removeFriendCache(targetUser, true);
                    SessionManager.getInstance().logRefreshWarning(true);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void confirmDeleteUser()
    {
        TipsDialog tipsDialog = new TipsDialog(this,
                getString(R.string.delete_user_tips),
                null,
                null,
                getString(R.string.delete2),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        deleteUser();
                    }
                });
        tipsDialog.getRightButton().setTextColor(getResources().getColor(R.color.red_1));
        tipsDialog.show();
    }

    private void deleteUser()
    {
        showLoadingData();
        // deleteUsers takes a list, so the single target is wrapped in a one-element list.
        List<UserInfoBean> deletedUsers = new ArrayList<>();
        deletedUsers.add(targetUser);
        MeetingApi.getInstance().deleteUsers(deletedUsers, new Callback<Boolean>()
        {
            @Override
            public void onResult(Boolean isSuccess)
            {
                hideLoading();
                if (isSuccess)
                {
                    // Same as deleteFriend except for the false flag passed to removeFriendCache.
                    MeetingApi.getInstance().removeFriendCache(targetUser, false);
                    SessionManager.getInstance().logRefreshWarning(true);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void startMeeting(boolean isVideo)
    {
        // Calls need the signed-in user, who is added as an attendee and named in the invite text.
        if (currentUser == null)
            return;
        this.isVideo = isVideo;

        // Exactly two attendees: the current user first, then the target. That makes
        // attendees.size() equal 2 in the saveMeeting call.
        final List<UserInfoBean> attendees = new ArrayList<>();

        attendees.add(currentUser);
        attendees.add(targetUser);

        // The invite text combines the current user's name with the audio or video label chosen by
        // isVideo.
        final String inviteMessage = getString(R.string.who_initiated_meeting,
                currentUser.getDisplayName(),
                getString(isVideo? R.string.p2p_video_meeting: R.string.p2p_audio_meeting));
        showLoadingData();
        MeetingApi.getInstance().saveMeeting(null,
                inviteMessage,
                "8888",
                "123456",
                true,
                "",
                null, null, null, "4", "1",
                attendees.size(),
                "0",
                new Callback<ConfInfoBean>()
        {
            @Override
            public void onResult(ConfInfoBean confInfoBean)
            {
                // On success the loading indicator stays up while the chain continues.
                if (confInfoBean != null)
                    inviteMembers(confInfoBean, attendees, currentUser);
                else
                    hideLoading();
            }
        });
    }

    private void inviteMembers(final ConfInfoBean confInfoBean,
                               final List<UserInfoBean> attendees,
                               final UserInfoBean myInfo)
    {
        // Registers both attendees to the new conference id. Failure ends the chain.
        MeetingApi.getInstance().distributeAttendees(confInfoBean.getConfId(), attendees, "1", new Callback<Boolean>()
        {
            @Override
            public void onResult(Boolean isSuccess)
            {
                if (isSuccess)
                    verifyParticipant(confInfoBean, attendees, myInfo);
                else
                    hideLoading();
            }
        });
    }

    private void verifyParticipant(ConfInfoBean confInfoBean,
                                   List<UserInfoBean> attendees,
                                   UserInfoBean myInfo)
    {
        // Looks for myInfo among the attendees by user id. Coming from startMeeting, myInfo is the
        // same bean as the first attendee, so the match occurs there.
        UserInfoBean myself = null;
        for (UserInfoBean attendee : attendees)
            if (TextUtils.equals(attendee.getUserId(), myInfo.getUserId()))
            {
                myself = attendee;
                break;
            }

        if (myself != null)
            fetchConference(confInfoBean.getConfId(), myInfo);
        else
            hideLoading();
    }

    private void fetchConference(final String confId, final UserInfoBean myInfo)
    {
        MeetingApi.getInstance().queryMeetingById(confId, new Callback<ConfInfoBean>()
        {
            @Override
            public void onResult(ConfInfoBean confInfoBean)
            {
                // The conference is fetched again by id and flagged as this user's own before it
                // is entered.
                if (confInfoBean != null)
                {
                    confInfoBean.setAndroidIsMyConf(true);
                    launchP2PMeeting(confInfoBean, myInfo);
                }
                else
                    hideLoading();
            }
        });
    }

    private void launchP2PMeeting(final ConfInfoBean confInfoBean, final UserInfoBean myInfo)
    {
        MeetingApi.enterConference(myInfo, confInfoBean, this, new Callback<ConferenceInfo>()
        {
            @Override
            public void onResult(ConferenceInfo confInfo)
            {
                // This is the final step of the chain, so loading is hidden here whatever the
                // result.
                hideLoading();
                if (confInfo != null)
                {
                    // The P2P screen is launched only when no InviteActivity is open. Otherwise
                    // the conference is entered but no screen is started here.
                    if (AppManager.findActivity(InviteActivity.class) == null)
                    {
                        // The outgoing-call flag is set before P2PMeetActivity starts.
                        ContactState.getInstance().setOutgoingCallPending(true);

                        Bundle bundle = new Bundle();
                        // The extras carry the conference info, the creator flag, the isVideo
                        // value stored by startMeeting, and the target user under "hisInfo".
                        bundle.putParcelable("Parcelable", confInfo);
                        bundle.putBoolean("isCreater", true);
                        bundle.putBoolean("isVideo", isVideo);
                        bundle.putParcelable("hisInfo", targetUser);
                        startActivity(P2PMeetActivity.class, bundle);
                    }
                }
            }
        });
    }
}
