/*
 * Holds one row of the list used when a vote is being created, and carries it between Android
 * components as a Parcelable. itemType says which kind of row it is, using the ITEM_TYPE codes.
 * The other fields hold the row's position, text, hint and per-matter options such as
 * multi-select, waiver and custom entries. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order and types, or each field after the first mismatch is read
 * from the wrong bytes.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建投票时的条目列表bean
 */
public class VoteAddItemBean implements Parcelable{
    /**
     * These are the row kinds for itemType. A new bean starts at 0, which is ITEM_TYPE_ITEM.
     */
    public static final int ITEM_TYPE_ITEM = 0;//议案
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_VOTE_ITEM = 2;//选项
    public static final int ITEM_TYPE_VOTE_ADD = 3;

    /**
     * No field of this bean stores these codes. They reuse the values 0 to 2 that the row kinds
     * also use, so keep the two sets apart.
     */
    public static final int EMPTY_TYPE_UNKNOWN = 0;
    public static final int EMPTY_TYPE_MATTER = 1;
    public static final int EMPTY_TYPE_ITEM = 2;

    private int itemType = 0;
    /**
     * itemIndex and voteItemCount start at -1 until a caller sets them, while voteItemIndex starts
     * at Java's default of 0.
     */
    private int itemIndex = -1;
    private int voteItemCount = -1;
    private int voteItemIndex;
    private String content;
    private String hint;
    /**
     * multiMax starts at 0 while isMulti is false. Nothing here checks that the two agree.
     */
    private boolean isMulti = false;
    private int multiMax = 0;
    private boolean isWaiver; //弃权
    private boolean isCustom; //自定义
    private int customCount; //自定义选项条目数

    public VoteAddItemBean() {
    }


    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getVoteItemCount() {
        return voteItemCount;
    }

    public void setVoteItemCount(int voteItemCount) {
        this.voteItemCount = voteItemCount;
    }

    public int getVoteItemIndex() {
        return voteItemIndex;
    }

    public void setVoteItemIndex(int voteItemIndex) {
        this.voteItemIndex = voteItemIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public int getMultiMax() {
        return multiMax;
    }

    public void setMultiMax(int multiMax) {
        this.multiMax = multiMax;
    }

    public boolean isWaiver() {
        return isWaiver;
    }

    public void setWaiver(boolean waiver) {
        isWaiver = waiver;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public int getCustomCount() {
        return customCount;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        dest.writeInt(this.itemIndex);
        dest.writeInt(this.voteItemCount);
        dest.writeInt(this.voteItemIndex);
        dest.writeString(this.content);
        dest.writeString(this.hint);
        dest.writeByte(this.isMulti ? (byte) 1 : (byte) 0);
        dest.writeInt(this.multiMax);
        dest.writeByte(this.isWaiver ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCustom ? (byte) 1 : (byte) 0);
        dest.writeInt(this.customCount);
    }

    /**
     * This constructor reads back in the same order as writeToParcel. Any nonzero byte becomes
     * true.
     */
    protected VoteAddItemBean(Parcel in) {
        this.itemType = in.readInt();
        this.itemIndex = in.readInt();
        this.voteItemCount = in.readInt();
        this.voteItemIndex = in.readInt();
        this.content = in.readString();
        this.hint = in.readString();
        this.isMulti = in.readByte() != 0;
        this.multiMax = in.readInt();
        this.isWaiver = in.readByte() != 0;
        this.isCustom = in.readByte() != 0;
        this.customCount = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild beans from a Parcel. newArray only
     * allocates the array, so every slot starts out null.
     */
    public static final Parcelable.Creator<VoteAddItemBean> CREATOR = new Parcelable.Creator<VoteAddItemBean>() {
        @Override
        public VoteAddItemBean createFromParcel(Parcel source) {
            return new VoteAddItemBean(source);
        }

        @Override
        public VoteAddItemBean[] newArray(int size) {
            return new VoteAddItemBean[size];
        }
    };
}
