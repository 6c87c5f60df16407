/*
 * Holds one common instant-message record as a plain mutable bean: source and destination user
 * IDs, an app type, a message ID, a reserved integer, a sender display name and three text fields
 * named szTSD, szTitle and szContent. Callers fill it through the setters and read it back through
 * the getters. No field is checked or derived from another, and toString prints every field for
 * logging.
 */
package com.control.conferenceMng;

public class IMCommonMsgInfo
{
    private short wIMID;
    private int dwSrcUID;
    private short bAppType;
    private int dwDstUID;
    private String szSUDispName;
    private int dwMsgID;
    private int dwResv;
    private String szTSD;
    private String szTitle;
    private String szContent;

    /**
     * Leaves every int and short at zero and every String at null until a setter runs.
     */
    public IMCommonMsgInfo()
    {
    }

    public short getwIMID()
    {
        return wIMID;
    }

    public void setwIMID(short wIMID)
    {
        this.wIMID = wIMID;
    }

    public int getDwSrcUID()
    {
        return dwSrcUID;
    }

    public void setDwSrcUID(int dwSrcUID)
    {
        this.dwSrcUID = dwSrcUID;
    }

    public short getbAppType()
    {
        return bAppType;
    }

    public void setbAppType(short bAppType)
    {
        this.bAppType = bAppType;
    }

    public int getDwDstUID()
    {
        return dwDstUID;
    }

    public void setDwDstUID(int dwDstUID)
    {
        this.dwDstUID = dwDstUID;
    }

    public String getSzSUDispName()
    {
        return szSUDispName;
    }

    public void setSzSUDispName(String szSUDispName)
    {
        this.szSUDispName = szSUDispName;
    }

    public int getDwMsgID()
    {
        return dwMsgID;
    }

    public void setDwMsgID(int dwMsgID)
    {
        this.dwMsgID = dwMsgID;
    }

    public int getDwResv()
    {
        return dwResv;
    }

    public void setDwResv(int dwResv)
    {
        this.dwResv = dwResv;
    }

    public String getSzTSD()
    {
        return szTSD;
    }

    public void setSzTSD(String szTSD)
    {
        this.szTSD = szTSD;
    }

    public String getSzTitle()
    {
        return szTitle;
    }

    public void setSzTitle(String szTitle)
    {
        this.szTitle = szTitle;
    }

    public String getSzContent()
    {
        return szContent;
    }

    public void setSzContent(String szContent)
    {
        this.szContent = szContent;
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes and numbers printed bare, so an unset string
        // shows as 'null'.
        return "IMCommonMsgInfo{" + "wIMID=" + wIMID + ", dwSrcUID=" + dwSrcUID + ", bAppType=" + bAppType + ", dwDstUID=" + dwDstUID + ", szSUDispName='" + szSUDispName + '\'' + ", dwMsgID=" + dwMsgID + ", dwResv=" + dwResv + ", szTSD='" + szTSD + '\'' + ", szTitle='" + szTitle + '\'' + ", szContent='" + szContent + '\'' + '}';
    }
}
