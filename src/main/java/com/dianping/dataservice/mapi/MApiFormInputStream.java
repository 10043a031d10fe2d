/*
 * Builds the whole urlencoded body once, in the constructor, so the stream then serves fixed
 * bytes; both constructors reduce their input to a flat name, value, name, value array for encode.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * A form body, application/x-www-form-urlencoded: name=value pairs joined by '&amp;', each part
 * URL-encoded as UTF-8. Pairs whose value is null are left out.
 */
public class MApiFormInputStream extends ByteArrayInputStream {

    /**
     * DefaultMApiService sets this as the Content-Type of a request whose body is this stream and
     * whose headers name none.
     */
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    public MApiFormInputStream(List<? extends NameValuePair> form) {
        super(encode(toArray(form)));
    }

    /**
     * @param form names and values in turn, for example {"shopid", "5", "page", "1"}
     */
    public MApiFormInputStream(String... form) {
        super(encode(form));
    }

    private static String[] toArray(List<? extends NameValuePair> form) {
        // Pair i lands at slots 2i and 2i+1, so two pairs fill a four-slot array.
        String[] array = new String[form.size() * 2];
        for (int i = 0; i < form.size(); i++) {
            array[i * 2] = form.get(i).getName();
            array[i * 2 + 1] = form.get(i).getValue();
        }
        return array;
    }

    private static byte[] encode(String[] form) {
        StringBuilder sb = new StringBuilder();
        try {
            // The i + 1 bound drops a trailing name without a value, so {"a", "1", "b"} writes
            // only a=1; a null array gives an empty body.
            for (int i = 0; form != null && i + 1 < form.length; i += 2) {
                if (form[i + 1] == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
