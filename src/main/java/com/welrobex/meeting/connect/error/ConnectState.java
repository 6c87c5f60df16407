package com.welrobex.meeting.connect.error;

/**
 * Connection and conference events. ordinal() and values() follow declaration order, so inserting
 * a constant shifts every one after it.
 */
public enum ConnectState {
	
	STATE_SERVER_DISCONNECT, 	//连接断开
	STATE_OBTAIN_CHAIR_FAILED , 	//获取主席权限失败
	STATE_USER_KICKOUT,				//用户被踢出
	//连接需要处理的
	STATE_VIDEO_BROADCAST , 		//视频广播状态改变
	STATE_CONF_MODE ,				//会议模式改变
	STATE_CONF_LOCK ,				//会议锁定改变
	STATE_CONF_TRANDATA , 			//会议数据接受改变
	STATE_CONF_RECVVIDEO,		//收到会议视频流量
	STATE_CONF_AUDIOSTATUS , 		//会议语音状态改变
	STATE_CONF_PRIVATEDATA,		//接受到一个会议的私有数据
	STATE_USER_PRIVATEDATA,		//接受到用户一条私有数据
	STATE_USER_MODIFYPWD , 			//用户修改密码成功
	
	STATE_USER_ADD, //用户进入会议
	STATE_USER_DEL, //用户离开会议
	STATE_USER_UPDATE, //用户更新信息
	
	STATE_USER_LEADINGSTATUS , 		//用户主讲状态改变
	
	STATE_USER_TYPE , 				//用户的角色改变
	STATE_USER_STATUS,				//用户静音状态
	STATE_USER_BROADCASTED ,		//用户被广播的状态
	
	/**
	 * The trailing comment describes STATE_CHAT. STATE_SCREEN_SHARE only shares the line.
	 */
	STATE_CHAT , STATE_SCREEN_SHARE,//文字聊天
	STATE_JOIN_PRIVATE_CHAT , 		//加入私聊
	STATE_EXIT_PRIVATE_CHAT , 		//取消私聊
	
	STATE_DISMISS_CONF, 			//会议结束
	STATE_CONF_CLAPPING,			//拍手
	
	STATE_INSERT_SPEEK , 			//插话
    
    /**********硬终*********/
    STATE_REMOTE_INFO,
    STATE_REMOTE_VIDEO_AUDIO_SET,
    STATE_SUBCOMMAND_SYNCWNDLAYOUT,
    STATE_REMOTE_VIDEO_AUDIO_GET_CALLBACK,
    STATE_RESP_REMOTECONFIG,
    
    STATE_CONF_LEAD,//会议主持状态改变
	 USERTYPE_TEMP_CHAIR_FAILED,			//设置临时主席失败
	 STATE_CTR_CAMERA,		//可控摄像头成功
	 
	 STATE_CTR_CLOUD_TERRACE,//控制云台
	 STATE_CONF_RECORD,//会议录制
}
