/*
 * Builds UserInfo entries: one helper derives an upper-case sort letter from a name's pinyin, and
 * the other splits a user with several video devices into one entry per device with consecutive
 * ids.
 */
package com.welrobex.meeting.session;

import android.text.TextUtils;

import com.welrobex.meeting.view.roll.PinyinConverter;
import com.rensabex.UserInfo;

public class UserInfoUtil {

    /**
     * Takes the first pinyin character in upper case, so "zhang" gives "Z"; empty pinyin, or any
     * result outside A to Z, becomes "#".
     */
    public static void setSortLetter(UserInfo to, String name) {

        String pinyin = PinyinConverter.getInstance().toPinyin(name);

        String sortLetter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0,
                1).toUpperCase();

        // 正则表达式，判断首字母是否是英文字母
        if (sortLetter.matches("[A-Z]")) {
            to.setSortLetters(sortLetter);
        } else {
            to.setSortLetters("#");
        }
    }

    /**
     * Returns VideoDevicesCount entries, or one entry when the count is 0, with consecutive
     * UserIDs starting at the original's. The first entry keeps the original's identity fields.
     * Later entries get the id plus index, names with -2, -3 suffixes, UserType 1, no speech and
     * no leadership. VideoBroadcast keeps each entry's own bit in place, while HasVideo is shifted
     * down to 0 or 1. VideoBroadcast 5 across three devices yields 1, 0 and 4.
     */
    public static UserInfo[] splitVideoDevices(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        // VideoDevicesCount 多路视频路数，0按1路处理，一个组里面userID连续

        short deviceCount = userInfo.VideoDevicesCount == 0 ? 1:
                userInfo.VideoDevicesCount;

        UserInfo[] userArray = new UserInfo[deviceCount];

        for (int i = 0; i < userArray.length; ++i) {
            userArray[i] = new UserInfo();
        }

        for (int index = 0; index < deviceCount; ++index) {
            UserInfo user = userArray[index];

            if (index == 0) {
                user.UserSpeek = userInfo.UserSpeek;
                user.UserID = userInfo.UserID;
                user.UserName = userInfo.UserName;
                user.UserType = userInfo.UserType;
                user.LeadingStatus = userInfo.LeadingStatus;
                // dwPrivateChatGroupID is copied only to the first entry; later entries keep the
                // value a new UserInfo starts with.
                user.dwPrivateChatGroupID = userInfo.dwPrivateChatGroupID;

            } else {
                user.UserSpeek = 0; // 多路音频未处理

                user.UserID = userInfo.UserID + index;

                user.UserName = userInfo.UserName + "-" + (index + 1);

                user.UserType = 1;

                user.LeadingStatus = 0;
            }

            user.DbUserID = userInfo.DbUserID;
            user.ParentID = userInfo.ParentID;
            user.OrderValue = userInfo.OrderValue;
            user.VideoBroadcast = (short)(userInfo.VideoBroadcast &
                    (1 << index)); // 每一路对应一位
            user.HasAudio = userInfo.HasAudio;
            user.setHeader(userInfo.getHeader());
            user.HasVideo = (short)((userInfo.HasVideo >> index) & 1);
            user.VideoDevicesCount = userInfo.VideoDevicesCount;
            user.VideoDeviceIndex = userInfo.VideoDeviceIndex;
            user.AudioDevicesCount = userInfo.AudioDevicesCount;
            user.AudioDeviceIndex = userInfo.AudioDeviceIndex;
            user.MediaPassword = userInfo.MediaPassword;
            user.dwUserLogo = userInfo.dwUserLogo;
            user.bSign = userInfo.bSign;
            setSortLetter(user, user.getName());
        }

        return userArray;
    }
}
