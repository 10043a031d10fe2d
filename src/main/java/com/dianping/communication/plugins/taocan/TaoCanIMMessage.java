/*
 * Chat message model for a set-meal package card, filled through chained setters by
 * TaoCanMessageTranslator and read by TaoCanItemInChatViewHolder. It holds an id, a name, a title,
 * a description, a cover image and two prices. Its translator is resolved through BellKit by type
 * 3 rather than referenced directly.
 */
package com.dianping.communication.plugins.taocan;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

public class TaoCanIMMessage extends BaseMessage {

    /**
     * Sent as the whole message text by TaoCanMessageTranslator.setContentToSend.
     */
    private String taocanID;

    private String taocanName;

    /**
     * Filled from the unit's unitName and shown as the card's heading.
     */
    private String taocanTitle;

    private String coverImgUrl;

    /**
     * The translator fills this from the unit's salePrice; the view shows it as the current price.
     */
    private double maketPrice;

    /**
     * The translator fills this from the unit's marketPrice; the view shows it struck through.
     */
    private double originPrice;


    private String taocanDes;

    public static TaoCanIMMessage build() {
        return new TaoCanIMMessage();
    }


    public TaoCanIMMessage taocanTitle(String taocanTitle) {
        this.taocanTitle = taocanTitle;
        return this;
    }

    public TaoCanIMMessage taocanID(String taocanid) {
        this.taocanID = taocanid;
        return this;
    }

    public TaoCanIMMessage taocanName(String name) {
        this.taocanName = name;
        return this;
    }

    public TaoCanIMMessage taocanDes(String des) {
        this.taocanDes = des;
        return this;
    }

    public TaoCanIMMessage coverImageUrl(String coverimgurl) {
        this.coverImgUrl = coverimgurl;
        return this;
    }

    public TaoCanIMMessage maketPrice(double maketprice) {
        this.maketPrice = maketprice;
        return this;
    }


    public TaoCanIMMessage oringinPrice(double originprice) {
        this.originPrice = originprice;
        return this;
    }


    public String getTaocanTitle() {
        return taocanTitle;
    }

    public String getTaocanID() {
        return taocanID;
    }

    public String getTaocanName() {
        return taocanName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public double getMaketPrice() {
        return maketPrice;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public String getTaocanDes() {
        return taocanDes;
    }


    @Override
    public IMessageTranslator getTranslate() {
        // Looks the translator up in BellKit's registry under type 3, the same number
        // TaoCanFuntionItem.getType() returns.
        return BellKit.getInstance().getTranslate(3);
    }
}
