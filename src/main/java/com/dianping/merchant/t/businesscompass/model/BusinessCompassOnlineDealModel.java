// Row model of the business compass: one online deal of a shop with its price, consumption, days
// online, product and type.
package com.dianping.merchant.t.businesscompass.model;

/**
 * Plain holder with no logic: each setter stores its argument unchanged and each getter returns
 * it, so values are never checked or converted here.
 */
public class BusinessCompassOnlineDealModel {
    private String dealGroupName;
    /**
     * The price and both consumption figures are held as strings, so any number formatting happens
     * before they are set, and the getters hand back that text as is.
     */
    private String dealPrice;
    private String consumeAmount;
    private String totalConsumeAmount;
    private String discountInfo;
    /**
     * The int fields start at 0 and the strings at null until their setters run, so a model read
     * before it is filled shows 0 days and null text.
     */
    private int onlineDays;
    private int product;
    private int type;

    public String getDealGroupName() {
        return dealGroupName;
    }

    public void setDealGroupName(String dealGroupName) {
        this.dealGroupName = dealGroupName;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(String consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    public String getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(String totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public int getOnlineDays() {
        return onlineDays;
    }

    public void setOnlineDays(int onlineDays) {
        this.onlineDays = onlineDays;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
