/*
 * Holds one group-deal chat message: title, deal id, name, cover URL and two prices. Each setter
 * assigns a field and returns this, so callers chain calls after build(), as TuanMessageTranslator
 * does. Any price left unset reads as 0.0.
 */
package com.dianping.communication.plugins.tuan;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

public class TuanIMMessage extends BaseMessage {

private String tuanTitle;
private String dealID;
private String tuanName;
private String coverImgUrl;
private double originPrice;
private double maketPrice;

public static TuanIMMessage build(){
        return new TuanIMMessage();
        }

public TuanIMMessage tuanTitle(String tuanTitle){
        this.tuanTitle = tuanTitle;
        return this;
        }
public TuanIMMessage dealID(String dealid){
        this.dealID = dealid;
        return this;
        }
public TuanIMMessage tuanName(String name){
        this.tuanName = name;
        return this;
        }
public TuanIMMessage coverImageUrl(String coverimgurl){
        this.coverImgUrl = coverimgurl;
        return this;
        }
public TuanIMMessage maketPrice(double maketprice){
        this.maketPrice = maketprice;
        return this;
        }
/**
 * This setter fills originPrice; the translator passes the source's marketPrice into it.
 */
public TuanIMMessage oringinPrice(double originprice){
        this.originPrice = originprice;
        return this;
        }
public String getTuanTitle(){
        return tuanTitle;
        }
public String getDealID(){
        return dealID;
        }
public String getTuanName(){
        return tuanName;
        }
public String getCoverImgUrl(){
        return coverImgUrl;
        }
public double getMaketPrice(){
        return maketPrice;
        }
public double getOriginPrice(){
        return originPrice;
        }

@Override
public IMessageTranslator getTranslate() {
        // The lookup uses type 6, the same value TuanFuntionItem.getType returns.
        return BellKit.getInstance().getTranslate(6);
        }
        }
