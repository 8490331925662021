package com.dorvinex.gift.pojo;

/**
 * A gift as the gift server keeps it: which app and product, who sent it to whom, since when it
 * runs and its status (300 = active, which turns the ads off). Read from and written to the
 * server as JSON.
 */
public class Reward {
    String pkgName;
    String skuId;
    String skuName;
    String fromEmailId;
    String toEmailId;
    long skuStartDate;
    int skuStatus;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getFromEmailId() {
        return fromEmailId;
    }

    public void setFromEmailId(String fromEmailId) {
        this.fromEmailId = fromEmailId;
    }

    public String getToEmailId() {
        return toEmailId;
    }

    public void setToEmailId(String toEmailId) {
        this.toEmailId = toEmailId;
    }

    public long getSkuStartDate() {
        return skuStartDate;
    }

    public void setSkuStartDate(long skuStartDate) {
        this.skuStartDate = skuStartDate;
    }

    public int getSkuStatus() {
        return skuStatus;
    }
}
