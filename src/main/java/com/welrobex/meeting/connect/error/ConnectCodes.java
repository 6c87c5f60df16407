/*
 * Holds the integer codes a connection reports on failure, grouped by source, along with assorted
 * small int, byte and charset constants. ErrorMessages implements this interface so that its
 * switch can name every code without qualification. As interface fields, all of these are
 * implicitly public static final compile-time constants. Each value used as a case label in one
 * switch must therefore stay distinct from the others used there.
 */
package com.welrobex.meeting.connect.error;

public interface ConnectCodes {

	int CONF_PWD_NOT_SUPPORT = 4150; // 服务器不支持会议密码功能
	
	int H323_NOT_SUPPORT = 4152;
	
	/**
	 * 0x103A through 0x1040 are 4154 to 4160 in decimal, continuing after H323_NOT_SUPPORT's 4152
	 * but stepping by one instead of two.
	 */
	int CONF_MANAGER_FULL = 0x103A; // 超出会议管理员限制
	int MSG_IS_ADMIN = 0x103B; // 不可添加管理员，因为为管理员
	int USER_NOT_EXIST = 0x103C; // 用户不存在
	
	int NOT_TEMP_CHAIR = 0x103D; // 不是临时主席！
	int APNS_TOKEN_ERROR = 0x103E; // 设备APNS token不正确
	int GET_HW_TOKEN_ERROR = 0x103F; // 服务器获取Token不正确
	
	int BOARD_VIDEO_FULL = 0x1040; // 超出白板视频人数限制
	
	int ERROR_CODE_8875 = 8875;
	/**
	 * -65808 equals -0x10110, following the same negative-hex pattern as the WO_ERROR codes below.
	 */
	int ERROR_DATA_PARSE= -65808;
	
	short VALUE_SHORT_5 = 5;
	short VALUE_SHORT_6 = 6;
	short VALUE_SHORT_12 = 12;
	int ZERO = 0;
	int ONE = 1;
	int MINUS_ONE = -1;
	int ZERO_ALT = 0;
	int ONE_ALT = 1;
	int TWO = 2;
	int THREE = 3;
	int THIRTY_SEVEN = 37;
	byte[] SUPPORTED_TYPES= {3,4,5,6,10,11,12,14,15,17,18};
	/**
	 * An int constant may initialize a byte only because it is a compile-time constant within
	 * -128..127, so raising ZERO_ALT, ONE_ALT or TWO beyond that range stops these lines
	 * compiling.
	 */
	byte BYTE_VALUE_0 = ZERO_ALT;
	byte BYTE_VALUE_1 = ONE_ALT;
	byte BYTE_VALUE_2 = TWO;
	byte BYTE_VALUE_7 = 7;
	byte BYTE_VALUE_8 = 8;
	byte BYTE_VALUE_9 = 9;
	byte BYTE_VALUE_13 = 13;
	byte BYTE_VALUE_16 = 16;
	byte BYTE_FLAG_0 = 0;
	byte BYTE_FLAG_2 = 2;
	byte BYTE_FLAG_4 = 4;
	byte BYTE_FLAG_8 = 8;
	byte BYTE_FLAG_16 = 16;
	
	int DB_USER_NOT_START = 0x8015;
	int DB_USER_EXPIRED = 0x8017;
	int DB_COMP_NOT_SUPPORT_IM = 0x8019;
	int DB_COMP_MAX_USER = 0x801a;//私有云帐号超过最大用户数
	int DB_DEL_CONF_FAILED_1 = 0x8020;
	int DB_DEL_CONF_FAILED_2 = 0x8021;
	int DB_MODIFY_CONF_FAILED_0 = 0x8022;
	int DB_MODIFY_CONF_FAILED_1 = 0x8023;
	int DB_MODIFY_CONF_FAILED_2 = 0x8024;
	int DB_CREATE_CONF_FAILED_0 = 0x8026;
	int DB_CREATE_CONF_FAILED_1 = 0x8027;
	int DB_CREATE_CONF_FAILED_2 = 0x8028;
	int DB_CREATE_CONF_FAILED_3 = 0x8029;
	int DB_GET_ONE_CONF_FAILED_0 = 0x802a;
	int DB_GET_ONE_CONF_FAILED_1 = 0x802b;
	int DB_GET_IM_FAILED = 0x802c;
	
	/**以下是网络资源管理错误码 */
	int BUFFER_POINTER_EMPTY = 0x8001;
	int BUFFER_SMALL = 0x8002;
	int DATABASE_FAILED = 0x8003;
	int DB_USER_EXIST = 0x8005;
	int DB_USER_EXIST_OTHER = 0x8007;
	int DB_CONFERENCE_ROOM_RIGHT = 0x8009;
	int DB_MEET_EXIST = 0x800b;
	int MEETING_ROOM_ARREARS = 0x800d;
	int MEETING_ROOM_MATURITY = 0x800f;
	int MEETING_ROOM_REASONS = 0x8011;
	int APPOINTMENT_MEETING = 0x8013;
	
	/** 沃云服务器返回的错误码*/
	int WO_ERROR_10000 = -65536;
	int WO_ERROR_10001 = -65537;
	int WO_ERROR_10002 = -65538;
	int WO_ERROR_10010 = -65552;
	int WO_ERROR_10011 = -65553;
	int WO_ERROR_10020 = -65568;
	int WO_ERROR_10021 = -65569;
	int WO_ERROR_10022 = -65570;
	int WO_ERROR_10030 = -65584;
	int WO_ERROR_10031 = -65585;
	int WO_ERROR_10032 = -65586;
	int WO_ERROR_NEG_65600 = -65600;
	int WO_ERROR_10100 = -65792;
	
	int CODE_8869 = 8869;
	byte BYTE_VALUE_18 = 18;
	int ZERO_B = 0;
	int ONE_B = 1;
	int TWO_B = 2;
	int ZERO_C = 0;
	int ONE_C = 1;
	String CHARSET_GB2312 = "gb2312";
	String CHARSET_UTF8 = "utf-8";
	int ONE_D = 1;
	int THREE_B = 3;
	int ONE_E = 1;
	/**
	 * Both names hold 8868, so at most one of them could appear as a case label in a single
	 * switch.
	 */
	int CODE_8868_A = 8868;
	int CODE_8868_B = 8868;
	int ZERO_D = 0;
	
	//会议错误
	int KICKED_OUT = 4096;
    int SERVER_FULL = 4098;
    int MEETING_FULL = 4100;
    int SAME_NAME_EXISTS= 4102;
    int MEETING_LOCK= 4104;
    int MEETING_PW_ERROR= 4106;
    int VIDEO_NOT_EXIST= 4108;
    int NO_VIDEO_EQUIPMENT= 4110;
    int SPEAKER_MODE= 4112;
    int FAILED_CREATE_USER= 4114;
    int CONFERENCE_FULL= 4116;
    int VERSION_ERROR= 4118;
	int ANONYMOUS_LOGIN = 4120;
   
    int CHAIR_PWD_WRONG = 4128;
    int OLD_PASSWORD_ERROR = 4130;
    int PW_NOT_SAME = 4132;
    int UNKNOWN_ERROR = 4134;
    
	
	//创建会议错误码
	int SERVER_CONFERENCE_ROOM=36867;//服务器连接失败
	int SERVICE_NOT_CONNECT=36865;	//没有连接服务器
	int SERVER_DISCONNECTED=36866;           //服务器连接断开
	
	/**********硬终*********/
	int MCU_NOT_SUPPORT_HARDWARE_TERMINAL = 4136;
	int MCU_NOT_SUPPORT_APPLE_TERMINAL = 4144;
	int ANDROID_NOT_SUPPORT = 4146;
	int CLIENT_TYPE_NOT_SUPPORT= 4148;
}
