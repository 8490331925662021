package com.dorvinex.gift.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SyncRewardDetails implements Parcelable {
    String pkgName;
    String data;
    List<IAPDetails> iapDetailsList;

    public SyncRewardDetails() {}

    public SyncRewardDetails(Parcel in) {
        pkgName = in.readString();
        data = in.readString();
        iapDetailsList = new ArrayList<>();
        in.readTypedList(iapDetailsList, IAPDetails.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(data);
        dest.writeTypedList(iapDetailsList);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SyncRewardDetails createFromParcel(Parcel in) {
            return new SyncRewardDetails(in);
        }

        @Override
        public SyncRewardDetails[] newArray(int size) {
            return new SyncRewardDetails[size];
        }
    };

    public String getData() {
        return data;
    }

    public List<IAPDetails> getIapDetailsList() {
        return iapDetailsList;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIapDetailsList(List<IAPDetails> iapDetailsList) {
        this.iapDetailsList = iapDetailsList;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public String toString() {
        return "SyncRewardDetails{" +
                "pkgName='" + pkgName + '\'' +
                ", data='" + data + '\'' +
                ", iapDetailsList=" + iapDetailsList +
                '}';
    }
}
