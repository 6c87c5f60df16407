/*
 * Holds one department's fields as strings, plus two booleans for whether it has child departments
 * and whether it is selected. It implements Parcelable so it can pass through a Parcel.
 * writeToParcel and the protected Parcel constructor handle all ten fields in the same fixed
 * order, and CREATOR connects that constructor to the Parcelable machinery.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeptInfoBean implements Parcelable {
    private String deptId;         //部门ID
    private String deptName;       //部门名称
    private String telePhone;      //部门电话
    private String adminId;        //部门管理员ID
    private String typeId;         //部门所属企业id
    private String parentId;     //父部门ID
    private String description;    //部门描述
    private String personCount;    //部门人数

    /**
     * Both flags are parceled along with the other fields, so a selection survives being passed
     * through a Parcel.
     */
    private boolean hasChild;//是否有子部门
    private boolean select;//是否选中

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTelePhone() {
        return telePhone;
    }

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPersonCount() {
        return personCount;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }

    /**
     * Leaves every string null and both flags false until the setters fill them.
     */
    public DeptInfoBean() {
    }

    /**
     * Labels differ from field names: deptId prints as dpId, deptName as dpName, typeId as compId
     * and parentId as parentDpId. hasChild and select are not printed.
     */
    @Override
    public String toString() {
        return "DeptInfoBean{" +
               "dpId='" + deptId + '\'' +
               ", dpName='" + deptName + '\'' +
               ", telePhone='" + telePhone + '\'' +
               ", adminId='" + adminId + '\'' +
               ", compId='" + typeId + '\'' +
               ", parentDpId='" + parentId + '\'' +
               ", description='" + description + '\'' +
               ", personCount='" + personCount + '\'' +
               '}';
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * the requested length filled with nulls.
     */
    public static final Creator<DeptInfoBean> CREATOR = new Creator<DeptInfoBean>() {
        @Override
        public DeptInfoBean createFromParcel(Parcel source) {
            return new DeptInfoBean(source);
        }

        @Override
        public DeptInfoBean[] newArray(int size) {
            return new DeptInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written by position, without names, so the Parcel constructor must read them
        // in this same order.
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.telePhone);
        dest.writeString(this.adminId);
        dest.writeString(this.typeId);
        dest.writeString(this.parentId);
        dest.writeString(this.description);
        dest.writeString(this.personCount);
        // Each boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.hasChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step by step, and any non-zero byte reads back as true.
     */
    protected DeptInfoBean(Parcel in) {
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.telePhone = in.readString();
        this.adminId = in.readString();
        this.typeId = in.readString();
        this.parentId = in.readString();
        this.description = in.readString();
        this.personCount = in.readString();
        this.hasChild = in.readByte() != 0;
        this.select = in.readByte() != 0;
    }
}
