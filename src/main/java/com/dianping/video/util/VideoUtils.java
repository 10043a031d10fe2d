/*
 * Static helpers for recording and combining clips. They cover the default export format, the
 * preview rotation for a camera on the current display, MediaRecorder setup from a camera profile,
 * and stream-copy muxing of one video track with any number of audio tracks. composeVideo pairs
 * one MediaExtractor per input with a single MediaMuxer. It adds every track before starting the
 * muxer, then drains the video extractor and each audio extractor in turn through the shared
 * copySamples loop.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategyPresets;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Helpers of the video processing: output formats, camera orientation and muxing.
 */
public class VideoUtils {

    private static final String TAG = "VideoUtils";
    /**
     * Edge length in pixels for both sides of the square export preset.
     */
    private static final int SQUARE_SIZE = 720;

    /**
     * The output format when the caller gives none: a square crop is encoded at 720x720, any
     * other video at its own size.
     */
    public static MediaFormatStrategy getSuitableMediaFormatStrategy(boolean isSquare) {
        return isSquare ? MediaFormatStrategyPresets.createExportPresetXxYStategy(SQUARE_SIZE, SQUARE_SIZE)
                : MediaFormatStrategyPresets.createExportPresetNoSizeStategy();
    }

    /**
     * The clockwise rotation (0, 90, 180, 270) that makes the camera's preview upright on the
     * activity's current display rotation.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The display rotation constant is mapped to degrees below; ROTATION_0 and any unknown
        // value fall to 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: add the display rotation, then negate modulo 360 to undo the preview
            // mirroring. For example, sensor orientation 270 with display rotation 90 gives
            // (270+90)%360 = 0, then (360-0)%360 = 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            // Back camera: subtract the display rotation, with +360 keeping the value non-negative
            // before the modulo. For example, sensor 90 on display 270 gives (90-270+360)%360 =
            // 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Prepares recorder to record camera cameraId and the microphone into outPath, with the
     * camera's best profile (720p when there is one), the given audio sampling rate and channels,
     * and rotation as the playback orientation hint.
     */
    public static void initMediaRecorder(MediaRecorder recorder, Camera camera, String outPath, int rotation,
                                         int channels, int audioSamplingRate, int cameraId) throws IOException {
        // MediaRecorder is a state machine: reset returns it to the initial state, and the camera
        // and both sources must be set before setProfile. setProfile fixes the output format and
        // encoders from the profile.
        recorder.reset();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Falls back to QUALITY_HIGH when the camera has no 720p profile.
        CamcorderProfile profile = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)
                ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P)
                : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        // The profile's audio fields are overwritten before setProfile, so the recorder uses the
        // caller's channel count and sample rate instead of the profile's own.
        profile.audioChannels = channels;
        profile.audioSampleRate = audioSamplingRate;
        recorder.setProfile(profile);
        // The orientation hint and output file must both be set before prepare. The hint only
        // marks the file for rotated playback; frames are stored unrotated.
        recorder.setOrientationHint(rotation);
        recorder.setOutputFile(outPath);
        recorder.prepare();
    }

    /**
     * Writes outPath with the video track of videoPath and the first audio track of each file in
     * audioPaths (none when null or empty), without re-encoding.
     */
    public static boolean composeVideo(String videoPath, List<String> audioPaths, String outPath) {
        MediaMuxer muxer = null;
        MediaExtractor videoExtractor = new MediaExtractor();
        // The array is sized up front with null slots, so the finally block releases exactly the
        // extractors that were created, even when a failure stops the loop part way.
        MediaExtractor[] audioExtractors = new MediaExtractor[audioPaths == null ? 0 : audioPaths.size()];
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoExtractor.setDataSource(videoPath);
            // selectTrack also selects the found track on the extractor, so readSampleData later
            // yields only that track's samples.
            int videoTrack = selectTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                return false;
            }
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            // Every addTrack call must come before muxer.start(); the audio tracks are therefore
            // added in this loop, ahead of any sample copying.
            int muxVideoTrack = muxer.addTrack(videoFormat);
            int[] muxAudioTracks = new int[audioExtractors.length];
            for (int i = 0; i < audioExtractors.length; i++) {
                audioExtractors[i] = new MediaExtractor();
                audioExtractors[i].setDataSource(audioPaths.get(i));
                int track = selectTrack(audioExtractors[i], "audio/");
                // An input without an audio track is marked -1 and skipped when copying, so it
                // adds nothing to the output instead of failing the whole compose.
                muxAudioTracks[i] = track < 0 ? -1 : muxer.addTrack(audioExtractors[i].getTrackFormat(track));
            }
            muxer.start();
            // One 1 MiB buffer is reused for every sample of every track; each read overwrites it
            // from position 0.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            // Tracks are written one after another, the whole video first, then each audio track,
            // all with their source timestamps.
            copySamples(videoExtractor, muxer, muxVideoTrack, buffer);
            for (int i = 0; i < audioExtractors.length; i++) {
                if (muxAudioTracks[i] >= 0) {
                    copySamples(audioExtractors[i], muxer, muxAudioTracks[i], buffer);
                }
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "composeVideo failed", e);
            return false;
        } finally {
            videoExtractor.release();
            for (MediaExtractor extractor : audioExtractors) {
                if (extractor != null) {
                    extractor.release();
                }
            }
            if (muxer != null) {
                try {
                    // A failure while releasing the muxer is ignored, so it cannot replace the
                    // true or false result already decided.
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with mimePrefix, for example
     * "video/", after selecting it on the extractor. Returns -1 when no track matches.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            info.offset = 0;
            // readSampleData returns a negative size once the selected track has no more samples,
            // which ends the copy.
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0) {
                break;
            }
            info.presentationTimeUs = extractor.getSampleTime();
            // The extractor's sync flag is translated into the codec key-frame flag that the muxer
            // reads; all other sample flags are dropped.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            // advance moves to the next sample of the selected track. The timestamp is kept
            // unchanged, so the output keeps the source timing.
            extractor.advance();
        }
    }
}
