/*
 * Holds a product's media limits and its name as six strings, and parcels them for passing between
 * Android components. writeToParcel and the Parcel constructor used by CREATOR handle the fields
 * in one shared order; changing one list without the other misaligns every value after the change.
 * Values are kept as given text, with no numeric parsing.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marked deprecated, so each use draws a compiler warning; parcelling still works normally.
 */
@Deprecated
public class ProductBean implements Parcelable {

    /**
     * Field names start in lowercase while the accessors capitalise that first letter, for example
     * getBMaxFrameRate reads bMaxFrameRate. Any mapping that goes by field name or by accessor
     * name sees different spellings.
     */
    private String bMaxFrameRate;
    private String wMaxResolusion;
    private String wMaxBitRate;
    private String wDefaultUI;
    /**
     * Unlike the other fields, this one starts with a capital letter, so its field name and
     * accessor suffix match exactly.
     */
    private String ProductName;
    private String bMaxBroadcastVideos;

    public String getBMaxFrameRate() {
        return bMaxFrameRate;
    }

    /**
     * The parameter is capitalised, but the value is stored in the lowercase field.
     */
    public void setBMaxFrameRate(String BMaxFrameRate) {
        this.bMaxFrameRate = BMaxFrameRate;
    }

    public String getWMaxResolusion() {
        return wMaxResolusion;
    }

    public void setWMaxResolusion(String WMaxResolusion) {
        this.wMaxResolusion = WMaxResolusion;
    }

    public String getWMaxBitRate() {
        return wMaxBitRate;
    }

    public void setWMaxBitRate(String WMaxBitRate) {
        this.wMaxBitRate = WMaxBitRate;
    }

    public String getWDefaultUI() {
        return wDefaultUI;
    }

    public void setWDefaultUI(String WDefaultUI) {
        this.wDefaultUI = WDefaultUI;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getBMaxBroadcastVideos() {
        return bMaxBroadcastVideos;
    }

    public void setBMaxBroadcastVideos(String BMaxBroadcastVideos) {
        this.bMaxBroadcastVideos = BMaxBroadcastVideos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Position in this sequence is the only link to the right field when reading back, so keep
        // it in step with the constructor below.
        dest.writeString(this.bMaxFrameRate);
        dest.writeString(this.wMaxResolusion);
        dest.writeString(this.wMaxBitRate);
        dest.writeString(this.wDefaultUI);
        dest.writeString(this.ProductName);
        dest.writeString(this.bMaxBroadcastVideos);
    }

    public ProductBean() {
    }

    /**
     * Reads the six strings in the order writeToParcel wrote them; a null written there comes back
     * as null.
     */
    protected ProductBean(Parcel in) {
        this.bMaxFrameRate = in.readString();
        this.wMaxResolusion = in.readString();
        this.wMaxBitRate = in.readString();
        this.wDefaultUI = in.readString();
        this.ProductName = in.readString();
        this.bMaxBroadcastVideos = in.readString();
    }

    /**
     * Must stay public, static and named CREATOR so Android can rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProductBean> CREATOR = new Parcelable.Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel source) {
            return new ProductBean(source);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };
}
