// Stand-in for the HttpURLConnection call factory of the maker's Retrofit fork: sends requests with the JDK's HttpURLConnection.
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UrlConnectionCallFactory implements RawCall.Factory {

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }

    private UrlConnectionCallFactory() {
    }

    @Override
    public RawCall get(Request request) {
        return new UrlConnectionCall(request);
    }

    private static final class UrlConnectionCall implements RawCall {
        private final Request request;
        private boolean executed;
        private volatile boolean canceled;
        private volatile HttpURLConnection connection;

        UrlConnectionCall(Request request) {
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
            }
            if (canceled) throw new IOException("Canceled");
            final HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
            connection = conn;
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(request.method());
            if (request.headers() != null) {
                for (Header header : request.headers()) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            if (request.body() != null) {
                conn.setDoOutput(true);
                if (request.body().contentType() != null) {
                    conn.setRequestProperty("Content-Type", request.body().contentType());
                }
                OutputStream out = conn.getOutputStream();
                try {
                    request.body().writeTo(out);
                } finally {
                    out.close();
                }
            }
            final int code = conn.getResponseCode();
            final String reason = conn.getResponseMessage();
            final List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() == null) continue;
                for (String value : entry.getValue()) {
                    headers.add(new Header(entry.getKey(), value));
                }
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final byte[] bytes = readAll(in);
            conn.disconnect();
            final String contentType = conn.getContentType();
            final String url = request.url();
            return new RawResponse() {
                @Override
                public String url() {
                    return url;
                }

                @Override
                public int code() {
                    return code;
                }

                @Override
                public String reason() {
                    return reason;
                }

                @Override
                public List<Header> headers() {
                    return headers;
                }

                @Override
                public ResponseBody body() {
                    return new ResponseBody() {
                        @Override
                        public String contentType() {
                            return contentType;
                        }

                        @Override
                        public long contentLength() {
                            return bytes.length;
                        }

                        @Override
                        public InputStream source() {
                            return new ByteArrayInputStream(bytes);
                        }
                    };
                }
            };
        }

        private static byte[] readAll(InputStream in) throws IOException {
            if (in == null) return new byte[0];
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
            HttpURLConnection conn = connection;
            if (conn != null) conn.disconnect();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public RawCall clone() {
            return new UrlConnectionCall(request);
        }
    }
}
