/*
 * Shows the "my" tab of MeetBeforeActivity. initView fills the name and account views with the
 * user name stored in PrefsStore and hooks up the rows that open the info, settings and about
 * screens. Each onVisible marks tab 2 in the host and asks ImManager for the display name. A
 * successful result overwrites only the name view.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.meetbefore.AboutHuaWangyunActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeActivity;
import com.welrobex.meeting.ui.meetbefore.MyInfoActivity;
import com.welrobex.meeting.ui.meetbefore.MySettingActivity;
import com.jalvavik.base.BaseFragment;

public class MyHomeFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the host context, so any other host throws ClassCastException.
     */
    private MeetBeforeActivity activity;
    private TextView nameView;
    private TextView accountView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.testBtn:
                    onTestClick();
                    break;

                case R.id.llPersonalCenter:
                    openActivity(MyInfoActivity.class);
                    break;

                case R.id.llSetting:
                    openActivity(MySettingActivity.class);
                    break;

                case R.id.llAboutHuaWangyun:
                    openActivity(AboutHuaWangyunActivity.class);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetBeforeActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_home;
    }

    @Override
    protected void initView() {
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(R.string.my);

        nameView = (TextView) findView(R.id.tvName);
        accountView = (TextView) findView(R.id.tvAccountNumber);

        PrefsStore prefs = PrefsStore.getInstance();
        String userName = prefs.getUserName();
        // Both views start with the stored user name. Only nameView is later replaced by
        // fetchName, so accountView keeps the stored value.
        nameView.setText(userName);
        accountView.setText(userName);

        findViewById(R.id.llPersonalCenter).setOnClickListener(clickListener);
        findViewById(R.id.llSetting).setOnClickListener(clickListener);
        findViewById(R.id.llAboutHuaWangyun).setOnClickListener(clickListener);
        findViewById(R.id.testBtn).setOnClickListener(clickListener);
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        activity.checkTab(2);
        fetchName();
    }

    private void fetchName() {
        // The listener is handed to the activity before the request exists, and the request handle
        // returned by fetchDisplayName is then set on it.
        CancelKeyListener listener = new CancelKeyListener();
        activity.setCancelKeyListener(listener);
        listener.setRequest(ImManager.getInstance().fetchDisplayName(new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, int errCode, String data) {
                // hideLoading runs on success and on failure alike. This method never shows
                // loading itself.
                activity.hideLoading();
                if (!success) {
                    // On failure, errCode is mapped to a message and nameView keeps its previous
                    // text.
                    showMessage(ErrorMessages.getErrorMessage(getAppContext(), errCode));
                    return;
                }

                nameView.setText(data);
            }
        }));
    }

    private void onTestClick() {

    }
}
