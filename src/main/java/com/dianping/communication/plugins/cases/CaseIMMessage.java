/*
 * A chat message model for a case, holding its id, title, name, description and cover image URL.
 * Its setters return this so the translator can chain them. getTranslate looks up the translator
 * that BellKit has registered under 4, the same number as the case function item's type.
 */
package com.dianping.communication.plugins.cases;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

public class CaseIMMessage extends BaseMessage {


    private String coverImgUrl;
    private String caseName;
    private String caseID;
    private String caseDes;
    private String caseTitle;


    public static CaseIMMessage build() {
        return new CaseIMMessage();
    }


    /**
     * Each setter stores its value and returns this, so calls can be chained.
     */
    public CaseIMMessage caseID(String caseid) {
        this.caseID = caseid;
        return this;
    }


    public CaseIMMessage caseTitle(String caseTitle) {
        this.caseTitle = caseTitle;
        return this;
    }

    public CaseIMMessage caseName(String name) {
        this.caseName = name;
        return this;
    }

    public CaseIMMessage caseDes(String description) {
        this.caseDes = description;
        return this;
    }

    public CaseIMMessage coverImageUrl(String coverimgurl) {
        this.coverImgUrl = coverimgurl;
        return this;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }


    public String getCaseName() {
        return caseName;
    }


    public String getCaseID() {
        return caseID;
    }


    public String getCaseDes() {
        return caseDes;
    }


    public String getCaseTitle() {
        return caseTitle;
    }


    @Override
    public IMessageTranslator getTranslate() {
        return BellKit.getInstance().getTranslate(4);
    }
}
