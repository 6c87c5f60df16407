/*
 * Java side of a native instant-messaging client. The constructor creates the native object and
 * keeps its returned int in mCppObject; finalize destroys it when the wrapper is collected. Native
 * methods cover logging in and out, user and department lists, custom messages, conference join
 * requests, nickname and password changes, and token updates. Query methods such as GetLoginInfo
 * and GetCommonMsgInfo return result objects. The IM_* constants are event codes for these
 * results. handleCommonMsgInfo fans one event out to every handler held by EventManager.
 */
package com.rensabex.imclient;

import android.os.Bundle;
import android.os.Message;

import com.control.conferenceMng.IMCommonMsgInfo;
import com.control.conferenceMng.IMJoinConfInfo;
import com.control.conferenceMng.IMLoginInfo;
import com.control.conferenceMng.IMUserList;
import com.rensabex.DepartmentInfo;
import com.rensabex.EventManager;
import com.rensabex.UserInfo;

public class IMClientJni extends EventManager
{
	/**
	 * Event codes 0–12 reported in the "event" entry of the Bundle built by handleCommonMsgInfo;
	 * native code and handlers must agree on these values.
	 */
	public static final int IM_CONNECT_FLAG = 0;					//消息服务器连接标记
	public static final int IM_LOGIN_RESULT = 1;					//登录结果
	public static final int IM_LOGOUT_RESULT = 2;					//登出结果
	public static final int IM_GETUSERLIST_RESULT = 3; 				//获取用户列表结果
	public static final int IM_JOINCONF_NOTIFY = 4;					//会议信令通知
	public static final int IM_JIONCONF_RESPONSE = 5;     			//申请加入会议响应
	public static final int IM_JIONCONF_RESULT = 6;					//加入会议结果通知
	public static final int IM_GETDEPINFO_RESULT = 7;               //获取部门列表结果
	public static final int IM_GETREGUSERS_RESULT = 8;              //获取全部用户列表结果
	public static final int IM_GETSELFDISNAME_RESULT = 9;           //获取用户昵称回调
	public static final int IM_MODIFYSELFDISNAME_RESULT = 10; 		//修改昵称回调
	public static final int IM_MODIFYSELFPWD_RESULT = 11; 			//修改密码回调
	public static final int IM_UPDATE_TOKEN_RESULT = 12; 			//更新Token结果回调
	/**
	 * Holds Create's return value; it is 0 until the constructor's native call returns.
	 */
	private int mCppObject = 0;
	
	public IMClientJni() {
		mCppObject = Create();
	}

	/**
	 * Releases the native object during garbage collection, then continues with the superclass
	 * finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {
		Destroy();
		super.finalize();
	}
	
	private native int Create();
	public native void Destroy();

	public native int LoginServer(String serverIP, String userId, String userPsw, short server_port, String tokenStr, String sCompanyId, short loginType);		
	public native int LogoutServer();
	public native int RequestGetUserList(short flag);	 
	public native UserInfo[] GetUserList();
	/**
	 * @param msgType: 具体参考DocCommType定义
	 * @param msgSubType: 一般为之前消息的实体类型，有对应参考DocCommSubType定义
	 * @param mBuffer: 消息体内容
	 * @param imUserList: 指定接收通知的用户列表，为空时表示全部登录用户
	 */
	public native int RequestImCommType(int msgType, int msgSubType, String mBuffer, String extBuf, IMUserList[] imUserList);
	public native IMCommonMsgInfo GetCommonMsgInfo();  //查询通用的回复消息
	public native int RequestUserJoinConf(int outBusiness, IMUserList[] imUserList, int dataLen);	
	public native IMJoinConfInfo GetJoinConfInfo();                 //查询加入会议的结果
	public native IMLoginInfo GetLoginInfo();                       //查询登录的结果
	public native int JoinConf(int confId, short joinFlag, int userId, short meetType, String sConfDisplayName, boolean bNotNeedPwd, int nPwdLen);
	public native int RequestGetAllDepInfo(String sIp, String sCompanyId, byte nServerPort);
	public native DepartmentInfo[] GetAllDepInfo();
	public native int RequestGetAllRegisterUsers(String sIp, String sCompanyId, byte nServerPort);
	public native UserInfo[] GetAllRegisterUsers(String sIp, String sCompanyId, byte nServerPort);
	public native int RequestGetSelfDisplayName(String sIp, String sCompanyId, byte nServerPort);
	public native String GetSelfDisplayName(String sIp, String sCompanyId, byte nServerPort);
	public native int RequestModifySelfDisplayName(String sIp, String sCompanyId, byte nServerPort, String sNickName);
	public native int RequestModifySelfPassWord(String sIp, String sCompanyId, byte nServerPort, String userPwd);
	public native int UpdateToken(String token, short nResult);


	/**
	 * Synchronizes on the inherited lock while walking mEventHandler. Each handler gets its own
	 * Message from Message.obtain, because a Message can sit in only one queue at a time. All the
	 * messages share the same Bundle, holding "event" and "param1", and the same commonMsgInfo
	 * object, so a handler that changes either one affects the others.
	 */
	public void handleCommonMsgInfo(int event, int flag, IMCommonMsgInfo commonMsgInfo)
	{
		synchronized (lock)
		{
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("param1", flag);
			for (int j= 0;j < mEventHandler.size();j++) {
				Message msg = Message.obtain();
				msg.setData(b);
				msg.obj = commonMsgInfo;
				mEventHandler.get(j).sendMessage(msg);
			}
		}
	}


}
