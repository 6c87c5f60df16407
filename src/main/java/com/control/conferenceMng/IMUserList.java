/*
 * Wraps a single destination user ID in a public int field.
 */
package com.control.conferenceMng;

/*目标用户结构*/
public class IMUserList
{
    public int dwDstUserID;
}
