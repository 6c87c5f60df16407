/*
 * Builds a tree whose nodes are each made from either a UserInfo or a DepartmentInfo and may hold
 * child nodes. It is Serializable, so a whole tree can be passed as one object.
 */
package com.welrobex.meeting.entity;

import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepatmentUserItem implements Serializable {
    private UserInfo userInfo;
    private DepartmentInfo departmentInfo;
    private ArrayList<DepatmentUserItem> childs;

    public DepatmentUserItem(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DepatmentUserItem(DepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    public void setDepartmentInfo(DepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
    }

    /**
     * Returns null until addChild or setChilds has been called, so callers must check before
     * iterating.
     */
    public List<DepatmentUserItem> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<DepatmentUserItem> childs) {
        this.childs = childs;
    }

    /**
     * Creates the list on the first call, so a node with no children never allocates one.
     */
    public void addChild(DepatmentUserItem depatmentUserItem) {
        if (childs == null)
            childs = new ArrayList<DepatmentUserItem>();
        childs.add(depatmentUserItem);
    }
}
