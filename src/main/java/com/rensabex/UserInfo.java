/*
 * Describes one user. Public fields mirror conference state such as role, speaking, devices and
 * chat groups, while sortLetters, displayName and the title fields serve list display. Identity is
 * the pair UserID and DbUserID, used by both equals and hashCode, so objects that agree on those
 * two match as map keys whatever their other fields hold. compareUserName gives a list order: by
 * sortLetters with "#" last, then by UserName.
 */
package com.rensabex;

import android.text.TextUtils;

import com.alvanex.Tokenizer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

    public UserInfo() {
    }

    /**
     * Fills only DbUserID, departmentID and displayName. The name goes to displayName rather than
     * UserName, so getName still returns null, and UserID stays 0.
     */
    public UserInfo(int dbUserID, int departmentID, String userName) {
        super();
        this.DbUserID = dbUserID;
        this.displayName = userName;
        this.departmentID = departmentID;
    }

    /** 对应单个用户在会议中的ID,标明唯一 */
    public int UserID;
    /** 与数据库内部用户标识对应 */
    public int DbUserID;
    /** 昵称 */
    public String UserName;

    public ArrayList<Tokenizer.Token> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<Tokenizer.Token> tokens) {
        this.tokens = tokens;
    }

    private ArrayList<Tokenizer.Token> tokens;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    private String header;
    /** 用户身份 */
    public short UserType;
    /** 上级用户ID */
    public int ParentID;
    /** 用户在屏幕显示的顺序 */
    public int OrderValue;
    /** 当前是否发言 */
    public short UserSpeek;
    /** 是否主席团 */
    public short LeadingStatus;
    /** 是否为广播站点 */
    public short VideoBroadcast;
    /** 是否支持声音 */
    public short HasAudio;
    /** 是否支持视频 */
    public short HasVideo;
    /** 视频设备数量 */
    public short VideoDevicesCount;
    /** 视频设备索引 */
    public short VideoDeviceIndex;
    /** 音频设备数量 */
    public short AudioDevicesCount;
    /** 音频设备索引 */
    public short AudioDeviceIndex;
    /** 媒体密码 */
    public int MediaPassword;
    /** 被邀请状态 */
    public int inviteStatus;
    /** 私聊组ID */
    public int dwPrivateChatGroupID;
    /** 旧的私聊组ID */
    public int dwOldPrivateChatGroupID;
    /** 旧的发言状态 */
    public short bOldSpeakStatus;
    /** 是否插入IM */
    public short bInsertIm;
    /** 设置图标 **/
    public int dwUserLogo;
    /** 标识符号 */
    public byte bSign;
    /** 部门id **/
    public int departmentID;
    /** 显示名称 **/
    public String displayName;
    /** 名称的首字母 **/
    private String sortLetters;
    /** 会话类型 **/
    private int chatType;

    private boolean androidIsTitle;
    private String androidTitleStr;

    /** 用户身份为0或5时视为主持人 */
    public boolean isChairman() {
        return this.UserType == 0 || this.UserType == 5;
    }

    public boolean isLeading() {
        // Only LeadingStatus 2 counts as leading; 0, 1 and every other value do not.
        return this.LeadingStatus == 2;
    }

    public String getName() {
        // getName and setName work on UserName, not on displayName.
        return UserName;
    }

    public void setName(String name) {
        UserName = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public boolean isSelect;

    @Override
    public boolean equals(Object o) {
        // Null or another type falls to Object.equals, which compares identity and so is false
        // here.
        if (o == null || !(o instanceof UserInfo) ){
            return super.equals(o);
        }

        // Two records with the same UserID and DbUserID are equal even when their names or states
        // differ.
        return ((UserInfo)o).UserID == UserID && ((UserInfo)o).DbUserID == DbUserID;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal users hash alike; UserID 3 and
        // DbUserID 7 give 31*3+7 = 100.
        return 31 * UserID + DbUserID;
    }

    public boolean isAndroidIsTitle() {
        return androidIsTitle;
    }

    public void setAndroidIsTitle(boolean androidIsTitle) {
        this.androidIsTitle = androidIsTitle;
    }

    public String getAndroidTitleStr() {
        return androidTitleStr;
    }

    public void setAndroidTitleStr(String androidTitleStr) {
        this.androidTitleStr = androidTitleStr;
    }

    @Override
    public String toString() {
        // androidIsTitle and androidTitleStr are not printed.
        return "UserInfo{" +
                "UserID=" + UserID +
                ", DbUserID=" + DbUserID +
                ", UserName='" + UserName + '\'' +
                ", UserType=" + UserType +
                ", ParentID=" + ParentID +
                ", OrderValue=" + OrderValue +
                ", UserSpeek=" + UserSpeek +
                ", LeadingStatus=" + LeadingStatus +
                ", VideoBroadcast=" + VideoBroadcast +
                ", HasAudio=" + HasAudio +
                ", HasVideo=" + HasVideo +
                ", VideoDevicesCount=" + VideoDevicesCount +
                ", VideoDeviceIndex=" + VideoDeviceIndex +
                ", AudioDevicesCount=" + AudioDevicesCount +
                ", AudioDeviceIndex=" + AudioDeviceIndex +
                ", MediaPassword=" + MediaPassword +
                ", inviteStatus=" + inviteStatus +
                ", dwPrivateChatGroupID=" + dwPrivateChatGroupID +
                ", dwOldPrivateChatGroupID=" + dwOldPrivateChatGroupID +
                ", bOldSpeakStatus=" + bOldSpeakStatus +
                ", bInsertIm=" + bInsertIm +
                ", dwUserLogo=" + dwUserLogo +
                ", departmentID=" + departmentID +
                ", displayName='" + displayName + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", chatType=" + chatType +
                ", header='" + header + '\'' +
                ", tokens=" + tokens +
                ", isSelect=" + isSelect +
                ", bSign=" + bSign +
                '}';
    }

    /**
     * 先按首字母排序（"#"排在最后），首字母相同时按名称排序
     */
    public int compareUserName(UserInfo obj) {
        try {
            // TextUtils.equals treats two nulls as equal, so two users without sort letters are
            // ordered by name.
            if (!TextUtils.equals(getSortLetters(),
                    obj.getSortLetters())) { //依据name的首字母(getSortLetters)排序
                // Both sides cannot be "#" here because the letters differ, and "#" on this side
                // sorts after the other.
                if ("#".equals(getSortLetters())) {
                    return 1;//大于
                } else if ("#".equals(obj.getSortLetters())) {
                    return -1;
                }else{
                    // A null sortLetters sorts after other letters but before "#". A null obj
                    // throws, and the catch below then reports the pair as equal.
                    if (getSortLetters() == null) {
                        return 1;
                    } else if (obj.getSortLetters() == null) {
                        return -1;
                    }
                    // String.compareTo orders by UTF-16 code, so the order is case-sensitive and
                    // "B" sorts before "a".
                    return getSortLetters().compareTo(obj.getSortLetters());
                }
            } else if (UserName == null && obj.UserName == null) {
                return 0;
            } else if (UserName == null) {
                return 1;
            } else if (obj.UserName == null) {
                return -1;
            } else {
                //首字母相同时按名称排序
                return UserName.compareTo(obj.UserName);
            }
        } catch (Exception e) {
            // Only the stack trace is printed; nothing is rethrown.
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

}
