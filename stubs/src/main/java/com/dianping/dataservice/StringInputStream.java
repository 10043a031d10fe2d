// Stand-in for the vendor data-service library: a request body part made of a string.
package com.dianping.dataservice;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * The string's UTF-8 bytes as a stream, so it can be chained with other body parts.
 */
public class StringInputStream extends ByteArrayInputStream {

    public StringInputStream(String str) {
        super(str.getBytes(Charset.forName("UTF-8")));
    }
}
