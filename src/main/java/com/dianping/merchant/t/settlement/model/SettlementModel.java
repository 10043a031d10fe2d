/*
 * A plain mutable holder for one settlement entry: a product name and numeric product type, a
 * settlement name and numeric settlement type, and a list of DPObject entries. SettlementItem
 * reads the product type to choose an icon and its layout, and shows the two names.
 */
package com.dianping.merchant.t.settlement.model;

import com.dianping.archive.DPObject;

import java.util.ArrayList;

public class SettlementModel {
    String productName;
    /**
     * SettlementItem.setSettlementInfo handles only the values 1, 3, 7 and 8; any other value
     * leaves that item's views as they were.
     */
    int productType;
    String settlementName;
    int settlementType;
    ArrayList<DPObject> typeList;
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public  int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getSettlementName() {
        return settlementName;
    }

    public void setSettlementName(String settlementName) {
        this.settlementName = settlementName;
    }

    public int getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(int settlementType) {
        this.settlementType = settlementType;
    }

    public ArrayList<DPObject> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<DPObject> typeList) {
        this.typeList = typeList;
    }
}
