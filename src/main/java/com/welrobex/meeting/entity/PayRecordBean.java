/*
 * Holds one payment record as fourteen string fields and lets it pass between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must always change
 * together. No field is parsed or checked: amount, times and states all stay as the text they were
 * given.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marked deprecated, so the compiler warns at each use, but the class still parcels and unparcels
 * as before.
 */
@Deprecated
public class PayRecordBean implements Parcelable {
	/**
	 * Any field may be null: Parcel.writeString records a null and readString returns it as null,
	 * so unset fields survive a round trip unchanged.
	 */
	private String amount;
	private String comptruename;
	private String packagecode;
	private String createuser;
	private String orderstate;
	private String oacode;
	private String payType;
	private String createTime;
	private String productname;
	private String maxUserCount;
	private String state;
	private String selltype;
	private String pay_id;
	private String endtime;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getComptruename() {
		return comptruename;
	}

	public void setComptruename(String comptruename) {
		this.comptruename = comptruename;
	}

	public String getPackagecode() {
		return packagecode;
	}

	public void setPackagecode(String packagecode) {
		this.packagecode = packagecode;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getOacode() {
		return oacode;
	}

	public void setOacode(String oacode) {
		this.oacode = oacode;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getMaxUserCount() {
		return maxUserCount;
	}

	public void setMaxUserCount(String maxUserCount) {
		this.maxUserCount = maxUserCount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSelltype() {
		return selltype;
	}

	public void setSelltype(String selltype) {
		this.selltype = selltype;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor, which is the only special content
		// this value reports.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the format of the parcel. The constructor reads by position, so inserting
		// a field or swapping two lines here shifts every later value into the wrong field on the
		// receiving side.
		dest.writeString(this.amount);
		dest.writeString(this.comptruename);
		dest.writeString(this.packagecode);
		dest.writeString(this.createuser);
		dest.writeString(this.orderstate);
		dest.writeString(this.oacode);
		dest.writeString(this.payType);
		dest.writeString(this.createTime);
		dest.writeString(this.productname);
		dest.writeString(this.maxUserCount);
		dest.writeString(this.state);
		dest.writeString(this.selltype);
		dest.writeString(this.pay_id);
		dest.writeString(this.endtime);
	}

	/**
	 * Creates an empty record, with all fields null, for callers that fill it through the setters.
	 */
	public PayRecordBean() {
	}

	/**
	 * Reads in exactly the order writeToParcel wrote. It is protected, so code outside the package
	 * and subclasses rebuilds records through CREATOR.
	 */
	protected PayRecordBean(Parcel in) {
		this.amount = in.readString();
		this.comptruename = in.readString();
		this.packagecode = in.readString();
		this.createuser = in.readString();
		this.orderstate = in.readString();
		this.oacode = in.readString();
		this.payType = in.readString();
		this.createTime = in.readString();
		this.productname = in.readString();
		this.maxUserCount = in.readString();
		this.state = in.readString();
		this.selltype = in.readString();
		this.pay_id = in.readString();
		this.endtime = in.readString();
	}

	/**
	 * Android finds this field by name when unparcelling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<PayRecordBean> CREATOR = new Parcelable.Creator<PayRecordBean>() {
		@Override
		public PayRecordBean createFromParcel(Parcel source) {
			return new PayRecordBean(source);
		}

		@Override
		public PayRecordBean[] newArray(int size) {
			// Returns an array whose slots are all null, for when a Parcel carries an array of
			// these records.
			return new PayRecordBean[size];
		}
	};
}
