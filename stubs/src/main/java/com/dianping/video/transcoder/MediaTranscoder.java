// Stand-in for the short-video transcoder (MediaCodec): the device codec is not there, so the
// input is copied to the output unchanged on a worker thread, with progress 1.0 at the end.
package com.dianping.video.transcoder;

import android.os.Handler;
import android.os.Looper;

import com.dianping.video.transcoder.format.MediaFormatStrategy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The strategy argument is never read and no call here leads to onTranscodeCanceled, whereas a
 * real transcoder encodes to the formats the strategy gives and can be canceled.
 */
public class MediaTranscoder {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is called on the main thread.
     */
    public void transcodeVideo(final String inPath, final String outPath, MediaFormatStrategy strategy,
                               final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new FileInputStream(inPath);
                    OutputStream out = new FileOutputStream(outPath);
                    try {
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeProgress(1.0);
                            listener.onTranscodeCompleted();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                }
            }
        }).start();
    }
}
