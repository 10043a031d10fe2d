/*
 * Parses the header block a player sends to the local proxy into the requested path and the byte
 * offset to start from. read joins the lines up to the first empty one, which ends the headers or
 * the stream, and hands them to the constructor. The constructor runs two regexes over that text.
 */
package com.dianping.videoview.cache;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GET request a player sends to the proxy: the path (the encoded source url) and the range
 * start.
 */
class GetRequest {

    /**
     * Group 1 is the digits after "bytes=", and it may be empty; any end position after the dash
     * is ignored.
     */
    private static final Pattern RANGE_HEADER_PATTERN = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    private static final Pattern URL_PATTERN = Pattern.compile("GET /(.*) HTTP");

    public final String uri;
    public final int rangeOffset;
    public final boolean partial;

    GetRequest(String request) {
        Preconditions.checkNotNull(request);
        // -1 means there was no Range header. For example, "Range: bytes=500-" gives offset 500
        // with partial true, and no header gives offset 0 with partial false.
        int offset = findRangeOffset(request);
        this.rangeOffset = Math.max(0, offset);
        this.partial = offset >= 0;
        this.uri = findUri(request);
    }

    static GetRequest read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder stringRequest = new StringBuilder();
        String line;
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            stringRequest.append(line).append('\n');
        }
        return new GetRequest(stringRequest.toString());
    }

    private int findRangeOffset(String request) {
        Matcher matcher = RANGE_HEADER_PATTERN.matcher(request);
        if (matcher.find()) {
            String rangeValue = matcher.group(1);
            // "bytes=-" with no digits counts as offset 0 but is still partial; digits beyond int
            // range make parseInt throw NumberFormatException.
            return TextUtils.isEmpty(rangeValue) ? 0 : Integer.parseInt(rangeValue);
        }
        return -1;
    }

    private String findUri(String request) {
        Matcher matcher = URL_PATTERN.matcher(request);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // A request with no GET line fails here, and processSocket catches the exception, logs it
        // and closes the socket.
        throw new IllegalArgumentException("Invalid request `" + request + "`: url not found!");
    }
}
