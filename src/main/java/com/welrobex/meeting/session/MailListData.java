/*
 * Builds a fixed list of sample contacts for the mail list. Each name in the array is wrapped in a
 * UserInfoBean and then a MailListUserItem, and the list is sorted by the items' titles and then
 * by their names. It keeps no state; every call returns a new list.
 */
package com.welrobex.meeting.session;

import android.text.TextUtils;

import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MailListData {

    public static List<MailListUserItem> buildSampleList() {
        List<MailListUserItem> sampleList = new ArrayList<>();

        // A mix of Chinese names and names starting with "#", so the sort sees different kinds of
        // titles.
        String[] nameList = new String[] {
                "唐三藏",
                "#aaa",
                "孙悟空",
                "#zzz",

                "猪八戒",
                "沙悟净",
                "白龙马",
                "观音菩萨",
                "二郎神",
                "哪吒",

                "玉皇大帝",
                "太上老君",
                "如来",
                "黑熊精",
                "白骨精",
                "蜘蛛精",
                "黄袍老怪",
                "太白金星",
                "牛魔王",
                "红孩儿",
                "铁扇公主",
                "蜈蚣精",
                "六耳猕猴",
                "李靖",
                "虎力大仙",
                "鹿力大仙",
                "羊力大仙",
                "金角大王",
                "银角大王",
                "黑风老妖",
                "文殊菩萨",
                "普贤菩萨",
                "敖广"
        };

        for (String name : nameList) {
            UserInfoBean userInfo = new UserInfoBean(name);
            MailListUserItem userItem = new MailListUserItem(userInfo);

            sampleList.add(userItem);
        }

        // Raw Comparator whose compare method casts both arguments to MailListUserItem.
        Collections.sort(sampleList, new Comparator(){
            public int compare(Object o1, Object o2) {
                return compareMailItems((MailListUserItem) o1, (MailListUserItem) o2);
            }
            public int compareMailItems(MailListUserItem item1, MailListUserItem item2) {
                // TextUtils.equals treats two null titles as equal, so that case falls through to
                // the name comparison.
                if(TextUtils.equals(item1.getTitle(), item2.getTitle())) {
                    return item1.getName().compareTo(item2.getName());
                }
                else {
                    return item1.getTitle().compareTo(item2.getTitle());
                }
            }
        });

        return sampleList;
    }
}
