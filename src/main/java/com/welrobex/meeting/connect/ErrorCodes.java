/*
 * Defines the integer result codes used by the connection and conference code and maps them to
 * localized messages. The codes are grouped by range: 0x1000001 to 0x100000B general, 0x2000001 to
 * 0x2000002 initialization, 0x3000001 to 0x3000003 rendering, and 0x28000 to 0x2800b connection
 * and login. getErrorDesc looks a code up through the context's string resources and returns null
 * when there is no context or no matching case.
 */
package com.welrobex.meeting.connect;

import android.content.Context;
import android.content.res.Resources;

import com.welrobex.meeting.R;
import com.jalvavik.display.LogUtils;

import java.util.Arrays;

/**
 * desc : 错误码类
 */

public class ErrorCodes {
    /**
     * 通用错误码
     */
    public static final int OK = 0;  // 成功
    /**
     * Has no case in getErrorDesc, so, like OK, it maps to null.
     */
    public static final int ERROR_UNKNOWN = -1;
    /**
     * General codes count up from 0x1000001 in steps of one, and each has its own string resource
     * in getErrorDesc.
     */
    public static final int COMMON_ERROR_PARAMETER = 0x1000001;    //输入参数提交有误
    public static final int COMMON_ERROR_OPEN_SOCKET = 0x1000002;  //创建发送Socket失败
    public static final int SERVER_CONN_FAIL = 0x1000003;          //连接服务器失败
    public static final int COMMON_ERROR_SEND = 0x1000004;         //发送消息失败
    public static final int COMMON_ERROR_RECV_TIMEOUT = 0x1000005; //接收命令超时
    public static final int COMMON_ERROR_RECV_SIZE = 0x1000006;    //接收的命令数据大小不匹配
    public static final int COMMON_ERROR_NEW_MEMORY = 0x1000007;   //申请命令内存失败
    public static final int COMMON_ERROR_RECV_CMD = 0x1000008;     //接收命令失败
    public static final int COMMON_ERROR_OBJECT_NOT_CREATE = 0x1000009; //对象未创建
    public static final int COMMON_ERROR_NOT_CONNECT = 0x100000A;  //未连接服务器
    public static final int COMMON_ERROR_NOT_LOGIN = 0x100000B;    //未登录服务器

    /**
     * 初始化错误码
     */
    public static final int ERROR_GET_HOST_BY_NAME = 0x2000001;          //通过域名获取IP失败
    /**
     * Shares the 0x2000000 base with ERROR_GET_HOST_BY_NAME, so the two initialization codes
     * differ only in the last digit.
     */
    public static final int ERROR_GET_REMOTE_HOST_IP = 0x2000002;        //获取远程服务器地址问题

    /**
     * 和渲染相关的错误码
     */
    public static final int ERROR_TOO_MANY_RENDER = 0x3000001;           //画面太多，超出平台支持范围
    /**
     * Render codes continue from ERROR_TOO_MANY_RENDER at 0x3000001, and each maps to its own
     * resource.
     */
    public static final int ERROR_NOT_FIND_RENDER = 0x3000002;           //当前源用户号对应的渲染窗口不存在
    public static final int ERROR_SOURCE_USER_ID = 0x3000003;            //源用户Id错误

    /**
     * 连接登录的错误码
     */
    public static final int CONNECT_SERVER_FAIL = 0x28000;           //连接服务器失败
    /**
     * ConferenceRequestQueue reports this when a task throws and tryFinish returns false.
     */
    public static final int RESULT_TRY_ERROR = 0x28001;              //尝试错误
    /**
     * ConfListTask sets this itself, without any server call, when the primary address is empty,
     * and then tries the backup.
     */
    public static final int RESULT_NO_ADDRESS = 0x28002;             //没有提供地址
    public static final int RESULT_BUSY = 0x28003;                   //服务器忙
    public static final int RESULT_NO_LOGIN_IM = 0x28004;            //没有相应服务器登录
    public static final int RESULT_NO_LOGIN_SERVER = 0x28005;        //没有服务器登录
    public static final int RESULT_GET_FAIL = 0x28006;               //获取失败
    public static final int RESULT_BREAK = 0x28007;                  //处理中断
    public static final int RESULT_NULL_CONNECT_OBJECT = 0x28008;    //空的连接对象
    public static final int RESULT_IMAGE_INFO_ERR = 0x28009;         //图片信息错误
    public static final int RESULT_UPLOAD_FAIL = 0x2800a;            //上传失败
    /**
     * Last of the consecutive connection codes that start at CONNECT_SERVER_FAIL (0x28000).
     */
    public static final int CONNECT_ERROR = 0x2800b;                 //连接失败

    /** 获取错误码描述 */
    public static String getErrorDesc(Context context, int errorCode) {
        // Logs the whole calling stack at error level on every lookup, even when a message is
        // found, so each lookup leaves its call path in the log.
        LogUtils.logError("getErrorDesc:" + Arrays.toString(Thread.currentThread().getStackTrace()));
        // Stays null when the context is null and when no case matches, so callers get null for
        // OK, ERROR_UNKNOWN and any unlisted value.
        String error = null;
        if (context != null) {
            Resources res = context.getResources();
            // Each case reads the string resource named after the constant in lower case, so a new
            // code needs both a constant and a case here before it has text.
            switch (errorCode) {
                case COMMON_ERROR_PARAMETER:
                    error = res.getString(R.string.common_error_parameter);
                    break;
                case COMMON_ERROR_OPEN_SOCKET:
                    error = res.getString(R.string.common_error_open_socket);
                    break;
                case SERVER_CONN_FAIL:
                    error = res.getString(R.string.server_conn_fail);
                    break;
                case COMMON_ERROR_SEND:
                    error = res.getString(R.string.common_error_send);
                    break;
                case COMMON_ERROR_RECV_TIMEOUT:
                    error = res.getString(R.string.common_error_recv_timeout);
                    break;
                case COMMON_ERROR_RECV_SIZE:
                    error = res.getString(R.string.common_error_recv_size);
                    break;
                case COMMON_ERROR_NEW_MEMORY:
                    error = res.getString(R.string.common_error_new_memory);
                    break;
                case COMMON_ERROR_RECV_CMD:
                    error = res.getString(R.string.common_error_recv_cmd);
                    break;
                case COMMON_ERROR_OBJECT_NOT_CREATE:
                    error = res.getString(R.string.common_error_object_not_create);
                    break;
                case COMMON_ERROR_NOT_CONNECT:
                    error = res.getString(R.string.common_error_not_connect);
                    break;
                case COMMON_ERROR_NOT_LOGIN:
                    error = res.getString(R.string.common_error_not_login);
                    break;
                case ERROR_GET_HOST_BY_NAME:
                    error = res.getString(R.string.error_get_host_by_name);
                    break;
                case ERROR_GET_REMOTE_HOST_IP:
                    error = res.getString(R.string.error_get_remote_host_ip);
                    break;
                case ERROR_TOO_MANY_RENDER:
                    error = res.getString(R.string.error_too_many_render);
                    break;
                case ERROR_NOT_FIND_RENDER:
                    error = res.getString(R.string.error_not_find_render);
                    break;
                case ERROR_SOURCE_USER_ID:
                    error = res.getString(R.string.error_source_user_id);
                    break;

                // ConferenceRequestQueue reports this code when a request's timeout check finds it
                // unfinished.
                case CONNECT_SERVER_FAIL:
                    error = res.getString(R.string.connect_server_fail);
                    break;
                case RESULT_TRY_ERROR:
                    error = res.getString(R.string.result_try_error);
                    break;
                case RESULT_NO_ADDRESS:
                    error = res.getString(R.string.result_no_address);
                    break;
                case RESULT_BUSY:
                    error = res.getString(R.string.result_busy);
                    break;
                case RESULT_NO_LOGIN_IM:
                    error = res.getString(R.string.result_no_login_im);
                    break;
                case RESULT_NO_LOGIN_SERVER:
                    error = res.getString(R.string.result_no_login_server);
                    break;
                case RESULT_GET_FAIL:
                    error = res.getString(R.string.result_get_fail);
                    break;
                case RESULT_BREAK:
                    error = res.getString(R.string.result_break);
                    break;
                case RESULT_NULL_CONNECT_OBJECT:
                    error = res.getString(R.string.result_null_connect_object);
                    break;
                case RESULT_IMAGE_INFO_ERR:
                    error = res.getString(R.string.result_image_info_err);
                    break;
                case RESULT_UPLOAD_FAIL:
                    error = res.getString(R.string.result_upload_fail);
                    break;
                case CONNECT_ERROR:
                    error = res.getString(R.string.connect_error);
                    break;
                // -2 has no named constant in this class; its text comes from common_error_web_ng.
                case -2:
                    error = res.getString(R.string.common_error_web_ng);
                    break;
            }
        }
        // Example: getErrorDesc(ctx, 0x28002) returns the result_no_address text, while
        // getErrorDesc(ctx, 0) and getErrorDesc(null, 0x28002) both return null.
        return error;
    }
}
