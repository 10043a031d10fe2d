/*
 * A chat message model for a physician card. It holds the title, name, description, cover image
 * URL and physician id. Chaining setters are filled on receipt by PhysicianMessageTranslator, and
 * getters are read by the chat view holder and by the translator when sending. Every field stays
 * null until it is set.
 */
package com.dianping.communication.plugins.physician;

import com.dianping.parrot.kit.commons.model.BaseMessage;

public class PhysicianMessage extends BaseMessage {

    private String physicianTitle, physicianName, physicianDes, coverImgUrl, physicianID;

    public PhysicianMessage() {
    }

    public static PhysicianMessage build() {
        return new PhysicianMessage();
    }

    /**
     * The id is the only field the translator puts into an outgoing message.
     */
    public PhysicianMessage physicianID(String physicianID) {
        this.physicianID = physicianID;
        return this;
    }

    public PhysicianMessage physicianName(String name) {
        physicianName = name;
        return this;
    }

    public PhysicianMessage physicianDes(String des) {
        physicianDes = des;
        return this;
    }

    public PhysicianMessage coverImgUrl(String imgUrl) {
        coverImgUrl = imgUrl;
        return this;
    }

    public PhysicianMessage physicianTitle(String title) {
        physicianTitle = title;
        return this;
    }

    public String getPhysicianID() {
        return physicianID;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public String getPhysicianDes() {
        return physicianDes;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getPhysicianTitle() {
        return physicianTitle;
    }
}
