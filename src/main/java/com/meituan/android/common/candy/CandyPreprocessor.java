/*
 * Builds a signed copy of a request URI from a CandyOriginalMaterial. getRequestUri appends
 * timestamp, user-agent digest, nonce and optional version query parameters.
 * getParametersSignature then collects the query pairs, and for form-urlencoded bodies the body
 * pairs too. It percent-encodes them, sorts them by key then value, and joins them after the HTTP
 * method and a normalized scheme/host/path string. Those bytes, with any non-form body appended
 * raw, go to a native call whose non-empty result becomes the __skcy parameter. The version read
 * from the material in the constructor decides which parts enter that string.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.impl.client.RequestWrapper;

public class CandyPreprocessor {
    private static final String TAG = "CandyPreprocessor ";
    CandyOriginalMaterial candyOriginalMaterial;
    RequestWrapper requestWrapper;
    /**
     * Defaults to Ver1_0, but the constructor replaces it with the material's version. Ver1_0 adds
     * scheme, user, host and port to the base string plus a __sksc pair; other versions add a
     * __skvs query parameter instead.
     */
    CandyVersion version = CandyVersion.Ver1_0;
    /**
     * Maps single characters to uppercase percent escapes; this class reads only the entries for
     * !, ', (, ) and *, inside specialPercentEncode.
     */
    public static final Map<String, String> percentEncodingMap;

    static {
        // Percent-encoding table for reserved and special characters
        percentEncodingMap = new HashMap<String, String>();
        percentEncodingMap.put("!", "%21");
        percentEncodingMap.put("#", "%23");
        percentEncodingMap.put("$", "%24");
        percentEncodingMap.put("&", "%26");
        percentEncodingMap.put("'", "%27");
        percentEncodingMap.put("(", "%28");
        percentEncodingMap.put(")", "%29");
        percentEncodingMap.put("*", "%2A");
        percentEncodingMap.put("+", "%2B");
        percentEncodingMap.put(",", "%2C");
        percentEncodingMap.put("/", "%2F");
        percentEncodingMap.put(":", "%3A");
        percentEncodingMap.put(";", "%3B");
        percentEncodingMap.put("=", "%3D");
        percentEncodingMap.put("?", "%3F");
        percentEncodingMap.put("@", "%40");
        percentEncodingMap.put("[", "%5B");
        percentEncodingMap.put("]", "%5D");
        percentEncodingMap.put("\n", "%0A"); // Line Feed
        percentEncodingMap.put("\r", "%0D"); // Carriage Return
        percentEncodingMap.put("\r\n", "%0D%0A"); // Carriage Return + Line Feed
        percentEncodingMap.put(" ", "%20"); // Space
        percentEncodingMap.put("\"", "%22"); // Double quote
        percentEncodingMap.put("%", "%25");
        percentEncodingMap.put("-", "%2D");
        percentEncodingMap.put(".", "%2E");
        percentEncodingMap.put("<", "%3C");
        percentEncodingMap.put(">", "%3E");
        percentEncodingMap.put("\\", "%5C");
        percentEncodingMap.put("^", "%5E");
        percentEncodingMap.put("_", "%5F");
        percentEncodingMap.put("`", "%60");
        percentEncodingMap.put("{", "%7B");
        percentEncodingMap.put("|", "%7C");
        percentEncodingMap.put("}", "%7D");
        percentEncodingMap.put("~", "%7E");
    }

    public CandyPreprocessor(CandyOriginalMaterial candyOriginalMaterial) {
        this.candyOriginalMaterial = candyOriginalMaterial;
        version = candyOriginalMaterial.getVersion();
    }

    /**
     * Returns null while no RequestWrapper is set, otherwise all headers of the wrapped request.
     */
    public Header[] getHeaders() {
        return requestWrapper == null ? null : requestWrapper.getAllHeaders();
    }

    /**
     * Throws when the context, material, signature key or original URI is missing. The __sk
     * parameters are appended before the signature is computed, so they are covered by it. __skcy
     * is appended last and is therefore not part of what it signs.
     */
    public URI getRequestUri(Context context) throws Exception {
        if (context == null) {
            throw new Exception("CandyPreprocessor context is null");
        }
        if (candyOriginalMaterial == null) {
            throw new Exception("CandyPreprocessor CandyOriginalMaterial is null");
        }
        if (TextUtils.isEmpty(candyOriginalMaterial.getSignatureKey())) {
            throw new Exception("CandyPreprocessor Key is null");
        }
        if (candyOriginalMaterial.getOriginalUri() == null) {
            throw new Exception("CandyPreprocessor finalURI is null");
        }
        // 获取一个新的URI
        Uri originalUri = Uri.parse(candyOriginalMaterial.getOriginalUri().toASCIIString());
        Uri.Builder builder = originalUri.buildUpon();
        builder.appendQueryParameter("__skck", candyOriginalMaterial.getSignatureKey());
        // Milliseconds since the epoch, as a decimal string.
        builder.appendQueryParameter("__skts", System.currentTimeMillis() + "");
        // A null user agent is hashed as the empty string, so __skua is always present.
        if (candyOriginalMaterial.getUserAgent() != null)
            builder.appendQueryParameter("__skua", md5(candyOriginalMaterial.getUserAgent()));
        else
            builder.appendQueryParameter("__skua", md5(""));
        // nonce
        builder.appendQueryParameter("__skno", UUID.randomUUID().toString());
        if (version != CandyVersion.Ver1_0) {
            builder.appendQueryParameter("__skvs", version.toString());
        }
        // Must run after the other __sk parameters are appended, because getParametersSignature
        // reads the query back from this builder.
        String parametersSignature = getParametersSignature(builder, context);
        // An empty signature leaves the URI without __skcy instead of failing.
        if (!TextUtils.isEmpty(parametersSignature)) {
            builder.appendQueryParameter("__skcy", parametersSignature);
        }
        return URI.create(builder.toString());
    }

    String getParametersSignature(Uri.Builder builder, Context context) throws Exception {
        if (builder == null) {
            throw new Exception("CandyPreprocessor getParametersSignature builder is null");
        }
        String normalizedURI = baseString();
        if (TextUtils.isEmpty(normalizedURI)) {
            throw new Exception("CandyPreprocessor getParametersSignature normalizedURI is null");
        }
        // 处理URL中的Parameter
        List<Entry<String, String>> list = new ArrayList<Entry<String, String>>();
        appendList(list, builder, false);
        // Only Ver1_0 signs the scheme as an extra __sksc pair.
        if (version == CandyVersion.Ver1_0) {
            //添加__sksc
            Entry<String, String> sksc = new MyEntry<String, String>("__sksc", candyOriginalMaterial
                    .getScheme()
            );
            list.add(sksc);
        }
        // Form bodies are parsed as a query string by prefixing "/?", and their decoded pairs join
        // the URL pairs before sorting. A body pair and a URL pair with the same name therefore
        // both appear.
        if (formURLEncoded() && candyOriginalMaterial.getPostContent() != null) {
            Uri uri = Uri.parse("/?" + new String(candyOriginalMaterial.getPostContent()));
            // Reassigning the local builder leaves the caller's builder, which holds the URL
            // query, untouched.
            builder = uri.buildUpon();
            appendList(list, builder, true);
        }
        List<Entry<String, String>> percentlist = getPercentList(list);
        dictionarySort(percentlist);
        // 接着是两个空格
        String normalizedParameters = getNormalizedParameters(percentlist);
        String baseString = candyOriginalMaterial.getHttpMethod() + " " + normalizedURI + " " + normalizedParameters;
        byte[] candyString;

        // Form bodies are already represented by their pairs, so only the base string is signed.
        // Other bodies, including gzip-encoded ones (formURLEncoded is false for them), are
        // appended as raw bytes after it.
        if (formURLEncoded()) {
            // getBytes uses the platform default charset.
            candyString = baseString.getBytes();
        } else if (candyOriginalMaterial.getPostContent() == null) {
            candyString = baseString.getBytes();
        } else {
            byte[] tmp = baseString.getBytes();
            candyString = new byte[tmp.length + candyOriginalMaterial.getPostContent().length];
            System.arraycopy(tmp, 0, candyString, 0, tmp.length);
            System.arraycopy(candyOriginalMaterial.getPostContent(), 0, candyString, tmp.length,
                    candyOriginalMaterial.getPostContent().length);
        }
        // The native call receives the context, the assembled bytes and a fixed label string; its
        // returned string is used as is.
        return CandyJni.getCandyDataWithKeyForJava(context, candyString, "candyKey");
    }

    // 获取请求的Scheme+user+password+host+port+path
    String baseString() throws Exception {
        if (candyOriginalMaterial == null) {
            throw new Exception("CandyPreprocessor baseString candyOriginalMaterial is null");
        }
        String base = "";
        if (version == CandyVersion.Ver1_0) {
            // 获取Scheme
            if (TextUtils.isEmpty(candyOriginalMaterial.getScheme())) {
                throw new Exception("CandyPreprocessor baseString Scheme is null");
            }
            // An empty user drops the whole credentials part, even if a password is set.
            if (TextUtils.isEmpty(candyOriginalMaterial.getUser())) {
                base = candyOriginalMaterial.getScheme() + "://";
            } else {
                base = candyOriginalMaterial.getScheme() + "://" + candyOriginalMaterial.getUser() + ":" + candyOriginalMaterial.getPass() + "@";
            }
            if (candyOriginalMaterial.getPort() == -1 || candyOriginalMaterial.getPort() == 80) {
                // 可以不带端口号
                base = base + candyOriginalMaterial.getHost();
            } else {
                base = base + candyOriginalMaterial.getHost() + ":" + candyOriginalMaterial.getPort();
            }
        }
        if (TextUtils.isEmpty(candyOriginalMaterial.getPath())) {
            base = base + "/";
        } else {
            base = base + candyOriginalMaterial.getPath();
        }
        return base;
    }

    // 添加到集合中
    void appendOneEntry(List<Entry<String, String>> list, Entry<String, String> entry) {
        // Pairs with a null or empty key are dropped; empty values are kept.
        if (!TextUtils.isEmpty(entry.getKey())) {
            list.add(entry);
        }
    }

    /**
     * Splits the built Uri's encoded query into raw pairs and decodes each one. URL queries use
     * Uri.decode, which leaves + unchanged, while form bodies use URLDecoder, which turns + into a
     * space. If UTF-8 is reported unsupported, no further pairs are added.
     */
    void appendList(List<Entry<String, String>> list, Uri.Builder builder, boolean isBody) {
        if (list == null || builder == null || builder.build() == null) {
            return;
        }
        String encodeString = builder.build().getEncodedQuery();
        List<Entry<String, String>> listTmp = new ArrayList<Entry<String, String>>();
        appendList(listTmp, encodeString);
        Iterator<Entry<String, String>> iter = listTmp.iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (isBody) {
                try {
                    key = URLDecoder.decode(key, "utf-8");
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                key = Uri.decode(key);
                value = Uri.decode(value);
            }
            Entry<String, String> oneEntry = new MyEntry<String, String>(key, value);
            appendOneEntry(list, oneEntry);
        }
    }

    /**
     * Splits on & and then on the first = only: "a=b=c" gives key a and value b=c, and "flag"
     * gives value "". "=x" and the empty piece between "&&" are dropped for their empty keys, and
     * a null or empty string adds nothing.
     */
    void appendList(List<Entry<String, String>> list, String allKeyValue) {
        if (list == null || TextUtils.isEmpty(allKeyValue)) {
            return;
        }
        String[] keyValues = allKeyValue.split("&");
        Entry<String, String> entry;
        for (String keyValue : keyValues) {
            String[] pair = keyValue.split("=", 2);
            if (pair == null || pair.length < 1) {
                continue;
            } else if (pair.length == 1) {
                entry = new MyEntry<String, String>(pair[0], "");
            } else {
                entry = new MyEntry<String, String>(pair[0], pair[1]);
            }
            appendOneEntry(list, entry);
        }
    }

    /**
     * Tells whether a one-character key is a regex metacharacter that must be escaped before it
     * serves as a replaceAll pattern.
     */
    boolean isRegularKey(String key) {
        boolean isKey = false;
        if (key.contentEquals("^") ||
                key.contentEquals("$") ||
                key.contentEquals("(") ||
                key.contentEquals(")") ||
                key.contentEquals("[") ||
                key.contentEquals("]") ||
                key.contentEquals("{") ||
                key.contentEquals("}") ||
                key.contentEquals(".") ||
                key.contentEquals("?") ||
                key.contentEquals("+") ||
                key.contentEquals("|") ||
                key.contentEquals("*") ||
                key.contentEquals("\\")) {

            isKey = true;
        }
        return isKey;
    }

    String doPercentEncode(String value) {
        // Uri.encode escapes everything except letters, digits and the listed characters, but it
        // also leaves !, ', (, ) and * as they are, so those are escaped in a second step.
        String percentValue = Uri.encode(value, "-._~");
        return specialPercentEncode(percentValue);
    }

    String specialPercentEncode(String value) {
        String percentValue = value;
        Iterator<Entry<String, String>> iter = percentEncodingMap.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            // 只处理遗漏的Special
            if (entry.getKey().contentEquals("!") ||
                    entry.getKey().contentEquals("'") ||
                    entry.getKey().contentEquals("(") ||
                    entry.getKey().contentEquals(")") ||
                    entry.getKey().contentEquals("*")) {
                // ( ) and * get a backslash, so "(" becomes the pattern \( and each occurrence
                // turns into %28.
                String needReplace = isRegularKey(entry.getKey()) ? "\\" + entry.getKey() : entry.getKey();
                percentValue = percentValue.replaceAll(needReplace, entry.getValue());
            }
        }
        return percentValue;
    }

    // 逐个处理Percent Encode
    List<Entry<String, String>> getPercentList(List<Entry<String, String>> list) {
        // Builds new entries instead of changing the input ones, so the decoded list keeps its
        // values.
        List<Entry<String, String>> percentList = new ArrayList<Entry<String, String>>();
        Iterator<Entry<String, String>> iter = list.iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            // Percent Encode
            Entry<String, String> percentEntry = new MyEntry<String, String>(doPercentEncode(entry
                    .getKey
                            ()), doPercentEncode
                    (entry.getValue()));
            percentList.add(percentEntry);
        }
        return percentList;
    }

    // 拼接成字符串
    String getNormalizedParameters(List<Entry<String, String>> percentlist) {
        // Pairs (a,1),(b,) join to a=1&b=; an empty list yields the empty string.
        String normalizedParameters = "";
        Iterator<Entry<String, String>> iter = percentlist.iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            normalizedParameters = normalizedParameters + entry.getKey() + "=" + entry.getValue() +
                    "&";
        }
        // 格式化，去掉结尾的&
        if (normalizedParameters.endsWith("&")) {
            normalizedParameters = normalizedParameters.subSequence(0, normalizedParameters.length()
                    - 1).toString();
        }
        return normalizedParameters;
    }

    /**
     * True when any original header named Content-Encoding, in any letter case, has a value
     * containing gzip in any case, such as "GZIP, br".
     */
    private boolean isGzipContentEncoding() {

    /* 如果Content-Encoding是gzip, 则不进行拼接post内容
     * 其他情况下, 默认不会被gzip压缩.
     */
        Map<String, String> originalHeaders = candyOriginalMaterial.getOriginalHeaders();
        if (originalHeaders != null) {
            for (Entry<String, String> headerEntry : originalHeaders.entrySet()) {
                if (headerEntry.getKey().equalsIgnoreCase("content-encoding")) {
                    if (headerEntry.getValue().toLowerCase().contains("gzip")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the content type contains application/x-www-form-urlencoded and no gzip
     * Content-Encoding is set. The content-type match is case-sensitive and accepts suffixes such
     * as "; charset=UTF-8".
     */
    boolean formURLEncoded() {
        boolean result = false;
        if (!isGzipContentEncoding()) {
            String contentType = candyOriginalMaterial.getContentType();
            if (contentType != null && contentType.contains
                    ("application/x-www-form-urlencoded")) {
                result = true;
            }
        }
        return result;
    }

    // 排序
    void dictionarySort(List<Entry<String, String>> percentlist) {
        // Sorting by value and then by key relies on Collections.sort being stable, so pairs end
        // up ordered by key and, for equal keys, by value. For example, (b,2),(a,9),(b,1) becomes
        // (a,9),(b,1),(b,2). String.compareTo orders by UTF-16 code units, so uppercase sorts
        // before lowercase.
        Collections.sort(percentlist, new Comparator<Entry<String, String>>() {
            @Override
            public int compare(Entry<String, String> entry1, Entry<String, String> entry2) {
                String value1 = entry1.getValue();
                String value2 = entry2.getValue();
                return value1.compareTo(value2);
            }
        });
        Collections.sort(percentlist, new Comparator<Entry<String, String>>() {
            @Override
            public int compare(Entry<String, String> entry1, Entry<String, String> entry2) {
                String key1 = entry1.getKey();
                String key2 = entry2.getKey();
                return key1.compareTo(key2);
            }
        });
    }

    /**
     * Hex MD5 of the string's default-charset bytes; null passes through as null and any failure
     * yields the empty string.
     */
    String md5(String s) {
        String md5String;
        if (s == null) {
            return s;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            md5String = new BigInteger(1, digest.digest()).toString(16);
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0f gives 31
            // characters; left-padding restores the fixed 32-character form.
            while (md5String.length() < 32) {
                md5String = "0" + md5String;
            }
        } catch (Exception e) {
            md5String = "";
        }
        return md5String;
    }

    /**
     * Mutable Map.Entry for the parameter lists: the key is fixed, while setValue swaps the value
     * and returns the old one.
     */
    class MyEntry<K, V> implements Entry<K, V> {
        private final K key;
        private V value;

        public MyEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;

        }

        @Override
        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }
}
