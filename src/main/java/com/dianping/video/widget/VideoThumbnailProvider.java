/*
 * Caches thumbnails by index in a SparseArray. Frame extraction runs on one worker thread that
 * owns a lazily created MediaMetadataRetriever. getThumbnailByIndex returns the cached bitmap or
 * null, queuing a fetch at most once per index. The fetch scales the frame, stores it under the
 * object lock and posts the result to the listener on the main thread. exit stops new work and
 * queues the retriever release behind any pending fetches.
 */
package com.dianping.video.widget;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Frames of a video every interval ms, scaled to a height, fetched on a worker thread. A frame
 * not fetched yet is asked for and reported to the listener (on the main thread) when ready.
 */
public class VideoThumbnailProvider {

    public interface OnFetchThumbnailCompleteListener {
        void onFetchThumbnailComplete(int index, Bitmap bitmap);
    }

    private final String videoPath;
    private final long intervalMs;
    private final int height;
    private final SparseArray<Bitmap> thumbnails = new SparseArray<>();
    /**
     * Marks indexes with a fetch in flight so repeated calls don't queue duplicates. A failed
     * fetch clears its mark so a later call retries.
     */
    private final SparseArray<Boolean> requested = new SparseArray<>();
    /**
     * A single thread means the retriever is only ever used and released on that thread, one fetch
     * at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaMetadataRetriever retriever;
    private OnFetchThumbnailCompleteListener listener;
    private volatile boolean exited;

    public VideoThumbnailProvider(String videoPath, long intervalMs, int height) {
        this.videoPath = videoPath;
        this.intervalMs = intervalMs;
        this.height = height;
    }

    public void setFetchThumbnailCompleteListener(OnFetchThumbnailCompleteListener listener) {
        this.listener = listener;
    }

    public synchronized Bitmap getThumbnailByIndex(final int index) {
        Bitmap bitmap = thumbnails.get(index);
        // Returns null while a frame is missing. The listener later delivers it, and a later call
        // returns the cached bitmap.
        if (bitmap == null && requested.get(index) == null && !exited) {
            requested.put(index, Boolean.TRUE);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetch(index);
                }
            });
        }
        return bitmap;
    }

    private void fetch(final int index) {
        // Fetches already queued when exit was called end here without touching the retriever.
        if (exited) {
            return;
        }
        Bitmap frame = null;
        try {
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
            }
            // Converts ms to µs for the retriever. For example, index 3 at 1000 ms intervals asks
            // for 3000000 µs, answered with the nearest sync frame.
            frame = retriever.getFrameAtTime(index * intervalMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            frame = null;
        }
        if (frame != null && height > 0 && frame.getHeight() > 0) {
            // Keeps the aspect ratio with integer division. For example, a 1920x1080 frame at
            // height 100 gets width 1920*100/1080 = 177, and never less than 1.
            int width = Math.max(1, frame.getWidth() * height / frame.getHeight());
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        final Bitmap result = frame;
        synchronized (this) {
            if (result != null) {
                thumbnails.put(index, result);
            } else {
                // A failed frame clears the in-flight mark so the index can be asked for again.
                requested.remove(index);
            }
        }
        if (result != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // exited is checked again when the post runs, so results finishing after exit
                    // are dropped.
                    if (!exited && listener != null) {
                        listener.onFetchThumbnailComplete(index, result);
                    }
                }
            });
        }
    }

    /**
     * Stops fetching and frees the retriever.
     */
    public void exit() {
        exited = true;
        // The release task runs after every fetch queued before it, so no fetch can still be using
        // the retriever.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception releaseError) {
                        // release() declares IOException from API 29 on.
                    }
                    retriever = null;
                }
            }
        });
        // shutdown lets the queued release finish while refusing new tasks. getThumbnailByIndex
        // checks exited before it queues anything.
        executor.shutdown();
    }
}
