/*
 * Holds a mutable pair of strings: a name, stored as extraName, and a function item value. The
 * static build factory does exactly what the constructor does.
 */
package com.dianping.parrot.annotation.model;

public class FunctionItemModel {


    public static FunctionItemModel build(String name, String functionItem) {
        return new FunctionItemModel(name, functionItem);
    }

    public FunctionItemModel(String name, String functionItem) {
        this.extraName = name;
        this.functionItem = functionItem;
    }

    /**
     * Fields are public and have setters, so any holder of a reference can change them.
     */
    public String extraName;
    public String functionItem;

    public String getExtraName() {
        return extraName;
    }

    public String getFunctionItem() {
        return functionItem;
    }

    public void setExtraName(String name) {
        this.extraName = name;
    }

    public void setFunctionItem(String functionItem) {
        this.functionItem = functionItem;
    }

    /**
     * The output labels extraName as "name".
     */
    @Override
    public String toString() {
        return "FunctionItemModel{" +
               "name='" + extraName + '\'' +
               ", functionItem=" + functionItem +
               '}';
    }
}
