/*
 * Bundles a group name, a script name and a list of script names for one request.
 */
package com.dianping.picassoclient.model;

import java.util.List;

/**
 * 单个JS文件的所有请求参数
 */

public class PicassoRequestParameter {
    public String groupName;
    public String jsName;
    public List<String> jsList;

    public PicassoRequestParameter(){}

    /**
     * Stores the given list reference as jsList, so later changes to that list show through.
     */
    public PicassoRequestParameter(String groupName, String jsName, List<String> jsArray) {
        this.groupName = groupName;
        this.jsName = jsName;
        this.jsList = jsArray;
    }

    @Override
    public String toString() {
        // A null jsList prints as nothing after "jsList=", while an empty list prints as [].
        StringBuilder jsDescription = new StringBuilder();
        if (jsList != null) {
            jsDescription.append("[");
            for(String js : jsList) {
                jsDescription.append(js).append(", ");
            }
            jsDescription.append("]");
        }
        return "PicassoRequestParameter{" +
                "groupName='" + groupName + '\'' +
                ", jsName='" + jsName + '\'' +
                ", jsList=" + jsDescription.toString() +
                '}';
    }
}
