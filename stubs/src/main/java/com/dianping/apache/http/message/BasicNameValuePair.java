// Repackaged Apache HttpCore type: a plain name/value pair, handed on to org.apache.http.message.BasicNameValuePair.
package com.dianping.apache.http.message;

import com.dianping.apache.http.NameValuePair;

public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair implements NameValuePair {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
