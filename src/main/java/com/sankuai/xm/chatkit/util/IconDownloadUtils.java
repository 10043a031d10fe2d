/*
 * Shows a remote icon in a RoundImageView through a file cache in the app's cache directory, named
 * by an MD5 hash of the URL. When the file exists it is decoded right away on the calling thread;
 * otherwise an IO-thread task downloads it over HttpURLConnection, decodes it and hands the bitmap
 * to the UI thread. Both paths end by setting the view's bitmap on the UI thread, null when no
 * file could be read or decoded. The nested trust manager and hostname verifier delegate every
 * check to the platform defaults.
 */
package com.sankuai.xm.chatkit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IconDownloadUtils
{

    public static void showIcoImageView(final Context context, final RoundImageView view, final String url) {
        final String name = HashUtils.MD5(url);
        final String filename = context.getCacheDir().getAbsolutePath() + File.separator + name;
        File file = new File(filename);
        // The file's presence is the only cache test; an existing file is decoded synchronously on
        // the caller's thread, and only the view update is posted.
        if (file.exists()) {
            final Bitmap bitmap = fetchIcoBitmap(filename);
            ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        } else {
            // Download and decode run in sequence on one IO-thread task, so the decode reads the
            // file only after the download has finished or deleted it.
            ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
                @Override
                public void run() {
                    downloadIconFile(url, filename);
                    final Bitmap bitmap = fetchIcoBitmap(filename);
                    ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }
    }

    /**
     * An IOException is logged and the partial cache file deleted, so the caller finds no file
     * and shows a null bitmap.
     */
    private static void downloadIconFile(String downloadurl, String cacheFileStr) {
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        File cacheFile = new File(cacheFileStr);
        // Created before the connection opens; URL and request headers are recorded up front,
        // while response headers, body length and endTraffic are recorded only after a full read,
        // so a failed download does not end its record.
        TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.create();
        try {
            URL cUrl = new URL(downloadurl);
            httpURLConnection = (HttpURLConnection) cUrl.openConnection();
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestMethod("GET");
            // Both timeouts are 30000 ms, so the request may wait up to 30 seconds to connect and
            // up to 30 seconds for each read.
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            trafficStatistics.setURL(httpURLConnection.getURL()).setRequestHeader(httpURLConnection.getRequestProperties());
            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile, true));
            byte[] buffers = new byte[1024];
            int len = 0;
            // Counts bytes copied in 1024-byte chunks; it is cast to long when reported as the
            // response body length.
            double readSize = 0;
            while ((len = bufferedInputStream.read(buffers)) > 0) {
                bufferedOutputStream.write(buffers, 0, len);
                readSize += len;
            }
            bufferedInputStream.close();
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

            trafficStatistics.setResponseHeader(httpURLConnection.getHeaderFields()).setResponseBodyLength((long) readSize).endTraffic();
        } catch (IOException e) {
            UILog.e(e.toString());
            closeQuietly(bufferedOutputStream);
            cacheFile.delete();
        } finally {
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Returns null when the file is missing, printing the FileNotFoundException, and also when
     * BitmapFactory cannot decode its contents.
     */
    private static Bitmap fetchIcoBitmap(String filestr) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            File file = new File(filestr);
            is = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Closes a possibly null stream and drops any IOException, so cleanup does not replace the
     * outcome of the work before it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class IgnoreCertificationTrustManger implements X509TrustManager {

        private X509Certificate[] certificates;

        private X509TrustManager defaultTrustManager;

        /**
         * Builds the platform default X509 trust manager once, on first use, from a factory
         * initialised with a null KeyStore, which selects the system trust store; synchronized so
         * concurrent handshakes share one instance. A GeneralSecurityException, or a factory with
         * no X509TrustManager, surfaces as CertificateException.
         */
        private synchronized X509TrustManager getDefaultTrustManager() throws CertificateException {
            if (defaultTrustManager == null) {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager tm : factory.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            defaultTrustManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                if (defaultTrustManager == null) {
                    throw new CertificateException("No X509TrustManager available");
                }
            }
            return defaultTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // Delegates to the default manager, which throws to reject the chain; only a chain
            // that passes is stored, and only the first such chain.
            getDefaultTrustManager().checkClientTrusted(certs, authType);
            if (this.certificates == null) {
                this.certificates = certs;
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            // Same delegation as for clients; both checks share the one stored chain field.
            getDefaultTrustManager().checkServerTrusted(certs, authType);
            if (this.certificates == null) {
                this.certificates = certs;
            }

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Falls back to an empty issuer list when no default trust manager can be built.
            try {
                return getDefaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }

    public static class IgnoreHostnameVerifier implements HostnameVerifier {

        /**
         * Captured once when the class loads, so a later change to the default HostnameVerifier
         * does not affect this verifier.
         */
        private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }
    }
}
