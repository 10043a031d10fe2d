// Stand-in for the image manager's cloud video upload SDK (a vendor video cloud): it "uploads" by
// copying the video and its cover into the app's files/qcloud folder and answers with file urls.
package com.dianping.imagemanager.utils.uploadvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class QCloudUploadVideoService {

    public static final int ERROR_FILE = -1;
    public static final int ERROR_IO = -2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Uploads the video (and the cover, if given) on a worker thread. The listener is called on
     * the main thread: progress while copying, then success with the file id and both urls.
     */
    public static void upload(Context context, final String coverPath, final String videoPath,
                              final UploadVideoListener listener) {
        final File dir = new File(context.getFilesDir(), "qcloud");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File video = TextUtils.isEmpty(videoPath) ? null : new File(videoPath);
                if (video == null || !video.isFile()) {
                    fail(listener, ERROR_FILE, "video file not found");
                    return;
                }
                try {
                    dir.mkdirs();
                    final String fileId = md5(video);
                    File videoOut = new File(dir, fileId + suffix(video.getName()));
                    copy(video, videoOut, listener);
                    String coverUrl = null;
                    if (!TextUtils.isEmpty(coverPath) && new File(coverPath).isFile()) {
                        File cover = new File(coverPath);
                        File coverOut = new File(dir, fileId + "_cover" + suffix(cover.getName()));
                        copy(cover, coverOut, null);
                        coverUrl = "file://" + coverOut.getAbsolutePath();
                    }
                    final String finalCoverUrl = coverUrl;
                    final String videoUrl = "file://" + videoOut.getAbsolutePath();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadSucceed(fileId, finalCoverUrl, videoUrl);
                        }
                    });
                } catch (Exception e) {
                    fail(listener, ERROR_IO, e.getMessage());
                }
            }
        }).start();
    }

    private static void fail(final UploadVideoListener listener, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed(code, msg);
            }
        });
    }

    private static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    private static void copy(File from, File to, final UploadVideoListener listener) throws IOException {
        final long total = from.length();
        long done = 0;
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    final long received = done;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadProgress(total, received);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
