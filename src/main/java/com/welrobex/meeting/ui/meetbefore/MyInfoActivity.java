/*
 * Shows the user's name and account. Both text views first show the user name saved in PrefsStore.
 * loadUserInfo then asks the IM manager for the display name and replaces only the name view.
 * Tapping the name row opens ChangeNameActivity with the current name, and a RESULT_OK from it
 * fetches the name again.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.base.BaseActivity;

public class MyInfoActivity extends BaseActivity {

    private TextView nameView;
    private TextView countView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llChangeName:
                    // Request code 1 matches the case handled in onActivityResult.
                    startActivityForResult(1, ChangeNameActivity.class, nameView.getText().toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info2);
        enableStatusBar();
        initView();

        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    loadUserInfo();
                }
                break;
        }
    }

    private void initView() {
        setTitleResource(R.string.my_info);

        nameView = (TextView) findViewOf(R.id.tvName);
        countView = (TextView) findViewOf(R.id.tvCount);
        findViewById(R.id.llChangeName).setOnClickListener(clickListener);

        String userName = PrefsStore.getInstance().getUserName();
        nameView.setText(userName);
        // The count view keeps this stored name; later loads update only nameView.
        countView.setText(userName);
    }

    private void loadUserInfo() {
        // The request returned by fetchDisplayName is stored in this listener, which is also
        // passed to the loading indicator. On failure the error code becomes a toast and the name
        // view keeps its old text.
        CancelKeyListener listener = new CancelKeyListener();
        showLoadingData(listener);
        listener.setRequest(ImManager.getInstance().fetchDisplayName(new ResultCallback<String>() {
            @Override
            public void onResult(boolean isOk, int errorCode, String result) {
                hideLoading();
                if (isOk) {
                    nameView.setText(result);
                } else {
                    showToast(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                }
            }
        }));
    }

}
