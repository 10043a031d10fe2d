/*
 * Downloads one url per start into a folder, handling starts one at a time on the IntentService's
 * worker thread, and reports progress, success or failure in one notification. Bytes go to a
 * ".tmp" file, which replaces any older file of the final name by rename once complete, and a
 * failed download deletes the partial file.
 */
package com.dianping.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the app update) in the background into the given folder, under the last path
 * segment of its url, and shows the progress in a notification. The file is written under a
 * ".tmp" name and renamed when complete, so a file of the final name is always whole.
 */
public class DefaultDownloadService extends IntentService {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_DIR = "dir";
    private static final String EXTRA_LOGO = "logo";
    private static final String CHANNEL_ID = "download";
    /**
     * Every update uses this one id, so each notification replaces the one before.
     */
    private static final int NOTIFICATION_ID = 0x646c;

    public DefaultDownloadService() {
        super("DefaultDownloadService");
    }

    /**
     * Starts the download of url into dir; logo is the notification's small icon.
     */
    public static void serviceStart(Context context, String url, File dir, int logo) {
        Intent intent = new Intent(context, DefaultDownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        // dir must not be null; only its path travels in the intent.
        intent.putExtra(EXTRA_DIR, dir.getAbsolutePath());
        intent.putExtra(EXTRA_LOGO, logo);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no url and is skipped.
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_URL);
        File dir = new File(intent.getStringExtra(EXTRA_DIR));
        // Without a logo extra the system download icon is used.
        int logo = intent.getIntExtra(EXTRA_LOGO, android.R.drawable.stat_sys_download);
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8.0; creating an existing channel again changes
            // nothing.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        notify(nm, logo, name, "正在下载", 0, true);
        HttpURLConnection conn = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("http status " + status);
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                long count = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    count += n;
                    // count*100 is computed in long to avoid overflow; e.g. 3,000,000 of
                    // 12,000,000 bytes gives 25. An unknown length (-1) keeps the percent at 0.
                    int percent = total > 0 ? (int) (count * 100 / total) : 0;
                    // A notification is posted only when the whole percent changes, not once per
                    // buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notify(nm, logo, name, "正在下载 " + percent + "%", percent, true);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Deleting first makes room for the rename, so an older file of that name is replaced.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
            notify(nm, logo, name, "下载完成", 100, false);
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is removed so that no half-written ".tmp" is left behind.
            tmp.delete();
            notify(nm, logo, name, "下载失败", 0, false);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Ongoing notifications show a 0 to 100 bar and can't be swiped away; the final ones have no
     * bar and vanish when tapped.
     */
    private void notify(NotificationManager nm, int logo, String title, String text, int percent, boolean ongoing) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(logo)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(100, percent, false);
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
