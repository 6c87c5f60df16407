/*
 * Holds a user's account, company and settings values as strings, and parcels them for passing
 * between Android components. Beside the raw userId it keeps userIdInt, a lazily parsed int:
 * setUserId resets it to -1 and getUserIdInt fills it on its first call, turning input that does
 * not parse into 0. Helper methods read some strings as codes: isSuper "1" or "2" for the two
 * admin kinds, userStatus 2 together with a compId for company membership, and joinChannel for
 * company or personal. writeToParcel and the Parcel constructor share one field order that ends
 * with userIdInt, so the cache travels with the object.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoBean implements Parcelable {
	// cached numeric userId, -1 until parsed
	private int userIdInt = -1;
	/**
	 * Only setUserId keeps this in step with userIdInt. The Parcel constructor sets both straight
	 * from the stream.
	 */
	private String userId;
	private String userName;
	/**
	 * Stored, parcelled and printed by toString exactly as given.
	 */
	private String userPassword;
	private String dpId;

	private String dpName;
	private String displayName;

	private String userPhone;
	private String userStatus;//0 未激活 1 状态不正确 2 状态正确
	private String compTrueName;
	private String isSuper;
	private String compId;
	private String headImagePath;

	private String userRight;

	private String productId;
	private String invoiceTitle;

	private String userIds;

	private String logo;
	private String appDomain;//应用领域
	private String bindPhoneState;//绑定状态
	private String joinMode;//入会方式
	private String mcuipId;//mcuip
	private String createtime;
	private String endTime;
	private String isCreateMeeting;//是否允许为非会员创建会议
	private String appDoMainImg;
	private String applyStatus;
	private String joinChannel;// company 注册为企业会员，personal 注册为个人会员
	private String applyTime;
	private String friendStatus;
	private String systemHWShow;//系统Logo
	private String systemCellTel;//手机号
	private String resetPasswords;//重置密码 1：需要 0：不需要

	/**
	 * Leaves every string null and userIdInt at -1, so the first getUserIdInt call parses a null
	 * id and caches 0.
	 */
	public UserInfoBean() {
	}
	/**
	 * Sets only displayName; all other fields keep their defaults, as in the no-argument
	 * constructor.
	 */
	public UserInfoBean(String displayName) {
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Reads 32 strings and then one int, in exactly the order writeToParcel writes them. A change
	 * to either method must be made to both, or every later value is read into the wrong field.
	 */
	protected UserInfoBean(Parcel in) {
		this.userId = in.readString();
		this.userName = in.readString();
		this.userPassword = in.readString();
		this.dpId = in.readString();
		this.dpName = in.readString();
		this.displayName = in.readString();
		this.userPhone = in.readString();
		this.userStatus = in.readString();
		this.compTrueName = in.readString();
		this.isSuper = in.readString();
		this.compId = in.readString();
		this.headImagePath = in.readString();
		this.userRight = in.readString();
		this.productId = in.readString();
		this.invoiceTitle = in.readString();
		this.userIds = in.readString();
		this.logo = in.readString();
		this.appDomain = in.readString();
		this.bindPhoneState = in.readString();
		this.joinMode = in.readString();
		this.mcuipId = in.readString();
		this.createtime = in.readString();
		this.endTime = in.readString();
		this.isCreateMeeting = in.readString();
		this.appDoMainImg = in.readString();
		this.applyStatus = in.readString();
		this.joinChannel = in.readString();
		this.applyTime = in.readString();
		this.friendStatus = in.readString();
		this.systemHWShow = in.readString();
		this.systemCellTel = in.readString();
		this.resetPasswords = in.readString();
		// Restores the cache as it was sent: a value already parsed by the sender is not parsed
		// again, and -1 means the sender never parsed it.
		this.userIdInt = in.readInt();
	}

	/**
	 * The value -1 marks the cache as empty. For example, userId "1024" parses to 1024, which is
	 * stored and returned on later calls. A null id or "abc" makes parseInt throw; the exception
	 * is caught and 0 is stored, so later calls return 0 without trying again until setUserId. An
	 * id of "-1" parses to -1, which still looks empty, so that id is parsed again on every call.
	 */
	public int getUserIdInt() {
		if (userIdInt == -1) {
			try {
				userIdInt = Integer.parseInt(userId);
			} catch (Exception e) {
				// Catches every Exception, so any parse failure, not only a NumberFormatException,
				// becomes 0.
				userIdInt = 0;
			}
		}
		return userIdInt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		// Clearing the cache here keeps getUserIdInt from returning the previous id after the id
		// changes.
		userIdInt = -1;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getDpId() {
		return dpId;
	}

	public void setDpId(String dpId) {
		this.dpId = dpId;
	}

	public String getDpName() {
		return dpName;
	}

	public void setDpName(String dpName) {
		this.dpName = dpName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * Parses the string on every call, with no caching. Null gives 0, but text that is not an
	 * integer, such as "x", throws NumberFormatException to the caller.
	 */
	public int getUserStatus() {
		return userStatus != null ? Integer.parseInt(userStatus) : 0;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getCompTrueName() {
		return compTrueName;
	}

	public void setCompTrueName(String compTrueName) {
		this.compTrueName = compTrueName;
	}

	public String getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(String isSuper) {
		this.isSuper = isSuper;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public String getUserRight() {
		return userRight;
	}

	public void setUserRight(String userRight) {
		this.userRight = userRight;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAppDomain() {
		return appDomain;
	}

	public void setAppDomain(String appDomain) {
		this.appDomain = appDomain;
	}

	public String getBindPhoneState() {
		return bindPhoneState;
	}

	public void setBindPhoneState(String bindPhoneState) {
		this.bindPhoneState = bindPhoneState;
	}

	public String getJoinMode() {
		return joinMode;
	}

	public void setJoinMode(String joinMode) {
		this.joinMode = joinMode;
	}

	public String getMcuipId() {
		return mcuipId;
	}

	public void setMcuipId(String mcuipId) {
		this.mcuipId = mcuipId;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIsCreateMeeting() {
		return isCreateMeeting;
	}

	public void setIsCreateMeeting(String isCreateMeeting) {
		this.isCreateMeeting = isCreateMeeting;
	}

	public String getAppDoMainImg() {
		return appDoMainImg;
	}

	public void setAppDoMainImg(String appDoMainImg) {
		this.appDoMainImg = appDoMainImg;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public String getJoinChannel() {
		return joinChannel;
	}

	public void setJoinChannel(String joinChannel) {
		this.joinChannel = joinChannel;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

	public String getSystemHWShow() {
		return systemHWShow;
	}

	public void setSystemHWShow(String systemHWShow) {
		this.systemHWShow = systemHWShow;
	}

	public String getSystemCellTel() {
		return systemCellTel;
	}

	public void setSystemCellTel(String systemCellTel) {
		this.systemCellTel = systemCellTel;
	}

	public String getResetPasswords() {
		return resetPasswords;
	}

	public void setResetPasswords(String resetPasswords) {
		this.resetPasswords = resetPasswords;
	}

	/**
	 * True only for exactly "1". Calling equals on the literal means a null isSuper gives false
	 * instead of throwing.
	 */
	public boolean isSuperAdmin() {
		return "1".equals(isSuper);
	}

	/**
	 * True only for exactly "2"; any other value, including null, gives false here and in
	 * isSuperAdmin.
	 */
	public boolean isDeptAdmin() {
		return "2".equals(isSuper);
	}

	/**
	 * True for either admin code, "1" or "2".
	 */
	public boolean isAdmin() {
		return isSuperAdmin() || isDeptAdmin();
	}

	/**
	 * The status check runs first and goes through getUserStatus, so a non-numeric userStatus
	 * throws here as well. compId is checked only when the status is 2. For example, status "2"
	 * with compId "15" gives true, while status "1" gives false whatever compId holds.
	 */
	public boolean isInComp() {
		return 2 == getUserStatus() && compId != null;
	}

	/**
	 * The match is exact and case-sensitive. Null or any other text makes both this and isPersonal
	 * return false.
	 */
	public boolean isCompany() {
		return "company".equals(joinChannel);
	}

	public boolean isPersonal() {
		return "personal".equals(joinChannel);
	}

	@Override
	public String toString() {
		// Leaves out dpName, systemHWShow and systemCellTel. It prints userIdInt as currently
		// cached, which is -1 if getUserIdInt has not run since the id was last set.
		return "UserInfoBean{" +
				"userId='" + userId + '\'' +
				", userName='" + userName + '\'' +
				", userPassword='" + userPassword + '\'' +
				", dpId='" + dpId + '\'' +
				", displayName='" + displayName + '\'' +
				", userPhone='" + userPhone + '\'' +
				", userStatus=" + userStatus +
				", compTrueName='" + compTrueName + '\'' +
				", isSuper='" + isSuper + '\'' +
				", compId='" + compId + '\'' +
				", headImagePath='" + headImagePath + '\'' +
				", userRight='" + userRight + '\'' +
				", productId='" + productId + '\'' +
				", invoiceTitle='" + invoiceTitle + '\'' +
				", userIds='" + userIds + '\'' +
				", logo='" + logo + '\'' +
				", appDomain='" + appDomain + '\'' +
				", bindPhoneState='" + bindPhoneState + '\'' +
				", joinMode='" + joinMode + '\'' +
				", mcuipId='" + mcuipId + '\'' +
				", createtime='" + createtime + '\'' +
				", endTime='" + endTime + '\'' +
				", isCreateMeeting='" + isCreateMeeting + '\'' +
				", appDoMainImg='" + appDoMainImg + '\'' +
				", applyStatus='" + applyStatus + '\'' +
				", joinChannel='" + joinChannel + '\'' +
				", applyTime='" + applyTime + '\'' +
				", friendStatus='" + friendStatus + '\'' +
				", userIdInt=" + userIdInt +
				", resetPasswords=" + resetPasswords +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 32 strings in the order the Parcel constructor reads them, followed by the cached
		// int.
		dest.writeString(this.userId);
		dest.writeString(this.userName);
		dest.writeString(this.userPassword);
		dest.writeString(this.dpId);
		dest.writeString(this.dpName);
		dest.writeString(this.displayName);
		dest.writeString(this.userPhone);
		dest.writeString(this.userStatus);
		dest.writeString(this.compTrueName);
		dest.writeString(this.isSuper);
		dest.writeString(this.compId);
		dest.writeString(this.headImagePath);
		dest.writeString(this.userRight);
		dest.writeString(this.productId);
		dest.writeString(this.invoiceTitle);
		dest.writeString(this.userIds);
		dest.writeString(this.logo);
		dest.writeString(this.appDomain);
		dest.writeString(this.bindPhoneState);
		dest.writeString(this.joinMode);
		dest.writeString(this.mcuipId);
		dest.writeString(this.createtime);
		dest.writeString(this.endTime);
		dest.writeString(this.isCreateMeeting);
		dest.writeString(this.appDoMainImg);
		dest.writeString(this.applyStatus);
		dest.writeString(this.joinChannel);
		dest.writeString(this.applyTime);
		dest.writeString(this.friendStatus);
		dest.writeString(this.systemHWShow);
		dest.writeString(this.systemCellTel);
		dest.writeString(this.resetPasswords);
		// Written last, and so it must also be read last. Reading it at any other position would
		// misread both it and the strings that follow.
		dest.writeInt(this.userIdInt);
	}

	/**
	 * Android looks this field up by name to rebuild instances, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<UserInfoBean> CREATOR = new Parcelable.Creator<UserInfoBean>() {
		@Override
		public UserInfoBean createFromParcel(Parcel source) {
			return new UserInfoBean(source);
		}

		@Override
		public UserInfoBean[] newArray(int size) {
			return new UserInfoBean[size];
		}
	};
}
