// Stand-in for the Titans bridge argument model of share: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class ShareTitans {
    public String title;
    public String desc;
    public String image;
    public String url;
    public String content;
    public String extra;
    public int feed;

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.has("title") ? json.opt("title").toString() : title;
        desc = json.has("desc") ? json.opt("desc").toString() : desc;
        image = json.has("image") ? json.opt("image").toString() : image;
        url = json.has("url") ? json.opt("url").toString() : url;
        content = json.has("content") ? json.opt("content").toString() : content;
        extra = json.has("extra") ? json.opt("extra").toString() : extra;
        feed = json.optInt("feed", feed);
    }
}
