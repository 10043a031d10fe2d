// Repackaged Apache HttpCore type: the name/value pair of headers and forms, handed on to org.apache.http.
package com.dianping.apache.http;

public interface NameValuePair extends org.apache.http.NameValuePair {
}
