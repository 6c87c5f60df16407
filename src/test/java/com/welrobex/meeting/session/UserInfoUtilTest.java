package com.welrobex.meeting.session;

import static org.junit.Assert.assertEquals;

import com.rensabex.UserInfo;

import org.junit.Test;

/** Contact lists group and index people by the first letter of their name's pinyin. */
public class UserInfoUtilTest {

    private String sortLetter(String name) {
        UserInfo user = new UserInfo();
        UserInfoUtil.setSortLetter(user, name);
        return user.getSortLetters();
    }

    @Test
    public void chineseNamesSortByPinyinOthersByTheirOwnLetter() {
        assertEquals("Z", sortLetter("张三"));
        assertEquals("L", sortLetter("李四"));
        assertEquals("B", sortLetter("bob"));
        assertEquals("#", sortLetter("3号会议室"));
        assertEquals("#", sortLetter(""));
    }
}
