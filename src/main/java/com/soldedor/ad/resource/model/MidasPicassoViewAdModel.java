/*
 * Plain mutable holder for cell JSON data, a feedback string array, a layout JS string and a
 * layout name, with no validation; nothing here converts it to or from MidasPicassoModel.
 */
package com.soldedor.ad.resource.model;

/**
 * picasso数据类
 */
public class MidasPicassoViewAdModel {
    private String cellJsonData;
    /**
     * The array is kept by reference, not copied, in both the setter and the getter.
     */
    private String[] feedback;
    private String layoutJSStr;
    private String layoutName;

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
}
