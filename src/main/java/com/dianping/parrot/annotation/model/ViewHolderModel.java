/*
 * Holds a mutable record that ties a name to a send layout id, a receive layout id and a
 * view-holder class named as a string. The static build factory mirrors the constructor argument
 * for argument.
 */
package com.dianping.parrot.annotation.model;

public class ViewHolderModel {


    public ViewHolderModel(String extraName, int sendLayoutId, int receiveLayoutId, String viewHolderClass) {
        this.extraName = extraName;
        this.sendLayoutId = sendLayoutId;
        this.receiveLayoutId = receiveLayoutId;
        this.viewHolderClass = viewHolderClass;
    }


    /**
     * The fields are public as well as exposed through getters and setters, so they can be changed
     * directly without going through any method.
     */
    public String extraName;

    /**
     * Kept as a plain int, separate from receiveLayoutId, so the two directions can use different
     * layouts.
     */
    public int sendLayoutId;

    public int receiveLayoutId;

    /**
     * Stores the class only as a name string; nothing here loads or checks it.
     */
    public String viewHolderClass;

    /**
     * Takes the same four values in the same order as the constructor.
     */
    public static ViewHolderModel build(String extraName, int sendLayoutId, int receiveLayoutId, String viewHolderClass) {
        return new ViewHolderModel(extraName, sendLayoutId, receiveLayoutId, viewHolderClass);
    }

    public String getExtraName() {
        return extraName;
    }

    public int getSendLayoutId() {
        return sendLayoutId;
    }

    public int getReceiveLayoutId() {
        return receiveLayoutId;
    }

    public String getViewHolderClass() {
        return viewHolderClass;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public void setSendLayoutId(int sendLayoutId) {
        this.sendLayoutId = sendLayoutId;
    }

    public void setReceiveLayoutId(int receiveLayoutId) {
        this.receiveLayoutId = receiveLayoutId;
    }

    public void setViewHolderClass(String viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    /**
     * Lists all four fields; the class name is printed without quotes.
     */
    @Override
    public String toString() {
        return "ViewHolderModel{" +
               "extraName='" + extraName + '\'' +
               ", sendLayoutId=" + sendLayoutId +
               ", receiveLayoutId=" + receiveLayoutId +
               ", viewHolderClass=" + viewHolderClass +
               '}';
    }
}
