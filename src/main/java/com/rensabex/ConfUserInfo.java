/*
 * Pairs a user id with one byte of rights. RequestUsersinfoConf takes an array of these, and the
 * no-argument constructor plus setters let an entry start empty and be filled in later.
 */
package com.rensabex;

public class ConfUserInfo {
    private int dwUserID;
    private byte UserRight;

    public ConfUserInfo() {
    }

    public ConfUserInfo(int dwUserID, byte UserRight) {
        this.dwUserID = dwUserID;
        this.UserRight = UserRight;
    }

    public int getDwUserID() {
        return dwUserID;
    }

    public void setDwUserID(int dwUserID) {
        this.dwUserID = dwUserID;
    }

    public byte getUserRight() {
        return UserRight;
    }

    public void setUserRight(byte UserRight) {
        this.UserRight = UserRight;
    }

    @Override
    public String toString() {
        return "ConfUserInfo{" +
                "dwUserID=" + dwUserID +
                ", UserRight=" + UserRight +
                '}';
    }
}
