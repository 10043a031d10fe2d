/*
 * Cuts a time range out of a video by filling a transcode model with the range and the source's
 * rotation, then running the transcoder engine on the open source file.
 */
package com.dianping.video.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.videofilter.transcoder.engine.MediaTranscoderEngine;

import java.io.File;
import java.io.FileInputStream;

/**
 * Cuts a part of a video into a new file.
 */
public class ClipUtil {

    private static final String TAG = "ClipUtil";

    /**
     * Writes the part of srcPath from startSec to endSec (seconds) to outFile; false when it
     * fails.
     */
    public static boolean clipVideo(String srcPath, double startSec, double endSec, File outFile) {
        TranscodeVideoModel model = new TranscodeVideoModel();
        model.originVideoPath = srcPath;
        model.targetVideoPath = outFile.getAbsolutePath();
        // Seconds to microseconds, truncated: 1.5 s becomes 1500000.
        model.clipVideoStart = (long) (startSec * 1000000);
        model.clipVideoEnd = (long) (endSec * 1000000);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream in = null;
        try {
            retriever.setDataSource(srcPath);
            // The rotation is carried over so the clip keeps the source's orientation; a value
            // that is not an integer makes parseInt throw, which is caught below and gives false.
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotation)) {
                model.rotationDegree = Integer.parseInt(rotation);
            }
            in = new FileInputStream(srcPath);
            MediaTranscoderEngine engine = new MediaTranscoderEngine();
            // The engine reads through this descriptor, so the stream has to stay open until
            // transcodeVideo returns; it is closed only in the finally block.
            engine.setDataSource(in.getFD());
            return engine.transcodeVideo(model);
        } catch (Exception e) {
            Log.e(TAG, "clipVideo failed", e);
            return false;
        } finally {
            try {
                // Run on every path, success or failure, so the retriever's resources are always
                // freed.
                retriever.release();
            } catch (Exception releaseError) {
                // release() declares IOException from API 29 on.
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
