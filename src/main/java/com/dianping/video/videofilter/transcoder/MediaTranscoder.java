/*
 * Runs a video transcode on the calling thread by opening the model's origin file, handing its
 * descriptor to a new MediaTranscoderEngine and reporting through OnTranscodeListener.
 * transcodeVideo wraps the caller's listener so that completion, cancel or failure first closes
 * the input stream and then forwards the event, while progress is forwarded unchanged.
 * transcodeVideoSync turns engine progress callbacks into listener calls, reports completion when
 * no exception occurred and failure otherwise, logs the failure, and rethrows it.
 */
package com.dianping.video.videofilter.transcoder;

import android.util.Log;

import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.util.LogManager;
import com.dianping.video.videofilter.transcoder.engine.MediaTranscoderEngine;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressWarnings("ALL")
public class MediaTranscoder {
    private static final String TAG = "MediaTranscoder";

    public interface OnTranscodeListener {
        void onTranscodeProgress(double progress);
        void onTranscodeCompleted();
        void onTranscodeCanceled();
        void onTranscodeFailed(Exception exception);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MediaTranscoder sMediaTranscoder;

    private MediaTranscoder() {}

    public static MediaTranscoder getInstance() {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (sMediaTranscoder == null) {
            synchronized (MediaTranscoder.class) {
                if (sMediaTranscoder == null) {
                    sMediaTranscoder = new MediaTranscoder();
                }
                return sMediaTranscoder;
            }
        }
        return sMediaTranscoder;
    }

    /**
     * Transcodes the video file at the model's origin path synchronously.
     * The input stream is closed once transcoding ends.
     *
     * @param model video to transcode
     * @return result of the transcoding engine
     */
    public boolean transcodeVideo(
            TranscodeVideoModel model,
            final OnTranscodeListener onTranscodeListener
    ) throws Exception {
        FileInputStream fileInputStream = null;
        final FileDescriptor inFileDescriptor;
        try {
            fileInputStream = new FileInputStream(model.originVideoPath);

            inFileDescriptor = fileInputStream.getFD();
        } catch (IOException e) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "Can't close input stream: ", ioe);
                }
            }

            throw e;
        }
        // Copied to a final local so the anonymous listener can capture it.
        final FileInputStream finalFileInputStream = fileInputStream;

        OnTranscodeListener _onTranscodeListener = new OnTranscodeListener() {
            @Override
            public void onTranscodeProgress(double progress) {
                if (onTranscodeListener != null) {
                    onTranscodeListener.onTranscodeProgress(progress);
                }
            }

            @Override
            public void onTranscodeCompleted() {
                // Closing before forwarding means the caller's callback runs with the file already
                // released.
                closeStream();
                if (onTranscodeListener != null) {
                    onTranscodeListener.onTranscodeCompleted();
                }
            }

            @Override
            public void onTranscodeCanceled() {
                closeStream();
                if (onTranscodeListener != null) {
                    onTranscodeListener.onTranscodeCanceled();
                }
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                closeStream();
                if (onTranscodeListener != null) {
                    onTranscodeListener.onTranscodeFailed(exception);
                }
            }

            private void closeStream() {
                try {
                    finalFileInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Can't close input stream: ", e);
                }
            }
        };
        // Both a normal return and a thrown Exception inside transcodeVideoSync pass through the
        // wrapper's completed or failed callback, which closes the stream.
        return transcodeVideoSync(inFileDescriptor, model, _onTranscodeListener);
    }

    public boolean transcodeVideoSync(
            final FileDescriptor inFileDescriptor,
            TranscodeVideoModel model,
            final OnTranscodeListener onTranscodeListener
    ) throws Exception {
        // Holds the exception the engine raised so the listener is told before it is rethrown.
        Exception caughtException = null;
        boolean success = false;
        try {
            MediaTranscoderEngine engine = new MediaTranscoderEngine();
            engine.setProgressCallback(new MediaTranscoderEngine.ProgressCallback() {
                @Override
                public void onProgress(double progress) {
                    if (onTranscodeListener != null) {
                        onTranscodeListener.onTranscodeProgress(progress);
                    }
                }
            });
            engine.setDataSource(inFileDescriptor);
            // success is the engine's own result; a false return without an exception still leads
            // to onTranscodeCompleted below.
            success = engine.transcodeVideo(model);
        } catch (IOException e) {
            caughtException = e;
        } catch (InterruptedException e) {
            Log.i(TAG, "Cancel transcode video file.", e);
            caughtException = e;
        } catch (RuntimeException e) {
            Log.e(
                    TAG,
                    "Fatal error while transcoding, this might be invalid format or bug in engine or Android.",
                    e
            );
            caughtException = e;
        } catch (Exception e) {
            e.printStackTrace();
            caughtException = e;
        }

        if (caughtException == null) {
            if (onTranscodeListener != null) {
                onTranscodeListener.onTranscodeCompleted();
            }
        } else {
            if (onTranscodeListener != null) {
                onTranscodeListener.onTranscodeFailed(caughtException);
            }
            LogManager.getLogManager().addLog(caughtException);
        }
        // The rethrow comes after the listener call, so callers get both the callback and the
        // exception.
        if (caughtException != null) {
            throw caughtException;
        }

        return success;
    }
}
