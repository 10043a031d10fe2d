/*
 * Helpers for the short-video flow: setting up a MediaRecorder for camera capture, shrinking wide
 * videos before upload, and loading a file into memory. compressVideo starts a transcode and
 * blocks its caller on a shared lock until the transcoder's completion or failure callback records
 * the outcome. On success it also updates the video's path and size. initMediaRecorder picks a
 * camcorder profile and uses getPropCamcorderProfile as its fallback search.
 */
package com.dianping.video.shopshortvideo;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import com.dianping.util.FileUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.transcoder.MediaTranscoder;
import com.dianping.video.transcoder.format.MediaFormatStrategyPresets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class VideoUtils {

    /**
     * Shared by every compressVideo call and its listener callbacks for wait and notifyAll.
     */
    private final static Object syncLock = new Object();

    /**
     * Prepares the recorder for camera and microphone. It uses the 720p profile when the device
     * has one, otherwise the narrowest profile wider than 640, or the high profile when none is.
     */
    public static void initMediaRecorder(MediaRecorder mediaRecorder, Camera mCamera, String outPutFile) throws IOException {

        // Reset first so a recorder reused from an earlier session starts from its initial state.
        mediaRecorder.reset();
        mediaRecorder.setCamera(mCamera);
        // An error resets the recorder and drops its setup, so it must be initialised again before
        // reuse.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                mr.reset();
            }
        });
        CamcorderProfile mProfile;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) == true) {
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else {
            mProfile = getPropCamcorderProfile();
            if (mProfile == null) {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
        }
        // Sources are set before setProfile, which applies the profile's video and audio settings
        // to them.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setProfile(mProfile);

        // The orientation hint is written into the output for players to rotate by; one device
        // model gets 270 degrees, all others 90.
        if ("Nexus 5X".equals(Build.MODEL)) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(90);
        }

        mediaRecorder.setOutputFile(outPutFile);

        // prepare comes last, after sources, profile, orientation and output file are set.
        mediaRecorder.prepare();
    }

    private static CamcorderProfile getPropCamcorderProfile() {
        CamcorderProfile mProfile = null;
        int min = Integer.MAX_VALUE;
        // Checks quality ids 0 to 6 and keeps the profile with the smallest frame width above 640,
        // e.g. widths 480, 1280 and 1920 pick 1280; returns null when none is wider than 640.
        for (int i = 0; i < 7; i++) {
            if (CamcorderProfile.hasProfile(i) == true) {
                CamcorderProfile tempPro = CamcorderProfile.get(i);
                if (tempPro.videoFrameWidth > 640) {
                    if (tempPro.videoFrameWidth < min) {
                        min = tempPro.videoFrameWidth;
                        mProfile = tempPro;
                    }
                }
            }
        }
        return mProfile;
    }

    //返回视频压缩是否成功，压缩成功是true，压缩失败是false
    public static Boolean compressVideo(Context context, final UploadVideoData uploadVideoData) {
        Boolean result;
        // Only videos wider than 960 are transcoded; narrower ones count as success untouched.
        if (uploadVideoData.width > 960) {
            // One-element array so the anonymous listener can write the outcome; null means the
            // transcode is still running.
            final Boolean[] state = new Boolean[1];
            try {
                // The output goes to a temp .mp4 in the app's private "ugcshortvideo" directory.
                final File resampleOutFile = File.createTempFile("resampler_", ".mp4", context.getDir("ugcshortvideo", 0));
                MediaTranscoder.getInstance().transcodeVideo(uploadVideoData.videoPath, resampleOutFile.toString(),
                        MediaFormatStrategyPresets.createExportPreset960x540Strategy(),
                        new MediaTranscoder.Listener() {


                            @Override
                            public void onTranscodeProgress(double progress) {
                            }

                            @Override
                            public void onTranscodeCompleted() {
                                // The video now points at the transcoded file with its size
                                // re-read, so later steps upload the smaller file.
                                uploadVideoData.videoPath = resampleOutFile.toString();
                                uploadVideoData.size = new File(uploadVideoData.videoPath).length();
                                synchronized (syncLock){
                                    state[0] = true;
                                    syncLock.notifyAll();
                                }
                            }

                            @Override
                            public void onTranscodeCanceled() {

                            }

                            @Override
                            public void onTranscodeFailed(Exception exception) {
                                // The failed output is marked for deletion at VM exit, and waiting
                                // callers are woken with false.
                                resampleOutFile.deleteOnExit();
                                synchronized (syncLock){
                                    state[0] = false;
                                    syncLock.notifyAll();
                                }
                            }
                        });

            } catch (IOException e) {
                e.printStackTrace();
                // If creating the temp file or starting the transcode throws, state becomes false
                // directly, so the wait below ends at once.
                state[0] = false;
            }
                synchronized (syncLock){
                    try {
                        // The loop guards against spurious wake-ups and against notifyAll from
                        // another compressVideo call sharing syncLock.
                        while (state[0] == null) {
                            syncLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // If the wait was interrupted, state may still be null, and this equals check
                    // turns that into false.
                    result = Boolean.TRUE.equals(state[0]);
                }
        } else {
            result = true;
        }
        return result;
    }

    public static ByteArrayInputStream getByteArrayInputStream(File videoFile) {
        // The whole file is read into a byte array, so memory use grows with the video's size.
        return new ByteArrayInputStream(FileUtils.getBytes(videoFile));
    }
}
