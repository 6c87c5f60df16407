/*
 * Lets the user drill through a department tree one level at a time and return a single selected
 * department. The whole flat list is loaded once into allDepts. markChildren flags which entries
 * have children and findTopDept picks the root; showChildren then fills currentDepts with the
 * entries of one level and hands them to the adapter. Tapping an entry with children goes down a
 * level, the back key climbs via findParent, and save returns the selected entry of the level on
 * screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.DeptSelectAdapter;
import com.jalvavik.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelectActivity extends BaseActivity
{
    private ListView listView;
    private View noDataView;

    private DeptSelectAdapter adapter;
    /**
     * allDepts is the full flat list from the server; currentDepts is the subset for the level on
     * screen and is the list the adapter displays.
     */
    private List<DeptInfoBean> allDepts = new ArrayList<>();
    private List<DeptInfoBean> currentDepts = new ArrayList<>();
    /**
     * currentParent is null at the top level, and onBackPressed uses that to choose between
     * leaving the screen and climbing one level.
     */
    private DeptInfoBean topDept, currentParent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depatment_select);
        applyThemeStatusBar();
        initViews();
        init();
    }

    private void init()
    {
        setTitleResource(R.string.vote_add_department);
        loadDepts();
    }

    private void initViews()
    {
        setTitleResource(R.string.vote_add_department);
        noDataView = findViewById(R.id.llNoData);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new DeptSelectAdapter(this);
        listView.setAdapter(adapter);

        findViewById(R.id.tvSave).setOnClickListener(saveClickListener);
    }

    private void loadDepts()
    {
        MeetingApi.getInstance().queryPersonalDepts(new Callback<List<DeptInfoBean>>()
        {
            @Override
            public void onResult(List<DeptInfoBean> result)
            {
                if (result != null)
                {
                    allDepts.clear();
                    allDepts.addAll(result);
                    // Child flags must be set before the first level is shown so that taps know
                    // which rows can be opened.
                    markChildren();
                    topDept = findTopDept();
                    showChildren(null);
                }
                setNoDataVisible(adapter.getCount() == 0);
            }
        });
    }

    public void showChildren(DeptInfoBean parentDept)
    {
        // With no root, as when the server returned an empty list, nothing is shown and the
        // no-data view appears.
        if (topDept != null)
        {
            currentParent = parentDept;
            if (currentParent == null)
            {
                setTitleResource(R.string.vote_add_department);
            }
            else
            {
                setTitleText(currentParent.getDeptName());
            }
            // 只有一项可以被选中
            for (DeptInfoBean bean : currentDepts)
            {
                // The loop stops at the first selected entry. The selection is dropped before the
                // level changes, so save only finds a choice made on the current level.
                if (bean.isSelect())
                {
                    bean.setSelect(false);
                    break;
                }
            }
            currentDepts.clear();
            for (DeptInfoBean bean : allDepts)
            {
                // At the top level the entries shown are those sharing the root's parent id, so
                // several roots with the same parent appear together. Below that, the entries
                // shown are those whose parent id equals the opened department's id. For example,
                // with A (id 1, parent 0), B (id 2, parent 1) and C (id 3, parent 1), the top
                // level shows A and opening A shows B and C.
                boolean isMatch = (currentParent == null && topDept.getParentId().equals(bean.getParentId())) ||
                        (currentParent != null && currentParent.getDeptId().equals(bean.getParentId()));
                if (isMatch)
                {
                    currentDepts.add(bean);
                }
            }
            adapter.setItems(currentDepts);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            DeptInfoBean bean = adapter.getItem(position);
            // Only entries with children open a new level.
            if (bean.isHasChild())
            {
                showChildren(bean);
            }
        }
    };

    /**
     * 查找顶级部门, 就是父级不在部门列表里的
     */
    private DeptInfoBean findTopDept()
    {
        // When several entries have no parent in the list, the first in list order becomes the
        // root. If every entry's parent is in the list, the result is null.
        for (DeptInfoBean bean : allDepts)
        {
            if (!hasParentInList(bean))
            {
                return bean;
            }
        }
        return null;
    }

    private boolean hasParentInList(DeptInfoBean bean)
    {
        if (bean != null)
        {
            for (DeptInfoBean dept : allDepts)
            {
                if (bean.getParentId().equals(dept.getDeptId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private DeptInfoBean findParent(DeptInfoBean childDept)
    {
        if (childDept != null)
        {
            for (DeptInfoBean bean : allDepts)
            {
                if (childDept.getParentId().equals(bean.getDeptId()))
                {
                    return bean;
                }
            }
        }
        return null;
    }

    private void markChildren()
    {
        if (!allDepts.isEmpty())
        {
            for (DeptInfoBean bean : allDepts)
            {
                // Each entry scans the whole list, so flagging costs time proportional to the
                // square of the list size.
                bean.setHasChild(hasChildren(bean));
            }
        }
    }

    private boolean hasChildren(DeptInfoBean parent)
    {
        if (parent != null)
        {
            for (DeptInfoBean bean : allDepts)
            {
                if (bean.getParentId().equals(parent.getDeptId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // At the top level, back leaves the screen; otherwise it shows the level that contains the
        // current parent. findParent returns null for a root, which shows the top level again.
        if (currentParent == null)
        {
            super.onBackPressed();
        }
        else
        {
            DeptInfoBean parentDept = findParent(currentParent);
            showChildren(parentDept);
        }
    }

    protected void setNoDataVisible(boolean visual)
    {
        if (noDataView != null)
        {
            if (visual)
            {
                setViewVisibility(this.noDataView, View.VISIBLE);
            }
            else
            {
                setViewVisibility(this.noDataView, View.GONE);
            }
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tvSave:
                    DeptInfoBean currentSelect = null;
                    for (DeptInfoBean bean : currentDepts)
                    {
                        if (bean.isSelect())
                        {
                            currentSelect = bean;
                            break;
                        }
                    }
                    // Without a selection on the current level, a toast asks for one and the
                    // screen stays open.
                    if (currentSelect == null)
                    {
                        showToast(R.string.vote_add_department_tip);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("Parcelable", currentSelect);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                    break;
            }
        }
    };

}
