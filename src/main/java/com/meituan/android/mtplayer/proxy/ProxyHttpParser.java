/*
 * Splits raw HTTP bytes into a start line, a header block and any trailing bytes, and rewrites or
 * builds HTTP header text. getProxyRequest and getProxyResponse both feed getHttpBody, which
 * appends each chunk to a 28 KiB buffer kept across calls. It splits the buffer only once both the
 * start marker and a blank line are present, and then empties it. Requests get their host and port
 * swapped from the local to the remote side and a default Range added; responses have their
 * Content-Range start and total read. The static helpers work on header strings alone and share no
 * state with the instance.
 */
package com.meituan.android.mtplayer.proxy;

import android.text.TextUtils;

import com.meituan.android.mtplayer.utils.PlayerLogcat;
import com.meituan.android.mtplayer.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP协议，仅仅支持GET方式
 */
public class ProxyHttpParser {

    private static final String TAG = ProxyHttpParser.class.getSimpleName();

    public static final String HTTP_REQUEST_BEGIN = "GET ";

    public static final String HTTP_RESPONSE_BEGIN = "HTTP/";

    public static final String HTTP_LINE_BREAK = "\r\n";

    public static final String HTTP_HEADER_END = "\r\n\r\n";

    public static final String RANGE_PARAMS = "Range: ";

    public static final String UNIT_BYTES = "bytes";

    public static final String CONTENT_TYPE_PARAMS = "Content-Type: ";

    public static final String CONTENT_LENGTH_PARAMS = "Content-Length: ";

    public static final String CONTENT_RANGE_PARAMS = "Content-Range: ";

    /**
     * Capacity of the accumulation buffer, 28672 bytes. A chunk that would make the stored length
     * reach or pass it clears the buffer first, so a whole header must arrive within this size.
     */
    private static final int HTTP_BODY_BUFFER_MAX_LENGTH = 1024 * 28;//28k

    /**
     * Bytes gathered across getHttpBody calls; only the first httpBodyBufferLength bytes hold
     * data, and the rest stay zero.
     */
    private byte[] httpBodyBuffer = new byte[HTTP_BODY_BUFFER_MAX_LENGTH];

    private int httpBodyBufferLength = 0;

    /**
     * -1 means the remote side has no explicit port, so the local port is stripped from the header
     * rather than replaced.
     */
    private int remotePort = -1;

    private String remoteHost;

    private String localHost;

    private int localPort;

    /**
     * @param rHost Remote Host
     * @param rPort Remote Port
     * @param lHost Local Host
     * @param lPort Local Port
     */
    public ProxyHttpParser(String rHost, int rPort, String lHost, int lPort) {
        this.remoteHost = rHost;
        this.remotePort = rPort;
        this.localHost = lHost;
        this.localPort = lPort;
    }

    /**
     * Allocates a fresh zeroed array rather than only resetting the length, so bytes of an earlier
     * message cannot be matched later by the whole-array string search in getHttpBody.
     */
    public void clearHttpBody() {
        httpBodyBuffer = new byte[HTTP_BODY_BUFFER_MAX_LENGTH];
        httpBodyBufferLength = 0;
    }

    /**
     * Returns null on empty or invalid input. While the header is still incomplete it returns a
     * request whose line and header are null and whose other field holds only the latest chunk.
     */
    public ProxyRequest getProxyRequest(byte[] buffer, int len) {
        ProxyRequest proxyRequest;
        List<byte[]> list = getHttpBody(HTTP_REQUEST_BEGIN, buffer, len);
        if (list == null || list.isEmpty()) {
            proxyRequest = null;
        } else {
            proxyRequest = new ProxyRequest();
            if (list.get(0) != null) {
                proxyRequest.requestLine = list.get(0);
                PlayerLogcat.i(TAG, "-------->\r\n" + new String(proxyRequest.requestLine));
            }

            if (list.get(1) != null) {
                String str = new String(list.get(1));
                str = str.replace(localHost, remoteHost);
                if (remotePort == -1) {
                    str = str.replace(":" + localPort, "");
                } else {
                    str = str.replace(":" + localPort, ":" + remotePort);
                }
                // A header without a byte Range gets "Range: bytes=0-" inserted before its closing
                // blank line, so the forwarded request always names a start offset and
                // rangePosition below parses as 0.
                if (!str.contains(RANGE_PARAMS + UNIT_BYTES + "=")) {
                    str = str.replace(HTTP_HEADER_END, HTTP_LINE_BREAK + RANGE_PARAMS + UNIT_BYTES + "=" + 0 + "-" + HTTP_HEADER_END);
                }
                proxyRequest.header = str.getBytes();
                PlayerLogcat.i(TAG, "-------->\r\n" + str);
                try {
                    // Takes the digits between "Range: bytes=" and the next "-": "Range:
                    // bytes=2048-" gives 2048. A missing or unparsable value sets rangePosition to
                    // -1.
                    String range = Util.getSubString(str, RANGE_PARAMS + UNIT_BYTES + "=", "-");
                    if (range != null) {
                        proxyRequest.rangePosition = Long.parseLong(range);
                    } else {
                        proxyRequest.rangePosition = -1;
                    }
                    PlayerLogcat.i(TAG, "-------->rangePosition:" + range);
                } catch (Exception e) {
                    proxyRequest.rangePosition = -1;
                    PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
                }
            }

            if (list.get(2) != null) {
                proxyRequest.other = list.get(2);
                PlayerLogcat.i(TAG, "-------->\r\n" + new String(proxyRequest.other));
            }
        }
        return proxyRequest;
    }

    /**
     * Same shape as getProxyRequest, but the header bytes are kept unchanged and only their
     * Content-Range is read.
     */
    public ProxyResponse getProxyResponse(byte[] buffer, int len) {
        ProxyResponse proxyResponse;
        List<byte[]> list = getHttpBody(HTTP_RESPONSE_BEGIN, buffer, len);
        if (list == null || list.isEmpty()) {
            proxyResponse = null;
        } else {
            proxyResponse = new ProxyResponse();

            if (list.get(0) != null) {
                proxyResponse.responseLine = list.get(0);
                PlayerLogcat.i(TAG, "<--------\r\n" + new String(proxyResponse.responseLine));
            }

            if (list.get(1) != null) {
                proxyResponse.header = list.get(1);
                String str = new String(proxyResponse.header);
                PlayerLogcat.i(TAG, "<--------\r\n" + str);

                try {
                    // For "Content-Range: bytes 100-199/1000\r\n" this yields currentPosition 100,
                    // then the end "199" between "100-" and "/", then duration 1000 up to the line
                    // break. Missing values give -1.
                    String currentPosition = Util.getSubString(str, CONTENT_RANGE_PARAMS + UNIT_BYTES + " ", "-");
                    if (currentPosition != null) {
                        proxyResponse.currentPosition = Long.parseLong(currentPosition);
                    } else {
                        proxyResponse.currentPosition = -1;
                    }
                    PlayerLogcat.i(TAG, "<--------rangePosition:" + currentPosition);

                    String currentTag = CONTENT_RANGE_PARAMS + UNIT_BYTES + " " + currentPosition + "-";
                    String lastPosition = Util.getSubString(str, currentTag, "/");
                    String duration = Util.getSubString(str, currentTag + lastPosition + "/", HTTP_LINE_BREAK);
                    if (duration != null) {
                        proxyResponse.duration = Long.parseLong(duration);
                    } else {
                        proxyResponse.duration = -1;
                    }
                    PlayerLogcat.i(TAG, "<--------duration:" + duration);
                } catch (Exception e) {
                    // A parse failure leaves any field not yet assigned at Java's default 0 rather
                    // than -1.
                    PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
                }
            }

            if (list.get(2) != null) {
                proxyResponse.other = list.get(2);
                PlayerLogcat.i(TAG, "<--------\r\n" + new String(proxyResponse.other));
            }
        }
        return proxyResponse;
    }

    /**
     * Returns null on invalid input, otherwise exactly three entries: start line, header block and
     * trailing bytes, each possibly null. len must not exceed buffer.length or the buffer
     * capacity, or arraycopy throws.
     */
    private List<byte[]> getHttpBody(String beginStr, byte[] buffer, int len) {
        List<byte[]> resultList;
        if (buffer == null || buffer.length == 0 || len < 1 || TextUtils.isEmpty(beginStr)) {
            resultList = null;
        } else {
            // On overflow any partial message already stored is dropped, and the new chunk starts
            // a fresh accumulation.
            if (httpBodyBufferLength + len >= httpBodyBuffer.length) {
                clearHttpBody();
            }
            //复制
            System.arraycopy(buffer, 0, httpBodyBuffer, httpBodyBufferLength, len);
            //累加
            httpBodyBufferLength += len;

            resultList = new ArrayList<>();
            // Decodes the whole array, zero tail included, so both markers are searched across all
            // the bytes gathered so far, not only this chunk.
            String bodyString = new String(httpBodyBuffer);
            if (bodyString.contains(beginStr) && bodyString.contains(HTTP_HEADER_END)) {
                int indexBegin = bodyString.indexOf(beginStr, 0);//beginStr首次出现的位置
                int headerSearchFrom = indexBegin;
                int indexEnd = bodyString.indexOf(HTTP_LINE_BREAK, indexBegin);//第一行结束换行
                indexEnd += HTTP_LINE_BREAK.length();

                // The start line runs from the first marker through its CRLF, for example "GET /a
                // HTTP/1.1\r\n".
                byte[] firstByteArray = new byte[indexEnd - indexBegin];
                System.arraycopy(httpBodyBuffer, indexBegin, firstByteArray, 0, firstByteArray.length);//requestLine
                resultList.add(firstByteArray);

                indexBegin = indexEnd;
                // The header block runs from the end of the start line through the blank line. It
                // therefore ends with CRLF CRLF, the marker getProxyRequest replaces when it adds
                // a Range.
                indexEnd = bodyString.indexOf(HTTP_HEADER_END, headerSearchFrom);//头结束换行
                indexEnd += HTTP_HEADER_END.length();

                byte[] secondByteArray = new byte[indexEnd - indexBegin];
                System.arraycopy(httpBodyBuffer, indexBegin, secondByteArray, 0, secondByteArray.length);//header
                resultList.add(secondByteArray);

                // Bytes received past the header, such as the start of a body, are returned so the
                // caller can forward them.
                if (httpBodyBufferLength > indexEnd) {
                    byte[] otherByteArray = new byte[httpBodyBufferLength - indexEnd];
                    System.arraycopy(httpBodyBuffer, indexEnd, otherByteArray, 0, otherByteArray.length);
                    resultList.add(otherByteArray);//other bytes
                } else {
                    resultList.add(null);
                }

                // After a complete split the buffer is reset, so the next message starts at offset
                // 0.
                clearHttpBody();
            } else {
                // Incomplete header: only the newest chunk is returned as trailing bytes, while
                // everything stays buffered for the next call.
                resultList.add(null);
                resultList.add(null);
                byte[] otherByteArray = new byte[len];
                System.arraycopy(buffer, 0, otherByteArray, 0, otherByteArray.length);//other bytes
                resultList.add(otherByteArray);
            }
        }
        return resultList;
    }

    /**
     * Writes each entry as "key: v1,v2\r\n" and ends with one extra CRLF, so {Accept: [a, b]}
     * gives "Accept: a,b\r\n\r\n". An empty or null key, such as the status-line entry
     * HttpURLConnection reports under null, writes its values alone.
     */
    public static String encodeHeader(Map<String, List<String>> headersMap) {
        StringBuilder sb = new StringBuilder();
        for (String key : headersMap.keySet()) {
            List<String> value = headersMap.get(key);
            if (!TextUtils.isEmpty(key)) {
                sb.append(key).append(": ");
            }

            if (!value.isEmpty()) {
                for (String str : value) {
                    if (!TextUtils.isEmpty(str)) {
                        sb.append(str);
                        if (!str.equals(value.get(value.size() - 1))) {
                            sb.append(",");
                        }
                    }
                }

                sb.append(HTTP_LINE_BREAK);
            }
        }

        PlayerLogcat.i(TAG, "encodeHeader:\r\n" + sb.toString());
        sb.append(HTTP_LINE_BREAK);
        return sb.toString();
    }

    /**
     * Each CRLF-separated line is split at its first colon, and its trimmed value is split at
     * commas. Every line must contain a colon or substring throws; when a name repeats, only the
     * values from its last line are kept.
     */
    public static Map<String, List<String>> decodeHeader(String headerString) {
        Map<String, List<String>> headersMap = new HashMap<>();
        String[] strings = headerString.split(HTTP_LINE_BREAK);
        for (String line : strings) {
            int colonLocation = line.indexOf(":");
            String header = line.substring(0, colonLocation).trim();
            String val = line.substring(colonLocation + 1).trim();
            List<String> values = new ArrayList<>();
            Collections.addAll(values, val.split(","));
            headersMap.put(header, values);
        }

        PlayerLogcat.i(TAG, "decodeHeader:\r\n" + headerString);
        return headersMap;
    }

    /**
     * Returns null when responseLine is empty; responseLine excludes the "HTTP/" prefix, for
     * example "1.1 206 Partial Content". Range fields are written only when all three numbers are
     * non-negative: offset 100, contentLength 900 and totalLength 1000 give "Content-Length: 900"
     * and "Content-Range: bytes 100-999/1000".
     */
    public static String generateResponseHeader(String responseLine, String contentType, long offset, long contentLength, long totalLength) {
        String responseHeader = null;

        if (!TextUtils.isEmpty(responseLine)) {
            StringBuilder sb = new StringBuilder();
            sb.append(HTTP_RESPONSE_BEGIN).append(responseLine).append(HTTP_LINE_BREAK);
            if (!TextUtils.isEmpty(contentType)) {
                sb.append(CONTENT_TYPE_PARAMS).append(contentType).append(HTTP_LINE_BREAK);
            }

            if (offset >= 0 && contentLength >= 0 && totalLength >= 0) {
                sb.append(CONTENT_LENGTH_PARAMS).append(contentLength).append(HTTP_LINE_BREAK)
                        .append(CONTENT_RANGE_PARAMS).append(UNIT_BYTES).append(" ").append(offset).append("-")
                        .append(offset + contentLength - 1).append("/").append(totalLength).append(HTTP_LINE_BREAK);
            }

            sb.append(HTTP_LINE_BREAK);//header end
            responseHeader = sb.toString();
        }

        return responseHeader;
    }

    /**
     * Replaces the start of every "Range: bytes=N-" with offset, so "Range: bytes=2-" with offset
     * 500 becomes "Range: bytes=500-". Any end value after the dash is kept, and text without a
     * Range is returned unchanged.
     */
    public static String modifyRequestRange(String request, int offset) {
        String currentPosition = Util.getSubString(request, RANGE_PARAMS + UNIT_BYTES + "=", "-");
        if (currentPosition != null) {
            //Range: bytes=2-
            String oldStr = RANGE_PARAMS + UNIT_BYTES + "=" + currentPosition + "-";
            String newStr = RANGE_PARAMS + UNIT_BYTES + "=" + offset + "-";
            // replaceAll reads oldStr as a regex, but it contains only letters, digits, spaces and
            // ":=-", which all match literally here.
            request = request.replaceAll(oldStr, newStr);
        }
        return request;
    }

    /**
     * Same as modifyRequestRange for "Content-Range: bytes N-": "bytes 0-99/100" with offset 10
     * becomes "bytes 10-99/100".
     */
    public static String modifyResponseContentRange(String response, int offset) {
        String currentPosition = Util.getSubString(response, CONTENT_RANGE_PARAMS + UNIT_BYTES + " ", "-");
        if (currentPosition != null) {
            // Content-Range: bytes 1-
            String oldStr = CONTENT_RANGE_PARAMS + UNIT_BYTES + " " + currentPosition + "-";
            String newStr = CONTENT_RANGE_PARAMS + UNIT_BYTES + " " + offset + "-";
            response = response.replaceAll(oldStr, newStr);
        }
        return response;
    }

    /**
     * Replaces the value between "Content-Length: " and the line break with length, so
     * "Content-Length: 100" with length 40 becomes "Content-Length: 40".
     */
    public static String modifyResponseContentLength(String response, int length) {
        String currentLength = Util.getSubString(response, CONTENT_LENGTH_PARAMS, HTTP_LINE_BREAK);
        if (currentLength != null) {
            // Content-Length: 100
            String oldStr = CONTENT_LENGTH_PARAMS + currentLength;
            String newStr = CONTENT_LENGTH_PARAMS + length;
            response = response.replaceAll(oldStr, newStr);
        }
        return response;
    }

    /**
     * Keeps the "HTTP/version " prefix and replaces the rest of the status line: "HTTP/1.1 200 OK"
     * with lineStr "206 Partial Content" becomes "HTTP/1.1 206 Partial Content".
     */
    public static String modifyResponseLine(String response, String lineStr) {
        String httpVer = Util.getSubString(response, HTTP_RESPONSE_BEGIN, " ");
        if (httpVer != null) {
            // HTTP/1.1 200 OK
            String oldHead = HTTP_RESPONSE_BEGIN + httpVer + " ";//上部分不变
            String url218 = Util.getSubString(response, oldHead, HTTP_LINE_BREAK);
            String oldLine = oldHead + url218;//旧的行

            String newHead = HTTP_RESPONSE_BEGIN + httpVer + " ";//上部分不变
            String newLine = newHead + lineStr;//新的
            response = response.replaceAll(oldLine, newLine);
        }
        return response;
    }

    /**
     * Parsed request pieces: the header bytes are already rewritten, and rangePosition is the
     * Range start or -1.
     */
    public static class ProxyRequest {
        byte[] requestLine;
        byte[] header;//byte[]类型，方便后续复制
        byte[] other;
        long rangePosition;
    }

    /**
     * Parsed response pieces: currentPosition is the Content-Range start and duration is the total
     * after the slash, each -1 when absent.
     */
    public static class ProxyResponse {
        byte[] responseLine;
        byte[] header;
        byte[] other;
        long currentPosition;
        long duration;
    }
}
