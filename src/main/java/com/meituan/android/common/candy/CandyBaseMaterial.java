/*
 * Supplies the common parts of a request description for request signing. Scheme, host, port and
 * path all come from the subclass's getFinalUri. The HTTP method is derived from isPost on first
 * use and then cached. The version comes from the subclass's own version, unless a whitelist
 * filter replaces it.
 */
package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

public abstract class CandyBaseMaterial implements CandyOriginalMaterial {
    
    /**
     * Cached by getHttpMethod; null or empty means it is recomputed on the next call.
     */
    private String httpMethod = null;
    private String signatureKey = null;
    private Map<String, String> headers = null;
    
    public String getScheme() {
        URI finalUri = getFinalUri();
        return finalUri == null ? null : finalUri.getScheme();
    }

    public String getHost() {
        URI finalUri = getFinalUri();
        return finalUri == null ? null : finalUri.getHost();
    }

    public int getPort() {
        URI finalUri = getFinalUri();
        // -1 covers both a null URI and a URI with no explicit port.
        return finalUri == null ? -1 : finalUri.getPort();
    }

    public String getPath() {
        URI finalUri = getFinalUri();
        // The raw path keeps percent-encoding, so the result matches the URI text as written.
        return finalUri == null ? null : finalUri.getRawPath();
    }

    public String getPass() {
        return getBasicAuthPassWD();
    }

    public String getUser() {
        return getBasicAuthUserName();
    }

    public String getSignatureKey() {
        // Falls back to a fixed literal until setSignatureKey supplies a non-null key.
        return this.signatureKey != null ? this.signatureKey : "YOUR_SIGNATURE_KEY";
    }

    public CandyVersion getVersion() {
    	CandyVersion version = _getVersion();
		// When a filter exists, its answer overrides _getVersion. If filter throws, the
		// _getVersion value is kept.
		if (_getFilter() != null) {
			try {
				version = _getFilter().filter(getOriginalUri());
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		// A null from either source falls back to Ver1_0.
		if(version == null) {
	        version = CandyVersion.Ver1_0;
		}
		return version;
    }

    public String getHttpMethod() {
		// Once computed, the value sticks, so later isPost changes have no effect until
		// setHttpMethod clears or replaces it.
		if (this.httpMethod != null && this.httpMethod.length() > 0) {
            return this.httpMethod;
        }
        this.httpMethod = isPost() ? "POST" : "GET";
        return this.httpMethod;
    }

    /**
     * The original and final URIs are the same value here.
     */
    public URI getOriginalUri() {
        return this.getFinalUri();
    }

    public void setHttpMethod(String currentHttpMethod) {
        httpMethod = currentHttpMethod;
    }
    
    public void setSignatureKey(String key) {
        this.signatureKey = key;
    }

    /**
     * Returns the map given to setHeaders, or null if none was set.
     */
    public Map<String, String> getOriginalHeaders() {
        return headers;
    }
    
    public void setHeaders(Map<String, String> headers){
        this.headers = headers;
    }
    
    protected abstract boolean isPost();

    protected abstract String getBasicAuthPassWD();

    protected abstract String getBasicAuthUserName();

    protected abstract URI getFinalUri();

    protected abstract CandyVersion _getVersion();
    
    protected abstract IWhiteListFilter _getFilter();
}
