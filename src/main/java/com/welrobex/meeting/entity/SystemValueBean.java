/*
 * Carries two image addresses, one for user images and one for the system logo, as strings. It
 * parcels them in a fixed order, userImgUrl first and then systemUrl. writeToParcel writes that
 * order and the Parcel constructor, reached through CREATOR, reads it back.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemValueBean implements Parcelable {
	private String userImgUrl;//用户(发布获取)图片地址
	private String systemUrl;//系统Logo

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public String getSystemUrl() {
		return systemUrl;
	}

	public void setSystemUrl(String systemUrl) {
		this.systemUrl = systemUrl;
	}

	@Override
	public String toString() {
		// Quotes each value, so an unset field prints as 'null', which distinguishes it from an
		// empty value, shown as ''.
		return "SystemValueBean{" +
				"userImgUrl='" + userImgUrl + '\'' +
				", systemUrl='" + systemUrl + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the constructor's reads. Swapping the two lines would exchange the
		// addresses on the receiving side.
		dest.writeString(this.userImgUrl);
		dest.writeString(this.systemUrl);
	}

	protected SystemValueBean(Parcel in) {
		this.userImgUrl = in.readString();
		this.systemUrl = in.readString();
	}

	public SystemValueBean() {
	}

	/**
	 * Android finds this field by name, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<SystemValueBean> CREATOR = new Parcelable.Creator<SystemValueBean>() {
		@Override
		public SystemValueBean createFromParcel(Parcel source) {
			return new SystemValueBean(source);
		}

		@Override
		public SystemValueBean[] newArray(int size) {
			return new SystemValueBean[size];
		}
	};
}
