/*
 * Plain mutable holder for a layout name, its layout JS string, cell JSON data, a feedback string
 * array and an array of GAUserInfo; it has the same four fields as MidasPicassoViewAdModel plus
 * the GAUserInfo array.
 */
package com.soldedor.ad.resource.model;

import com.dianping.widget.view.GAUserInfo;

/**
 * picasso数据类
 */
public class MidasPicassoModel {
    private String layoutName;
    private String layoutJSStr;
    private String cellJsonData;
    private String[] feedback;
    /**
     * Arrays are stored and returned by reference, so element edits made through a getter show up
     * here.
     */
    private GAUserInfo[] gaUserInfo;

    public String getCellJsonData() {
        return cellJsonData;
    }

    public void setCellJsonData(String cellJsonData) {
        this.cellJsonData = cellJsonData;
    }

    public String[] getFeedback() {
        return feedback;
    }

    public void setFeedback(String[] feedback) {
        this.feedback = feedback;
    }

    public String getLayoutJSStr() {
        return layoutJSStr;
    }

    public void setLayoutJSStr(String layoutJSStr) {
        this.layoutJSStr = layoutJSStr;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;

    }

    public GAUserInfo[] getGaUserInfo() {
        return gaUserInfo;
    }

    public void setGaUserInfo(GAUserInfo[] gaUserInfo) {
        this.gaUserInfo = gaUserInfo;
    }
}
