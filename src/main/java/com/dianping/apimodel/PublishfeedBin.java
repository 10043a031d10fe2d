/*
 * Describes a POST call whose body carries the feed fields and whose response is decoded as
 * NewsFeedResultDo; callers set the public fields, buildUrl returns the fixed endpoint and
 * buildParams collects every non-null field.
 */
package com.dianping.apimodel;

import com.dianping.model.NewsFeedResultDo;

import java.util.ArrayList;

public final class PublishfeedBin extends BasePostRequestBin {
    public String content;

    public String devicefingerprint;

    /**
     * piclist is a single string, so several pictures must already be joined into one value before
     * it is set.
     */
    public String piclist;

    /**
     * shopid and topicid are Integers and are sent as their decimal text.
     */
    public Integer shopid;

    public String tag;

    public Integer topicid;

    public String topicname;

    public String videourl;

    private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/publishfeed.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 1;

    public PublishfeedBin() {
        this.protocolType = 1;
        this.decoder = NewsFeedResultDo.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = true;
    }

    /**
     * url生成方法
     */
    @Override
    protected String buildUrl() {
        return "http://mapi.dianping.com/mapi/dpwedmer/publishfeed.bin";
    }

    /**
     * post参数生成方法
     */
    @Override
    protected String[] buildParams() {
        // Pairs are added in a fixed order starting with shopid; for example shopid=12 and content
        // "hi" with the rest null yield {"shopid", "12", "content", "hi"}.
        ArrayList<String> params = new ArrayList<String>();
        if (this.shopid != null) {
            params.add("shopid");
            params.add(this.shopid.toString());
        }
        if (this.content != null) {
            params.add("content");
            params.add(this.content);
        }
        if (this.piclist != null) {
            params.add("piclist");
            params.add(this.piclist);
        }
        if (this.tag != null) {
            params.add("tag");
            params.add(this.tag);
        }
        if (this.videourl != null) {
            params.add("videourl");
            params.add(this.videourl);
        }
        if (this.topicname != null) {
            params.add("topicname");
            params.add(this.topicname);
        }
        if (this.topicid != null) {
            params.add("topicid");
            params.add(this.topicid.toString());
        }
        if (this.devicefingerprint != null) {
            params.add("devicefingerprint");
            params.add(this.devicefingerprint);
        }
        return params.toArray(new String[params.size()]);
    }
}
