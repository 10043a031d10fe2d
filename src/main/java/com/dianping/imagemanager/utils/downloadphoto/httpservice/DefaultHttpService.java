/*
 * Runs image http requests over HttpURLConnection, either on the caller's thread (execSync) or on
 * the given executor (exec), writing a 2xx body into a temp file under the cache directory and
 * giving its path as the result. exec wraps the work in the handle's start and then finish or fail
 * calls. abort marks a request in a shared concurrent map that exec checks before and after the
 * transfer. A non-2xx code or an IOException becomes a response with its error set instead of a
 * thrown exception.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Runs image http requests over HttpURLConnection, saving each body to a file in the cache
 * folder; the response's result is that file's path. Redirects are followed.
 */
public class DefaultHttpService {

    private final Context context;
    private final Executor executor;
    /**
     * Requests marked by abort; exec removes a mark when it sees it. A mark set after a run has
     * ended stays until the next exec of an equal request, which it then skips.
     */
    private final Map<HttpRequest, Boolean> aborted = new ConcurrentHashMap<>();

    public DefaultHttpService(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    public void exec(final HttpRequest request, final FullRequestHandle<HttpRequest, HttpResponse> handle) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Aborted before it began: no callbacks at all.
                if (aborted.remove(request) != null) {
                    return;
                }
                handle.onRequestStart(request);
                HttpResponse response = execSync(request, handle);
                // Aborted during the transfer: the downloaded file is deleted and neither finish
                // nor fail is called, although onRequestStart already was.
                if (aborted.remove(request) != null) {
                    Object result = response.result();
                    if (result instanceof String) {
                        new File((String) result).delete();
                    }
                    return;
                }
                if (response.error() == null) {
                    handle.onRequestFinish(request, response);
                } else {
                    handle.onRequestFailed(request, response);
                }
            }
        });
    }

    public void abort(HttpRequest request) {
        aborted.put(request, Boolean.TRUE);
    }

    public HttpResponse execSync(HttpRequest request) {
        return execSync(request, null);
    }

    private HttpResponse execSync(HttpRequest request, FullRequestHandle<HttpRequest, HttpResponse> handle) {
        HttpURLConnection connection = null;
        File out = null;
        try {
            connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setRequestMethod(request.method());
            connection.setConnectTimeout((int) request.timeout());
            connection.setReadTimeout((int) request.timeout());
            connection.setInstanceFollowRedirects(true);
            for (NameValuePair header : request.headers()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (request.input() != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                // The body upload passes a null handle, so progress is reported only for the
                // download.
                copy(request.input(), os, null, request, 0);
                os.close();
            }
            int code = connection.getResponseCode();
            List<NameValuePair> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line comes with a null key and is skipped; only the first value of
                // each header is kept.
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.add(new NameValuePair(entry.getKey(), entry.getValue().get(0)));
                }
            }
            // Any code outside 200..299, e.g. 404, ends here with no body read and the error "http
            // 404".
            if (code / 100 != 2) {
                return new BasicHttpResponse(code, null, headers, "http " + code);
            }
            File dir = new File(context.getCacheDir(), "dpimage_tmp");
            dir.mkdirs();
            // Each download gets its own uniquely named file, so concurrent requests never write
            // to the same one.
            out = File.createTempFile("img", ".tmp", dir);
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(out);
            try {
                // total is -1 when the server sends no content length.
                copy(is, os, handle, request, connection.getContentLength());
            } finally {
                is.close();
                os.close();
            }
            return new BasicHttpResponse(code, out.getPath(), headers, null);
        } catch (IOException e) {
            if (out != null) {
                out.delete();
            }
            // The partial file is removed; the code is -100, the exception is the error and there
            // are no headers.
            return new BasicHttpResponse(-100, null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, FullRequestHandle<HttpRequest, HttpResponse> handle,
                             HttpRequest request, int total) throws IOException {
        byte[] buf = new byte[8192];
        int count = 0;
        int n;
        // Loops until read gives -1; count is the running total, e.g. 8192, then 16384 for full
        // buffers.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            count += n;
            if (handle != null) {
                handle.onRequestProgress(request, count, total);
            }
        }
    }
}
