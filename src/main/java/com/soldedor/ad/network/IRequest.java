/*
 * Describes one HTTP request for the IHttpClient implementations: URL, method, body as string or
 * stream, form fields, headers, media type, gzip flag and timeout. Method and body can be changed
 * after creation.
 */
package com.soldedor.ad.network;

import java.io.InputStream;
import java.util.Map;

public interface IRequest {

    public String getUrl();

    public String getMethod();

    public void setMethod(String method);

    public InputStream getInput();

    public void setInput(InputStream inputStream);

    public String[] getForms();

    public String getRequestBody();

    public void setRequestBody(String requestBody);

    public String getMediaType();

    public Map<String, Object> getHeaders();

    public boolean isGzip();

    public int getTimeout();
}
