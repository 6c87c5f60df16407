/*
 * Carries the fields of one conference, nearly all as strings, and implements Parcelable so an
 * instance can be written to and rebuilt from a Parcel. writeToParcel and the protected Parcel
 * constructor walk the fields in one fixed order. That order differs from the declaration order:
 * logConfID comes before notEnter, and signType sits between the two booleans. CREATOR wires the
 * constructor into the Parcelable machinery. Getters and setters store and return values with no
 * checks or conversion.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfInfoBean implements Parcelable {
	private String confId;			//会议ID
	private String confName;		//会议名字
	private String confPwd;			//会议密码
	private String chairPwd;		//管理员密码
	/**
	 * Counts are kept as String, so any arithmetic on them needs parsing by the caller. They may
	 * be null until a setter or the Parcel constructor fills them.
	 */
	private String curUserCount;				//会议当前人数
	private String startTime;		//会议开始时间
	private String endTime;			//会议结束时间
	private String serverIp;		//服务器IP
	private String serverName;		//服务器Name
	private String maxUserCount;				//用户数量
	/**
	 * These yes/no values are strings, not booleans, and are passed through exactly as given.
	 */
	private String isPublic;				//是否公开会议
	private String isReservedConf;			//是否预约会议
	private String isOnOff;
	private String plan;					//会议计划ID
	private String beginTime;
	private String overTime;
	private String adminId;				//管理员号
	private String attendCount;
	private String confDesc;		//会议描述
	private String userRight;		//用户权利
	private String notEnter;		//不允许入会
	private String logConfID;
	
	/**
	 * Unlike the other fields, these two flags are booleans, and each travels through the Parcel
	 * as one byte.
	 */
	private boolean androidIsMyConf;//android 是否是我的会议
	private String signType;          //自己的签到状态
	private boolean androidIsDemoConf;
	public String getConfId() {
		return confId;
	}
	public void setConfId(String confId) {
		this.confId = confId;
	}
	public String getConfName() {
		return confName;
	}
	public void setConfName(String confName) {
		this.confName = confName;
	}
	public String getConfPwd() {
		return confPwd;
	}
	public void setConfPwd(String confPwd) {
		this.confPwd = confPwd;
	}
	public String getChairPwd() {
		return chairPwd;
	}
	public void setChairPwd(String chairPwd) {
		this.chairPwd = chairPwd;
	}
	public String getCurUserCount() {
		return curUserCount;
	}
	public void setCurUserCount(String curUserCount) {
		this.curUserCount = curUserCount;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getMaxUserCount() {
		return maxUserCount;
	}
	public void setMaxUserCount(String maxUserCount) {
		this.maxUserCount = maxUserCount;
	}
	public String getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}
	public String getIsReservedConf() {
		return isReservedConf;
	}
	public void setIsReservedConf(String isReservedConf) {
		this.isReservedConf = isReservedConf;
	}
	public String getIsOnOff() {
		return isOnOff;
	}
	public void setIsOnOff(String isOnOff) {
		this.isOnOff = isOnOff;
	}
	public String getPlan() {
		return plan;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getOverTime() {
		return overTime;
	}
	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}
	public String getAdminId() {
		return adminId;
	}
	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
	public String getAttendCount() {
		return attendCount;
	}
	public void setAttendCount(String attendCount) {
		this.attendCount = attendCount;
	}
	public String getConfDesc() {
		return confDesc;
	}
	public void setConfDesc(String confDesc) {
		this.confDesc = confDesc;
	}
	public String getUserRight() {
		return userRight;
	}
	public void setUserRight(String userRight) {
		this.userRight = userRight;
	}
	public String getLogConfID() {
		return logConfID;
	}
	public void setLogConfID(String logConfID) {
		this.logConfID = logConfID;
	}
	
	public String getNotEnter() {
		return notEnter;
	}
	public void setNotEnter(String notEnter) {
		this.notEnter = notEnter;
	}
	
	public boolean isAndroidIsMyConf() {
		return androidIsMyConf;
	}
	public void setAndroidIsMyConf(boolean androidIsMyConf) {
		this.androidIsMyConf = androidIsMyConf;
	}

	public String getSignType() {
		return signType;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	
	public boolean isAndroidIsDemoConf() {
		return androidIsDemoConf;
	}
	public void setAndroidIsDemoConf(boolean androidIsDemoConf) {
		this.androidIsDemoConf = androidIsDemoConf;
	}
	/**
	 * Leaves every string null and both flags false.
	 */
	public ConfInfoBean() {
		super();
	}
	/**
	 * Prints the string fields, then androidIsMyConf and signType; androidIsDemoConf does not
	 * appear in the output.
	 */
	@Override
	public String toString() {
		return "ConfInfoBean{" +
			   "confId='" + confId + '\'' +
			   ", confName='" + confName + '\'' +
			   ", confPwd='" + confPwd + '\'' +
			   ", chairPwd='" + chairPwd + '\'' +
			   ", curUserCount='" + curUserCount + '\'' +
			   ", startTime='" + startTime + '\'' +
			   ", endTime='" + endTime + '\'' +
			   ", serverIp='" + serverIp + '\'' +
			   ", serverName='" + serverName + '\'' +
			   ", maxUserCount='" + maxUserCount + '\'' +
			   ", isPublic='" + isPublic + '\'' +
			   ", isReservedConf='" + isReservedConf + '\'' +
			   ", isOnOff='" + isOnOff + '\'' +
			   ", plan='" + plan + '\'' +
			   ", beginTime='" + beginTime + '\'' +
			   ", overTime='" + overTime + '\'' +
			   ", adminId='" + adminId + '\'' +
			   ", attendCount='" + attendCount + '\'' +
			   ", confDesc='" + confDesc + '\'' +
			   ", userRight='" + userRight + '\'' +
			   ", notEnter='" + notEnter + '\'' +
			   ", logConfID='" + logConfID + '\'' +
			   ", androidIsMyConf=" + androidIsMyConf + '\'' +
				", signType=" + signType + '}';
	}
	/**
	 * Parcelable needs this static CREATOR. createFromParcel delegates to the protected Parcel
	 * constructor, and newArray returns an array of nulls of the requested length.
	 */
	public static final Creator<ConfInfoBean> CREATOR = new Creator<ConfInfoBean>() {
		@Override
		public ConfInfoBean createFromParcel(Parcel source) {
			return new ConfInfoBean(source);
		}

		@Override
		public ConfInfoBean[] newArray(int size) {
			return new ConfInfoBean[size];
		}
	};

	/**
	 * 0 means the parceled data holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads values back by position, with no field names, so each write
		// here must keep its place in that constructor's sequence.
		dest.writeString(this.confId);
		dest.writeString(this.confName);
		dest.writeString(this.confPwd);
		dest.writeString(this.chairPwd);
		dest.writeString(this.curUserCount);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.serverIp);
		dest.writeString(this.serverName);
		dest.writeString(this.maxUserCount);
		dest.writeString(this.isPublic);
		dest.writeString(this.isReservedConf);
		dest.writeString(this.isOnOff);
		dest.writeString(this.plan);
		dest.writeString(this.beginTime);
		dest.writeString(this.overTime);
		dest.writeString(this.adminId);
		dest.writeString(this.attendCount);
		dest.writeString(this.confDesc);
		dest.writeString(this.userRight);
		// logConfID is written before notEnter, against the declaration order. The constructor
		// reads them in this same order, so changing only one side would make the two values trade
		// places.
		dest.writeString(this.logConfID);
		dest.writeString(this.notEnter);
		// true is written as 1 and false as 0, and the reader treats any non-zero byte as true.
		dest.writeByte(this.androidIsMyConf ? (byte) 1 : (byte) 0);
		dest.writeString(this.signType);
		dest.writeByte(this.androidIsDemoConf ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads in the exact sequence writeToParcel wrote. A Parcel written with any other layout
	 * would shift every later value into the wrong field.
	 */
	protected ConfInfoBean(Parcel in) {
		this.confId = in.readString();
		this.confName = in.readString();
		this.confPwd = in.readString();
		this.chairPwd = in.readString();
		this.curUserCount = in.readString();
		this.startTime = in.readString();
		this.endTime = in.readString();
		this.serverIp = in.readString();
		this.serverName = in.readString();
		this.maxUserCount = in.readString();
		this.isPublic = in.readString();
		this.isReservedConf = in.readString();
		this.isOnOff = in.readString();
		this.plan = in.readString();
		this.beginTime = in.readString();
		this.overTime = in.readString();
		this.adminId = in.readString();
		this.attendCount = in.readString();
		this.confDesc = in.readString();
		this.userRight = in.readString();
		this.logConfID = in.readString();
		this.notEnter = in.readString();
		this.androidIsMyConf = in.readByte() != 0;
		this.signType = in.readString();
		this.androidIsDemoConf = in.readByte() != 0;
	}
}
