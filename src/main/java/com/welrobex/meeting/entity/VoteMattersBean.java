/*
 * Holds one matter of a vote: its title, order, flags and two option lists. It can be passed both
 * as a Parcelable and through Java serialization. The flags are kept as strings, and the
 * isMultiSelect, isAllowWaiver and isAllowCustom helpers turn them into booleans. The parcel code
 * writes and reads the eleven fields in one fixed order. getCustomCount is computed from the
 * options list, not from the customCount field.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class VoteMattersBean implements Parcelable ,Serializable {
    private String id;
    private String theme; //单个议题标题
    /**
     * type and number are stored as raw strings, and no method in this class interprets them.
     */
    private String type;
    private String orderNumber; //议题 排序
    private String multiSelect; //议题 是否多选
    private String number;
    private String allowWaiver; //是否允许弃权
    private String allowCustom; //是否允许自定义选项
    private int customCount; //自定义选项条目数
    /**
     * Either list may be null. A null options list makes getCustomCount return 0.
     */
    private List<VoteItemBean> options; //单个议题的选项列表
    private List<VoteItemBean> customOptions; //自定义选项列表

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(String multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAllowWaiver() {
        return allowWaiver;
    }

    public void setAllowWaiver(String allowWaiver) {
        this.allowWaiver = allowWaiver;
    }

    public String getAllowCustom() {
        return allowCustom;
    }

    public void setAllowCustom(String allowCustom) {
        this.allowCustom = allowCustom;
    }

    /**
     * This returns the size of options, not the stored customCount. For example, three options
     * give 3 even if setCustomCount(5) was called, and a null list gives 0. The size of
     * customOptions is not counted here.
     */
    public int getCustomCount() {
        return options!=null?options.size():0;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }

    /**
     * Only the exact string "1" counts as true, so null, "0", "true" and " 1" all give false.
     * Calling equals on the literal also avoids a NullPointerException when the field is null.
     */
    public boolean isAllowCustom(){
        return "1".equals(allowCustom);
    }

    public boolean isAllowWaiver(){
        return "1".equals(allowWaiver);
    }

    public boolean isMultiSelect(){
        return "1".equals(multiSelect);
    }

    public List<VoteItemBean> getOptions() {
        return options;
    }

    public void setOptions(List<VoteItemBean> options) {
        this.options = options;
    }

    public List<VoteItemBean> getCustomOptions() {
        return customOptions;
    }

    public void setCustomOptions(List<VoteItemBean> customOptions) {
        this.customOptions = customOptions;
    }

    public VoteMattersBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.theme);
        dest.writeString(this.type);
        dest.writeString(this.orderNumber);
        dest.writeString(this.multiSelect);
        dest.writeString(this.number);
        dest.writeString(this.allowWaiver);
        dest.writeString(this.allowCustom);
        dest.writeInt(this.customCount);
        dest.writeTypedList(this.options);
        dest.writeTypedList(this.customOptions);
    }

    /**
     * Reads the fields in writeToParcel's order. customCount is restored into its field, but
     * getCustomCount still reports the size of options.
     */
    protected VoteMattersBean(Parcel in) {
        this.id = in.readString();
        this.theme = in.readString();
        this.type = in.readString();
        this.orderNumber = in.readString();
        this.multiSelect = in.readString();
        this.number = in.readString();
        this.allowWaiver = in.readString();
        this.allowCustom = in.readString();
        this.customCount = in.readInt();
        this.options = in.createTypedArrayList(VoteItemBean.CREATOR);
        this.customOptions = in.createTypedArrayList(VoteItemBean.CREATOR);
    }

    public static final Creator<VoteMattersBean> CREATOR = new Creator<VoteMattersBean>() {
        @Override
        public VoteMattersBean createFromParcel(Parcel source) {
            return new VoteMattersBean(source);
        }

        @Override
        public VoteMattersBean[] newArray(int size) {
            return new VoteMattersBean[size];
        }
    };
}
