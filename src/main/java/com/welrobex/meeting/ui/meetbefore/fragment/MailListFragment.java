package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.DepatmentUserItem;
import com.welrobex.meeting.ui.meetbefore.DepatmentActivity;
import com.welrobex.meeting.ui.meetbefore.MailListSearchActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.MailListAdapter;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;

import java.util.List;

/**
 * Contacts tab of the home screen without a web root: the top of the IM organisation, that is
 * the departments and users outside any department (id 0). A department opens one level down.
 */
public class MailListFragment extends BaseFragment {
    private MeetBeforeActivity activity;
    private MailListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetBeforeActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mail_list;
    }

    @Override
    protected void initView() {
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(R.string.mail_list);
        findViewById(R.id.llSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MailListSearchActivity.class);
            }
        });
        adapter = new MailListAdapter(getContext());
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartmentInfo department = adapter.getItem(position).getDepartmentInfo();
                if (department != null) {
                    startActivity(DepatmentActivity.class, department);
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        activity.checkTab(1);
    }

    @Override
    protected void loadData() {
        ImManager.getInstance().getUserList(new ResultCallback<List<UserInfo>>() {
            @Override
            public void onResult(boolean success, int code, final List<UserInfo> users) {
                if (!success) {
                    showToast(ErrorMessages.getErrorMessage(getAppContext(), code));
                    return;
                }
                ImManager.getInstance().getDepartmentList(new ResultCallback<List<DepartmentInfo>>() {
                    @Override
                    public void onResult(boolean success, int code, List<DepartmentInfo> departments) {
                        if (!success) {
                            showToast(ErrorMessages.getErrorMessage(getAppContext(), code));
                            return;
                        }
                        adapter.clearItems(false);
                        for (DepartmentInfo department : departments) {
                            if (department.parentID == 0) {
                                adapter.addItem(new DepatmentUserItem(department));
                            }
                        }
                        for (UserInfo user : users) {
                            if (user.departmentID == 0) {
                                adapter.addItem(new DepatmentUserItem(user));
                            }
                        }
                    }
                });
            }
        });
    }
}
