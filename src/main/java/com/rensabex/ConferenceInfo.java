/*
 * Carries one conference's details as public fields and moves them between Android components
 * through Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order and with the same types, because Parcel reads values back by position. Shorts travel
 * as ints and booleans as single bytes. The tokens list and the header, firstChar and charType
 * fields are carried along but not computed here.
 */
package com.rensabex;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvanex.Tokenizer;

import java.util.ArrayList;

public class ConferenceInfo implements Parcelable {
    public String DisplayName;
    public String ConfName;
    public String ServerIP;
    public String UserName;
    public String UserPassword;
    public int ConfID;
    public short MaxUser;
    public short CurCount;
    public short ConfStatus;
    public short ServerPort;
    public short Mode;
    public boolean NeedTransConf;
    public boolean isPublic;
    public int ParentConfID;
    public String ParentConfPwd;
    /**
     * Null on a new object. After a round trip through Parcel it is always a list: writeList(null)
     * stores -1, and readList then adds nothing, so a null list comes back empty.
     */
    private ArrayList<Tokenizer.Token> tokens;
    public int charType;
    public String firstChar;
    public String header;

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<Tokenizer.Token> getTokens() {
        return this.tokens;
    }

    public void setTokens(ArrayList<Tokenizer.Token> tokens) {
        this.tokens = tokens;
    }

    @Override
    public String toString() {
        return "ConferenceInfo{" +
                "ConfName='" + ConfName + '\'' +
                ", ServerIP='" + ServerIP + '\'' +
                ", UserName='" + UserName + '\'' +
                ", UserPassword='" + UserPassword + '\'' +
                ", ConfID=" + ConfID +
                ", MaxUser=" + MaxUser +
                ", CurCount=" + CurCount +
                ", ConfStatus=" + ConfStatus +
                ", ServerPort=" + ServerPort +
                ", Mode=" + Mode +
                ", NeedTransConf=" + NeedTransConf +
                ", isPublic=" + isPublic +
                ", ParentConfID=" + ParentConfID +
                ", header='" + header + '\'' +
                ", firstChar='" + firstChar + '\'' +
                ", charType=" + charType +
                ", ParentConfPwd='" + ParentConfPwd + '\'' +
                ", DisplayName='" + DisplayName + '\'' +
                ", tokens=" + tokens +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ConfName);
        dest.writeString(this.ServerIP);
        dest.writeString(this.UserName);
        dest.writeString(this.UserPassword);
        dest.writeInt(this.ConfID);
        dest.writeInt((int) this.MaxUser);
        dest.writeInt((int) this.CurCount);
        dest.writeInt((int) this.ConfStatus);
        // Widened to int on write and cast back to short on read. A ServerPort of 40000 is already
        // -25536 as a short; writeInt(-25536) followed by a short cast of readInt gives -25536
        // again, so the bits survive.
        dest.writeInt((int) this.ServerPort);
        dest.writeInt((int) this.Mode);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.NeedTransConf ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ParentConfID);
        dest.writeString(this.header);
        dest.writeString(this.firstChar);
        dest.writeInt(this.charType);
        dest.writeString(this.ParentConfPwd);
        dest.writeString(this.DisplayName);
        // writeList writes each element through Parcel.writeValue, which throws RuntimeException
        // for a type it cannot marshal. Every Token must therefore be a type Parcel can write.
        dest.writeList(this.tokens);
    }

    public ConferenceInfo() {
    }

    /**
     * Parcelable requires this public static field named CREATOR, which Android looks up by name
     * to rebuild objects.
     */
    public static final Creator<ConferenceInfo> CREATOR = new Creator<ConferenceInfo>() {
        @Override
        public ConferenceInfo createFromParcel(Parcel source) {
            return new ConferenceInfo(source);
        }

        @Override
        public ConferenceInfo[] newArray(int size) {
            return new ConferenceInfo[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them. Adding a field means inserting it at the
     * same position on both sides.
     */
    protected ConferenceInfo(Parcel in) {
        this.ConfName = in.readString();
        this.ServerIP = in.readString();
        this.UserName = in.readString();
        this.UserPassword = in.readString();
        this.ConfID = in.readInt();
        this.MaxUser = (short) in.readInt();
        this.CurCount = (short) in.readInt();
        this.ConfStatus = (short) in.readInt();
        this.ServerPort = (short) in.readInt();
        this.Mode = (short) in.readInt();
        this.NeedTransConf = in.readByte() != 0;
        this.isPublic = in.readByte() != 0;
        this.ParentConfID = in.readInt();
        this.header = in.readString();
        this.firstChar = in.readString();
        this.charType = in.readInt();
        this.ParentConfPwd = in.readString();
        this.DisplayName = in.readString();
        this.tokens = new ArrayList<Tokenizer.Token>();
        // The Token class's loader is passed so that readList resolves element classes through the
        // app's loader.
        in.readList(this.tokens, Tokenizer.Token.class.getClassLoader());
    }
}
