/*
 * Tree node for department and user data. Each node wraps either a DeptInfoBean or a UserInfoBean,
 * can collect child nodes and keeps an open flag.
 */
package com.welrobex.meeting.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门/用户信息
 */
public class DeptUserInfoItem {
    private DeptInfoBean deptInfoBean;
    private UserInfoBean userInfoBean;
    private List<DeptUserInfoItem> childs;
    private boolean open;

    public DeptUserInfoItem(DeptInfoBean deptInfoBean) {
        this.deptInfoBean = deptInfoBean;
    }

    public DeptUserInfoItem(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public DeptInfoBean getDeptInfoBean() {
        return deptInfoBean;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public List<DeptUserInfoItem> getChilds() {
        return childs;
    }

    /**
     * The child list is created on the first add, and getChilds returns null before that.
     */
    public void addChild(DeptUserInfoItem child) {
        if (childs == null)
            childs = new ArrayList<DeptUserInfoItem>();
        childs.add(child);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Uses the department name when the node was built from a DeptInfoBean, else the user's
     * display name. The user branch expects userInfoBean to be non-null.
     */
    public String getName() {
        return deptInfoBean != null ? deptInfoBean.getDeptName() : userInfoBean.getDisplayName();
    }

    /**
     * Makes the same choice as getName: the department's parent ID, or else the user's department
     * ID.
     */
    public String getParentDpId() {
        return deptInfoBean != null ? deptInfoBean.getParentId() : userInfoBean.getDpId();
    }

    @Override
    public String toString() {
        return "DeptUserInfoItem{" +
                "deptInfoBean=" + deptInfoBean +
                ", userInfoBean=" + userInfoBean +
                '}';
    }
}
