package com.rensabex;

/**
 * 已发言(申请过发言)的用户，由底层 ConfManager.getAlreadySpeakUser 返回。
 */
public class PreSpeak {
}
