/*
 * Carries one conference-join notice between Android components as a Parcelable: numeric user, app
 * and conference IDs plus names, a szCPwd string, an anonymity flag and a string TSd.
 * writeToParcel and the protected Parcel constructor must write and read the same fields in the
 * same order, and CREATOR is how the platform rebuilds instances from that stream. Two instances
 * count as equal, and hash alike, whenever their wConfID matches, so a set or map keeps at most
 * one entry per conference.
 */
package com.control.conferenceMng;

import android.os.Parcel;
import android.os.Parcelable;

public class IMJoinConfInfo implements Parcelable
{
    public short wReceiveType;
    public short wIMID;
    public int dwSrcUID; //数据的源UID
    public short bAppType;
    public int dwDstUID;
    public int wConfID;
    public String szSUDispName;
    public String szCName;
    public String szDUName;
    public String szCPwd;
    public String szDUDispName;
    public boolean isAnon;
    public short LgType;
    public String TSd;
    /**
     * Fourteen-digit, year-first date-time pattern; being static it is not written to the parcel.
     */
    public static final String PUSH_TIME_FROMAT = "yyyyMMddHHmmss";
    public int notifyId;
    public int ignoreType;

    @Override
    public String toString()
    {
        return "IMJoinConfInfo{" + "wReceiveType=" + wReceiveType + ", wIMID=" + wIMID + ", dwSrcUID=" + dwSrcUID + ", bAppType=" + bAppType + ", dwDstUID=" + dwDstUID + ", wConfID=" + wConfID + ", szSUDispName='" + szSUDispName + '\'' + ", szCName='" + szCName + '\'' + ", szDUName='" + szDUName + '\'' + ", szCPwd='" + szCPwd + '\'' + ", szDUDispName='" + szDUDispName + '\'' + ", isAnon=" + isAnon + ", LgType=" + LgType + ", TSd=" + TSd + '}';
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof IMJoinConfInfo)
        {

            // Every field other than wConfID is ignored, so notices that differ in users or names
            // still compare equal.
            if (this.wConfID == ((IMJoinConfInfo) obj).wConfID)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Returning wConfID keeps hashCode consistent with equals, which also looks only at
        // wConfID.
        return wConfID;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Short fields are widened to int here and cast back to short on read; the order of these
        // writes is the contract the Parcel constructor depends on.
        dest.writeInt(this.wReceiveType);
        dest.writeInt(this.wIMID);
        dest.writeInt(this.dwSrcUID);
        dest.writeInt(this.bAppType);
        dest.writeInt(this.dwDstUID);
        dest.writeInt(this.wConfID);
        dest.writeString(this.szSUDispName);
        dest.writeString(this.szCName);
        dest.writeString(this.szDUName);
        dest.writeString(this.szCPwd);
        dest.writeString(this.szDUDispName);
        // The boolean travels as one byte, 1 for true and 0 for false, and is restored by
        // comparing the byte with 1.
        dest.writeByte(isAnon ? (byte) 1 : (byte) 0);
        // ignoreType sits between isAnon and LgType in the stream, so the constructor reads it at
        // the same position; moving it on one side only shifts every later field.
        dest.writeInt(this.ignoreType);
        dest.writeInt(this.LgType);
        dest.writeString(this.TSd);
    }

    public IMJoinConfInfo()
    {
    }

    protected IMJoinConfInfo(Parcel in)
    {
        // Reads in exactly writeToParcel's order, narrowing the int values back to short where the
        // field is short.
        this.wReceiveType = (short) in.readInt();
        this.wIMID = (short) in.readInt();
        this.dwSrcUID = in.readInt();
        this.bAppType = (short) in.readInt();
        this.dwDstUID = in.readInt();
        this.wConfID = in.readInt();
        this.szSUDispName = in.readString();
        this.szCName = in.readString();
        this.szDUName = in.readString();
        this.szCPwd = in.readString();
        this.szDUDispName = in.readString();
        this.isAnon = in.readByte() == 1;
        this.ignoreType = in.readInt();
        this.LgType = (short) in.readInt();
        this.TSd = in.readString();
    }

    public static final Parcelable.Creator<IMJoinConfInfo> CREATOR = new Parcelable.Creator<IMJoinConfInfo>()
    {
        @Override
        public IMJoinConfInfo createFromParcel(Parcel source)
        {
            return new IMJoinConfInfo(source);
        }

        @Override
        public IMJoinConfInfo[] newArray(int size)
        {
            return new IMJoinConfInfo[size];
        }
    };
}
