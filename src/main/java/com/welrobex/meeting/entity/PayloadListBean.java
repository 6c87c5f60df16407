package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The carrier's free-data packages of a phone number, oldest first; the last one is the current.
 */
public class PayloadListBean implements Parcelable {
    private List<PayloadBean> payload;

    public List<PayloadBean> getPayload() {
        return payload;
    }

    /** Null when there is no package. */
    public PayloadBean getLastPayload() {
        return payload == null || payload.isEmpty() ? null : payload.get(payload.size() - 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.payload);
    }

    protected PayloadListBean(Parcel in) {
        this.payload = in.createTypedArrayList(PayloadBean.CREATOR);
    }

    public static final Parcelable.Creator<PayloadListBean> CREATOR = new Parcelable.Creator<PayloadListBean>() {
        @Override
        public PayloadListBean createFromParcel(Parcel source) {
            return new PayloadListBean(source);
        }

        @Override
        public PayloadListBean[] newArray(int size) {
            return new PayloadListBean[size];
        }
    };

    /**
     * One package: flowUse and quantity in MB, status "0" active, "1" used up, "2" ended.
     */
    public static class PayloadBean implements Parcelable {
        private String productName;
        private String flowUse;
        private String quantity;
        private String status;
        private String startDate;
        private String endDate;

        public String getProductName() {
            return productName;
        }

        public String getFlowUse() {
            return flowUse;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getStatus() {
            return status;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.productName);
            dest.writeString(this.flowUse);
            dest.writeString(this.quantity);
            dest.writeString(this.status);
            dest.writeString(this.startDate);
            dest.writeString(this.endDate);
        }

        protected PayloadBean(Parcel in) {
            this.productName = in.readString();
            this.flowUse = in.readString();
            this.quantity = in.readString();
            this.status = in.readString();
            this.startDate = in.readString();
            this.endDate = in.readString();
        }

        public static final Parcelable.Creator<PayloadBean> CREATOR = new Parcelable.Creator<PayloadBean>() {
            @Override
            public PayloadBean createFromParcel(Parcel source) {
                return new PayloadBean(source);
            }

            @Override
            public PayloadBean[] newArray(int size) {
                return new PayloadBean[size];
            }
        };
    }
}
