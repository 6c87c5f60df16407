package com.welrobex.meeting.connect.listener;

import android.os.Message;

/**
 * 信息监听器接口
 */
public interface MessageListener {
    /**
     * @param success 是否成功
     * @param params 参数
     * @param arg1 参数1
     * @param arg2 参数2
     * @param arg3 参数3
     * @param arg4 参数4
     * @param status 状态
     */
    void onMessage(boolean success, Message params, int arg1, int arg2, int arg3, int arg4, int status);
}
