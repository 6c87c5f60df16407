/*
 * Describes one layout choice by an icon resource id, a name and two byte modes, plus an optional
 * set of further window modes that checkOtherWinMode tests.
 */
package com.welrobex.meeting.entity;

public class LayoutItemBean {
    private int iconId;
    private String name;
    private byte winMode;
    private byte displayMode;

    /**
     * This is null until setOtherWinModes is called, because the constructor does not set it.
     */
    private byte[] otherWinModes;


    public LayoutItemBean(int iconId, String name, byte winMode, byte displayMode) {

        this.iconId = iconId;
        this.name = name;
        this.winMode = winMode;
        this.displayMode = displayMode;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getWinMode() {
        return winMode;
    }

    public void setWinMode(byte winMode) {
        this.winMode = winMode;
    }

    public byte getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(byte displayMode) {
        this.displayMode = displayMode;
    }

    public void setOtherWinModes(byte[] otherWinModes) {

        // Stores the caller's array itself, so later edits to that array change what
        // checkOtherWinMode sees.
        this.otherWinModes = otherWinModes;
    }

    /**
     * Each byte is widened to int before the comparison, so a stored (byte) 0xFF matches -1, not
     * 255. A null or empty array gives false.
     */
    public boolean checkOtherWinMode(int checkedWinMode) {

        if (otherWinModes != null) {
            for (byte otherWinMode : otherWinModes) {
                if (otherWinMode == checkedWinMode) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
