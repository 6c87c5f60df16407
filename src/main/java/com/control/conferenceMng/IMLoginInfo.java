/*
 * Plain holder for a token string and a user display name, printed together by toString.
 */
package com.control.conferenceMng;

public class IMLoginInfo
{
    public String szHWToken;
    public String szUserDispName;

    @Override
    public String toString()
    {
        return "IMLoginInfo{" + "szHWToken='" + szHWToken + '\'' + ", szUserDispName='" + szUserDispName + '\'' + '}';
    }
}
