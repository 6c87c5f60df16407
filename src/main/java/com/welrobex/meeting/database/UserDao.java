/*
 * Declares the user-table operations. Each boolean method reports whether it finished without
 * error, and includePersonal chooses between rows of the personal channel and all other rows.
 */
package com.welrobex.meeting.database;

import com.welrobex.meeting.entity.UserInfoBean;

import java.util.List;

public interface UserDao {

    List<UserInfoBean> getAll();//获取表中所有用户信息

    boolean clear();//清除表中所有数据

    boolean replaceAll(List<UserInfoBean> userInfos);//清除表中所有数据，同时将参数中的数据添加进表

    boolean save(UserInfoBean bean, boolean includePersonal, boolean insertIfAbsent);
    // 保存某一个用户信息，boolean insertIfAbsent，true 新用户也保存，false 只更新已有用户

    boolean remove(UserInfoBean userInfoBean, boolean includePersonal);//移除某条用户信息
}
