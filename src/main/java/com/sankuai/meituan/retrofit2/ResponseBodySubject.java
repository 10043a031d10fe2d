package com.sankuai.meituan.retrofit2;

import java.io.InputStream;

/**
 * rewrite source, return inputStreamSubject instead of former inputStream
 */
public class ResponseBodySubject extends ResponseBody{

    private ResponseBody responseBody = null;
    private InputStreamSubject inputStreamSubject = null;
    private InputStreamObserver inputStreamObserver = null;

    public ResponseBodySubject(ResponseBody responseBody){
        this.responseBody = responseBody;
    }

    @Override
    public String contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public InputStream source() {
        // Created once and reused, so repeated source() calls return the same stream instead of a
        // fresh one from the wrapped body.
        if (inputStreamSubject == null){
            inputStreamSubject = new InputStreamSubject(responseBody.source());
            inputStreamSubject.setInputStreamObserver(inputStreamObserver);
        }
        return inputStreamSubject;
    }

    /**
     * attach a InputStreamObserver to this subject that will later attach to InputStreamSubject
     * @param inputStreamObserver observer to be attached
     */
    void setInputStreamObserver(InputStreamObserver inputStreamObserver){
        this.inputStreamObserver = inputStreamObserver;
        // Forwards an observer set after source() was first called; a null observer is forwarded
        // as is.
        if (inputStreamSubject != null){
            inputStreamSubject.setInputStreamObserver(this.inputStreamObserver);
        }
    }
}
