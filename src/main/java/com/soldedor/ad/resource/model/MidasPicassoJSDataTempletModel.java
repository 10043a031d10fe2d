/*
 * Plain mutable holder for one template: a cell name, a JS file path, the JS data as a string and
 * a version, all null until set; no method checks or links them.
 */
package com.soldedor.ad.resource.model;

/**
 * picasso json 数据视图模板
 */
public class MidasPicassoJSDataTempletModel {
    private String cellName;
    private String jsFilePath;
    /**
     * Holds the data text itself, separate from the path kept in jsFilePath.
     */
    private String jsData;
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public String getJsData() {
        return jsData;
    }

    public void setJsData(String jsData) {
        this.jsData = jsData;
    }

    public String getJsFilePath() {
        return jsFilePath;
    }

    public void setJsFilePath(String jsFilePath) {
        this.jsFilePath = jsFilePath;
    }

}
