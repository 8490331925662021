package com.dorvinex.gift.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseItem implements Parcelable {
    String skuName;
    String skuId;

    public PurchaseItem() {}

    public PurchaseItem(Parcel in) {
        skuName = in.readString();
        skuId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuName);
        dest.writeString(skuId);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PurchaseItem createFromParcel(Parcel in) {
            return new PurchaseItem(in);
        }

        @Override
        public PurchaseItem[] newArray(int size) {
            return new PurchaseItem[size];
        }
    };

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    @Override
    public String toString() {
        return "PurchaseItem{" +
                "skuName='" + skuName + '\'' +
                ", skuId='" + skuId + '\'' +
                '}';
    }
}
