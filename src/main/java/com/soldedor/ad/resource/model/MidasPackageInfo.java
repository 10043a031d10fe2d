/*
 * Mutable bean describing one resource package: name, version, a list of integer view types, a
 * SHA1 string, a description and a package URL, plus two lists of nested entries pairing a view
 * index with a view path and a cell name with a file path. There is no logic or validation. Every
 * setter stores the given reference and every getter returns it as is, so a list read from here
 * and then changed also changes this object.
 */
package com.soldedor.ad.resource.model;

import java.util.List;

/**
 * 资源打包信息类
 */
public class MidasPackageInfo {
    private String name;
    private String Version;
    private List<Integer> viewTypes;
    private String SHA1;
    private String Desc;
    private String PackageUrl;
    private List<ViewInfoPKG> views;
    private List<PicassoInfoPKG> picassoDatas;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return Version;
    }

    /**
     * Several fields start with a capital letter, so the field name differs from the parameter
     * only by case and the bare assignment still writes the field.
     */
    public void setVersion(String version) {
        Version = version;
    }

    public List<Integer> getViewTypes() {
        return viewTypes;
    }

    public void setViewTypes(List<Integer> viewTypes) {
        this.viewTypes = viewTypes;
    }

    public String getSHA1() {
        return SHA1;
    }

    public void setSHA1(String SHA1) {
        this.SHA1 = SHA1;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getPackageUrl() {
        return PackageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        PackageUrl = packageUrl;
    }

    public List<ViewInfoPKG> getViews() {
        return views;
    }

    public void setViews(List<ViewInfoPKG> views) {
        this.views = views;
    }

    public List<PicassoInfoPKG> getPicassoDatas() {
        return picassoDatas;
    }

    public void setPicassoDatas(List<PicassoInfoPKG> picassoDatas) {
        this.picassoDatas = picassoDatas;
    }

    public static class ViewInfoPKG {
        /**
         * These fields are package-private, so other classes in this package can set them without
         * the setters; the index is kept as a String, not a number.
         */
        String viewIndex;
        String viewPath;

        public String getViewIndex() {
            return viewIndex;
        }

        public void setViewIndex(String viewIndex) {
            this.viewIndex = viewIndex;
        }

        public String getViewPath() {
            return viewPath;
        }

        public void setViewPath(String viewPath) {
            this.viewPath = viewPath;
        }
    }

    public static class PicassoInfoPKG {
        String cellName;
        String filePath;

        public String getCellName() {
            return cellName;
        }

        public void setCellName(String cellName) {
            this.cellName = cellName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
