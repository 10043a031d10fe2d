/*
 * Helpers for outgoing API requests. signRequestForBabel reads the request's headers and body and
 * passes them to MTGuard, which returns a signed URL used to rebuild the request. addSiua wraps
 * the MTGuard user identification bytes in a one-entry map. picassoCacheHeader converts
 * PicassoCache's header map into name/value pairs.
 */
package com.dianping.utils;

import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.Environment;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Log;
import com.meituan.android.common.mtguard.MTGuard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheParameters;

/**
 * Api工具类.
 */
public class ApiModelTools {

    // 读取请求体用于签名，流支持 mark 时读取后复位；读取失败返回 null
    public static byte[] transferBody(InputStream ins) {
        byte[] bs = null;

        // A null stream yields a new 10-byte array instead of null, so callers still get a body to
        // sign.
        if (ins == null) {
            bs = new byte[10];
        } else {
            try {
                if (ins.markSupported())
                    ins.mark(Integer.MAX_VALUE);

                // available() only sizes the buffer's starting capacity; the loop below reads
                // until end of stream regardless.
                int n = ins.available();
                if (n <= 0)
                    n = 4096;

                ByteArrayOutputStream bos = new ByteArrayOutputStream(n);

                byte[] buf = new byte[4096];
                int l;
                while ((l = ins.read(buf)) != -1)
                    bos.write(buf, 0, l);

                // Rewinding lets the request body be read again when the request is actually sent;
                // streams without mark support are left consumed.
                if (ins.markSupported())
                    ins.reset();

                // Any read exception skips this assignment, so the method returns null.
                bs = bos.toByteArray();
            } catch (Exception e) {
            }
        }
        return bs;
    }

    public static Request signRequestForBabel(Request request) {
        String userAgent = Environment.mapiUserAgent();
        String contentEncoding = null;
        String contentType = null;
        if (request.headers() != null) {
            //如果请求设置了 headers，这里会使用 headers 中的 useragent
            String headerUserAgent = request.headers().get("User-Agent");
            if (!TextUtils.isEmpty(headerUserAgent)) {
                userAgent = headerUserAgent;
            }
            // These values stay null when the request has no headers and get defaults just below.
            contentEncoding = request.headers().get("Content-Encoding");
            contentType = request.headers().get("Content-Type");
        }

        //contentEncoding 可能为 null，这里做下兼容
        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        //contentType 为空时使用默认值
        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }

        byte[] body = transferBody(
                request.input()
        );

        try {
            // If signing throws, the error is logged and the unchanged request is returned, so
            // callers always get a usable request.
            String url = MTGuard.requestSignatureForBabel(request.method(), request.url(), userAgent, contentEncoding, contentType, body);
            return request.newBuilder().url(url).build();
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return request;
    }

    public static HashMap<String, String> addSiua() {
        byte[] siua = null;
        try {
            siua = MTGuard.userIdentification();
        } catch (Exception e) {
            Log.e(e.toString());
        }

        // The map always holds the "siua" key, with an empty value when MTGuard fails or returns
        // null; the bytes are decoded with the platform default charset.
        HashMap<String, String> result = new HashMap<>();
        if (siua != null) {
            result.put("siua", new String(siua));
        } else {
            result.put("siua", "");
        }
        return result;
    }

    /**
     * picasso 缓存需要加入到 Header 中间的数据。
     */
    public static List<NameValuePair> picassoCacheHeader(String jsName, String jsGroup, String[] jsModuleArray) {
        PicassoCacheParameters picassoCacheParamters = new PicassoCacheParameters();
        picassoCacheParamters.setJsArray(jsModuleArray);
        picassoCacheParamters.setJsGroup(jsGroup);
        picassoCacheParamters.setJsName(jsName);

        HashMap<String, String> header = PicassoCache.INSTANCE.headerForParam(picassoCacheParamters);
        Iterator<Map.Entry<String, String>> iterator = header.entrySet().iterator();
        List<NameValuePair> headerList = new ArrayList<>();
        // Pair order follows HashMap iteration, so it is not predictable.
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();

            BasicNameValuePair item = new BasicNameValuePair(key, value);
            headerList.add(item);
        }

        return headerList;
    }
}
