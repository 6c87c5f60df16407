/*
 * Declares the integer result codes shared by the IM client code as constants of a single
 * interface, so classes that implement it, such as ErrorMessages, can use them unqualified.
 * Several constants share a value, for example CODE_0_W, CODE_0_a, CODE_0_r and CODE_0_t are all
 * 0, so two of them can never be separate case labels in one switch.
 */
package com.welrobex.meeting.connect.im;

/**
 * Codes used with the IM client.
 */
public interface ErrorCodes {
    int CODE_2054_A = 0x806;
	int CODE_5_B = 0x00000005;
	int CODE_2055_C = 0x807;
	int CODE_6_D = 0x00000006;
	int CODE_2056_E = 0x808;
	int CODE_7_F = 0x00000007;
	int CODE_8_G = 0x00000008;
	int CODE_100_H = 0x00000064;
	int CODE_101_I = 0x00000065;
	int CODE_102_J = 0x00000066;
	int CODE_103_K = 0x00000067;
	int CODE_104_L = 0x00000068;
	int CODE_105_M = 0x00000069;
	int CODE_106_N = 0x0000006a;
	int CODE_107_O = 0x0000006b;
	int CODE_108_P = 0x0000006c;
	int CODE_109_Q = 0x0000006d;
	int CODE_110_R = 0x0000006e;
	int CODE_111_S = 0x0000006f;
    /**
     * ErrorMessages maps this code and USER_NOT_EXIST to their own string resources when the
     * general lookup finds no text.
     */
    int SAME_NAME_EXISTS = 0x1006;   // 同名冲突
    int USER_NOT_EXIST = 0x8005;             //用户不存在
	
	
	/**
	 * 0xffffffff as an int is -1.
	 */
	int CODE_NEG1_V = 0xffffffff;
	int CODE_0_W = 0x00000000;
	int CODE_1_X = 0x00000001;
	int CODE_2_Y = 0x00000002;
	int CODE_3_Z = 0x00000003;
	int CODE_0_a = 0x00000000;
	int CODE_1_b = 0x00000001;
	int CODE_2_c = 0x00000002;
	int CODE_3_d = 0x00000003;
	int CODE_4_e = 0x00000004;
	int CODE_5_f = 0x00000005;
    int CODE_6_g = 0x00000006;
    int CODE_7_h = 0x00000007;
    int CODE_8_i = 0x00000008;
    int CODE_9_j = 0x00000009;
    int CODE_10_k = 0x0000000a;
    int CODE_11_l = 0x0000000b;
    int CODE_12_m = 0x0000000C;
    int CODE_13_n = 0x0000000D;
    int CODE_14_o = 0x0000000E;
	int CODE_1015_p = 0x3f7;
	int CODE_2049_q = 0x801;
	int CODE_0_r = 0x00000000;
	int CODE_2050_s = 0x802;
	int CODE_0_t = 0x00000000;
	int CODE_2051_u = 0x803;
	int CODE_1_v = 0x00000001;
	int CODE_2052_w = 0x804;
	int CODE_2_x = 0x00000002;
	int CODE_2053_y = 0x805;
	int CODE_4_z = 0x00000004;
}
