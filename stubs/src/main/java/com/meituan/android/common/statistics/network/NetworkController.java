// Stand-in for the statistics SDK's HTTP layer: plain HttpURLConnection GET and POST.
package com.meituan.android.common.statistics.network;

import com.google.gson.Gson;
import com.meituan.android.common.statistics.quickreport.QuickReportConfigVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkController {

    /**
     * Where obtainConfig asks; null (the default) means no request is made.
     */
    private static volatile String sConfigUrl;

    public static void setConfigUrl(String url) {
        sConfigUrl = url;
    }

    public static String obtainConfig(Map<String, String> options) throws IOException {
        String base = sConfigUrl;
        if (base == null) return null;
        StringBuilder url = new StringBuilder(base);
        if (options != null) {
            for (Map.Entry<String, String> entry : options.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&')
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return get(url.toString());
    }

    public static QuickReportConfigVersion getQuickReportConfigVersion(String url) {
        try {
            String body = get(url);
            return body == null ? null : new Gson().fromJson(body, QuickReportConfigVersion.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getQuickReportConfig(String url) {
        try {
            return get(url);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * GETs the url; the body of a 200 answer, else null.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) return null;
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs a JSON body; the HTTP status code.
     */
    public static int postJson(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) read(in);
            return code;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
