package com.rensabex;

/**
 * 短连接请求的应答，由底层 ConfManager.ReqShortConn 填写。
 */
public class CommonResponseInfo {
}
