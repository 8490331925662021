package com.dorvinex.gift.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class IAPDetails implements Parcelable {
    String skuId;
    long purchaseDate;

    public IAPDetails() {}

    public IAPDetails(Parcel in) {
        skuId = in.readString();
        purchaseDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuId);
        dest.writeLong(purchaseDate);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public IAPDetails createFromParcel(Parcel in) {
            return new IAPDetails(in);
        }

        @Override
        public IAPDetails[] newArray(int size) {
            return new IAPDetails[size];
        }
    };

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    @Override
    public String toString() {
        return "IAPDetails{" +
                "skuId='" + skuId + '\'' +
                ", purchaseDate=" + purchaseDate +
                '}';
    }
}
