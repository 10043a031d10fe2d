/*
 * Shows a cover image for a video given by a MediaStore id, a file path, or both. When the video
 * changes while attached, or when the view attaches, it first looks in an optional LruCache keyed
 * by path and id. On a miss it starts a worker thread with a snapshot of that pair. The thread
 * tries the MediaStore thumbnail by id and then a frame read from the path, and caches any result.
 * It posts the result to the UI thread only if the view still holds that same pair and is attached
 * at that point. mFetchingList holds keys with a fetch in flight so attaching again does not start
 * a second thread for them, and a default cover resource is shown when nothing is found.
 */
package com.dianping.video.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.R;

import java.util.concurrent.ConcurrentSkipListSet;

public class VideoCoverImageView extends ImageView {
    /**
     * hashCode tells instances apart in the log.
     */
    final String TAG = "VideoCoverImageView@" + hashCode();

    /**
     * Read by worker threads to check whether the view still wants their result.
     */
    volatile String mVideoPath = null;
    volatile int mVideoId = 0;
    /**
     * Keys whose worker is still running; added on the UI thread by fetchVideoCover and removed by
     * the worker when it finishes.
     */
    final ConcurrentSkipListSet<String> mFetchingList = new ConcurrentSkipListSet<>();

    volatile boolean mAttached = false;
    /**
     * Resource id from the defaultcover attribute; 0 means no fallback image, and the one-argument
     * constructor leaves it at 0.
     */
    private int mDefaultCover = 0;

    /**
     * Optional; when null, every fetch decodes again. Keys carry both path and id, so one cache
     * can serve several views.
     */
    private LruCache<String, Bitmap> mCacheManager;

    public VideoCoverImageView(Context context) {
        super(context);
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.VideoCoverImageView);
        if (array != null) {
            mDefaultCover = array.getResourceId(
                    R.styleable.VideoCoverImageView_defaultcover, 0);
            array.recycle();
        }
    }

    public void setCacheManager(LruCache<String, Bitmap> cacheManager) {
        mCacheManager = cacheManager;
    }

    /**
     * reset clears the id too, so calling setVideoId and then setVideoPath leaves only the path;
     * null and an unchanged path are ignored. While detached, the fetch waits for
     * onAttachedToWindow.
     */
    public void setVideoPath(String videoPath) {
        Log.d(TAG, "setVideoPath video path=" + videoPath + " is attached="
                + mAttached);
        if (videoPath != null && !videoPath.equals(mVideoPath)) {
            reset();
            mVideoPath = videoPath;

            if (mAttached) {
                fetchVideoCover();
            }
        }
    }

    /**
     * Like setVideoPath, but 0 and the current id are ignored, and the path is cleared.
     */
    public void setVideoId(int videoId) {
        Log.d(TAG,
                "setVideoId video id=" + videoId + " is attached="
                        + mAttached);
        if (videoId != 0 && videoId != mVideoId) {
            reset();
            mVideoId = videoId;

            if (mAttached) {
                fetchVideoCover();
            }
        }
    }

    /**
     * Changes only when the id is non-zero and both id and path differ from the current ones;
     * videoPath must not be null, since equals is called on it.
     */
    public void setVideoInfo(int videoId, String videoPath) {
        Log.d(TAG, "setVideoId video id=" + videoId + "video path="
                + videoPath + " is attached=" + mAttached);
        if (videoId != 0 && videoId != mVideoId
                && !videoPath.equals(mVideoPath)) {
            reset();
            mVideoId = videoId;
            mVideoPath = videoPath;
            if (mAttached) {
                fetchVideoCover();
            }
        }
    }

    private void reset() {
        mVideoPath = null;
        mVideoId = 0;
        // Clears the old cover so it does not show while the new one loads.
        setImageBitmap(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");

        mAttached = true;

        // Skips only when the current pair is already being fetched; with no video set,
        // fetchVideoCover does nothing.
        boolean isFetching = mFetchingList.contains(getFetchKey(mVideoPath,
                mVideoId));
        if (!isFetching) {
            fetchVideoCover();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.d(TAG, "onDetachedFromWindow");

        // A running fetch is not stopped; it checks this flag before posting its result.
        mAttached = false;

    }

    private void fetchVideoCover() {
        Log.d(TAG, "fetchVideoCover video path=" + mVideoPath
                + " video id=" + mVideoId);
        // A cache hit is shown synchronously and no thread starts.
        if (mVideoPath != null || mVideoId != 0) {

            if (mCacheManager != null) {
                Bitmap bitmap = mCacheManager.get(getFetchKey(mVideoPath,
                        mVideoId));
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    return;
                }
            }

            // Marked before the thread starts so an attach in between sees the key as in flight.
            mFetchingList.add(getFetchKey(mVideoPath, mVideoId));
            new FetchVideoCoverThread(mVideoPath, mVideoId).start();
        }
    }

    /**
     * "/a.mp4" with id 0 gives "/a.mp4#0", and a null path with id 7 gives "null#7", so the same
     * file under another id is a separate entry.
     */
    private static String getFetchKey(String videoPath, int videoId) {
        return videoPath + "#" + videoId;
    }

    /**
     * Holds its own copy of path and id so its result can be compared against the view's current
     * values, which may change while it runs.
     */
    private class FetchVideoCoverThread extends Thread {
        private String videoPath;
        private int videoId;

        public FetchVideoCoverThread(String videoPath, int videoId) {
            super();

            this.videoPath = videoPath;
            this.videoId = videoId;
        }

        @Override
        public void run() {
            Log.d(TAG, "start to fetch video cover. video path="
                    + videoPath + " video id=" + videoId);
            Bitmap bitmap = null;

            // The MediaStore lookup is tried only with an id; RGB_565 uses two bytes per pixel.
            if (videoId != 0) {
                ContentResolver cr = getContext().getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                            cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND,
                            options);
                } catch (Exception e) {
                    e.printStackTrace();
                    NovaCodeLog
                            .e(VideoCoverImageView.class,
                                    "VideoCoverImageView",
                                    "fail to get thumbnail for file:"
                                            + videoPath + " videoId:"
                                            + videoId
                                            + ExceptionUtil
                                            .throwable2string(e));
                }
            }

            // fall back to a frame read directly from the file
            if (bitmap == null && videoPath != null) {
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();

                    retriever.setDataSource(videoPath);
                    bitmap = retriever.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // release runs in finally so the retriever is freed even when reading the
                    // frame fails.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (Exception releaseError) {
                            // release() declares IOException from API 29 on.
                        }
                    }
                }
            }

            if (bitmap != null) {
                // The cover is cached even if the view has moved on, so a later request for the
                // same pair hits the cache.
                if (mCacheManager != null) {
                    mCacheManager
                            .put(getFetchKey(videoPath, videoId), bitmap);
                }
                // Removed before the attach check, so a reattach after this point fetches again.
                mFetchingList.remove(getFetchKey(videoPath, videoId));
                final Bitmap bitmapCover = bitmap;

                // Checked here and again inside the posted Runnable, since a setter may change the
                // video between posting and running on the UI thread.
                if (getFetchKey(videoPath, videoId).equals(
                        getFetchKey(mVideoPath, mVideoId))) {
                    if (mAttached) {
                        post(new Runnable() {

                            @Override
                            public void run() {
                                if (getFetchKey(videoPath, videoId)
                                        .equals(getFetchKey(mVideoPath,
                                                mVideoId))) {
                                    setImageBitmap(bitmapCover);
                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "no longer attached");
                    }
                } else {
                    Log.d(TAG, "video id or video path is changed");
                }
            } else {
                // The fallback is posted whatever mAttached is, guarded only by the key check.
                if (mDefaultCover != 0) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            if (getFetchKey(videoPath, videoId)
                                    .equals(getFetchKey(mVideoPath,
                                            mVideoId))) {
                                setImageResource(mDefaultCover);
                            }
                        }
                    });
                }
                Log.w(TAG, "fail to get video cover. video path=" + videoPath
                        + " video id=" + videoId);
                // Removed when no cover was found too, so a later attach can try again.
                mFetchingList.remove(getFetchKey(videoPath, videoId));
            }

            Log.d(TAG, "finish fetching video cover. video path=" + videoPath
                    + " video id=" + videoId);
        }
    }

}
