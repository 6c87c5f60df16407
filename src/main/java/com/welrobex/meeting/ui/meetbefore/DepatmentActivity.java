/*
 * Shows the direct sub-departments and members of one department passed in the "Serializable"
 * extra. Users are fetched first and departments second, each through a request wrapped in a
 * listener registered with setCancelKeyListener. When both succeed, showItems filters them by the
 * department's id. Tapping a sub-department opens another instance of this screen for it, so going
 * deeper stacks activities.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.DepatmentUserItem;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.MailListAdapter;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;
import com.jalvavik.display.LogUtils;

import java.util.List;

/**
 * 显示部门下的子部门和成员
 */
public class DepatmentActivity extends BaseActivity
{
	private ListView listView;
	private MailListAdapter adapter;
	private DepartmentInfo department;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depatment2);
		enableStatusBar();
		initViews();
		initData();
	}

	private void initData()
	{
		// Without a department there is nothing to filter by, so the screen closes.
		department = (DepartmentInfo) getIntent().getSerializableExtra("Serializable");
		if (department == null)
		{
			LogUtils.info("depatmentUserItem == null");
			finish();
		}
		else
		{
			setTitleText(department.name);
			loadUsers();
		}
	}

	private void initViews()
	{
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new MailListAdapter(this);
		listView.setAdapter(adapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			DepatmentUserItem item = adapter.getItem(position);
			// Only rows holding a department open a deeper screen; other rows do nothing.
			if (item.getDepartmentInfo() != null)
			{
				startActivity(DepatmentActivity.class, item.getDepartmentInfo());
			}
		}
	};

	private void loadUsers()
	{
		// Each request is wrapped in its own listener and registered with setCancelKeyListener.
		CancelKeyListener listener = new CancelKeyListener();
		setCancelKeyListener(listener);
		listener.setRequest(ImManager.getInstance().getUserList(
				new ResultCallback<List<UserInfo>>()
				{
					@Override
					public void onResult(boolean success, int code, List<UserInfo> userList)
					{
						hideLoading();
						if (success)
						{
							// The department request starts only after the user list arrives and
							// carries that list along, so both lists reach showItems together. A
							// failure at either step shows the mapped error text and leaves the
							// list empty.
							loadSubDepartments(userList);
						}
						else
						{
							showToast(ErrorMessages.getErrorMessage(getApplicationContext(), code));
						}
					}
				}));
	}

	/**
	 * 加载部门
	 */
	private void loadSubDepartments(final List<UserInfo> users)
	{
		CancelKeyListener listener = new CancelKeyListener();
		setCancelKeyListener(listener);
		listener.setRequest(ImManager.getInstance().getDepartmentList(
				new ResultCallback<List<DepartmentInfo>>()
				{
					@Override
					public void onResult(boolean success, int code,
										 List<DepartmentInfo> departmentInfos)
					{
						hideLoading();
						if (success)
						{
							showItems(departmentInfos, users);
						}
						else
						{
							showToast(ErrorMessages.getErrorMessage(getApplicationContext(), code));
						}
					}
				}));
	}

	private void showItems(List<DepartmentInfo> departments, List<UserInfo> users)
	{
		adapter.clearItems();
		for (DepartmentInfo dept : departments)
		{
			// Sub-departments are added before members, so they appear first. Both filters compare
			// against the id of the department this screen shows.
			if (dept.parentID == department.id)
			{
				adapter.addItem(new DepatmentUserItem(dept));
			}
		}
		for (UserInfo user : users)
		{
			if (user.departmentID == department.id)
			{
				adapter.addItem(new DepatmentUserItem(user));
			}
		}
		// Re-attaches the adapter if the list view holds a different one; otherwise it just
		// refreshes the rows.
		if (listView.getAdapter() != adapter)
		{
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}


}
