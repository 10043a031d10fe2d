package com.dianping.picasso;

/**
 * A request for one script file of a script group url.
 */
public class PicassoRequest {

    public String url;
    public String fileName;

    public PicassoRequest() {
    }

    public PicassoRequest(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }
}
