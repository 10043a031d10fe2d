/*
 * Plays the video described by the "videoInfo" intent extra, looping over its clip window when one
 * is set, and lets the user crop that window into a new mp4. The finish button starts a worker
 * thread that runs ProcessViewFactory over the original file and posts the outcome to cropHandler.
 * A success returns the output path to the caller as "cropVideoPath" with RESULT_OK; a failure
 * dismisses the progress dialog and shows a toast. Lifecycle callbacks pass pause and resume to
 * the player and stop it on destroy.
 */
package com.dianping.wedmer.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dianping.android_wedmer_base.R;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.video.ProcessViewFactory;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategyPresets;
import com.dianping.video.view.DPVideoBaseView;
import com.dianping.video.view.DPVideoPlayView;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.entity.UploadVideoInfo;
import com.dianping.widget.view.NovaImageView;

import java.io.File;

public class WedVideoPreviewActivity extends WedMerchantActivity implements View.OnClickListener {
    /**
     * Read from the "videoInfo" intent extra; it stays null when the extra is missing, and then
     * onCreate returns before any view is built.
     */
    private UploadVideoInfo processVideoInfo = null;
    private DPVideoPlayView processVideoView;

    /**
     * Created on the activity's thread during construction, so messages sent from the crop worker
     * are handled on the main thread, where the dialog and result calls run.
     */
    Handler cropHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 means processing returned true and obj holds the output path; what 0 covers
            // both a false return and an exception, and in the exception case obj is not set.
            if(msg.what==1)
            {
                dismissDialog();
                Intent intent = new Intent();
                intent.putExtra("cropVideoPath", String.valueOf(msg.obj));
                setResult(RESULT_OK, intent);
                finish();
            }
            else if(msg.what==0)
            {
                dismissDialog();
                JlaShowToastUtil.showToast(WedVideoPreviewActivity.this,"视频剪裁失败，请重试...");
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processParams();
        // Returning here skips setContentView and initViews, leaving processVideoView null, which
        // the lifecycle callbacks check for; finish was already requested in processParams.
        if(processVideoInfo == null){
            return;
        }
        setContentView(R.layout.wed_activity_video_preview);
        initViews();
        hideTitleBar();
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    private void processParams(){
        if(getIntent()!=null){
            processVideoInfo = getIntent().getParcelableExtra("videoInfo");
            if(processVideoInfo == null){
                finish();
            }
        }
    }

    private void initViews(){
        processVideoView = findViewById(R.id.videoeditor_dpvideorecordview);
        processVideoView.setPlayVideoPath(processVideoInfo.originVideoPath);
        processVideoView.setScaleType(DPVideoBaseView.ScaleType.CENTER_CROP);

        processVideoView.setLooping(true);
        processVideoView.setSquare(false);

        if(processVideoInfo !=null) {
            // A positive duration plays only the window: start 2.5 and duration 10 give
            // playVideo(2, 12) after the int casts, while the crop in onClick uses 2500 to 12500.
            if (processVideoInfo.clipVideoDuration>0) {
                Log.d("initViews", processVideoInfo.clipVideoStart + " " + processVideoInfo.clipVideoDuration);
                processVideoView.playVideo((int) processVideoInfo.clipVideoStart, (int) (processVideoInfo.clipVideoStart + processVideoInfo.clipVideoDuration));
            }
            else{
                processVideoView.playVideo();
            }
        }

        NovaImageView backView = findViewById(R.id.videoeditor_back);
        ImageView processView = findViewById(R.id.videoeditor_finish);
        backView.setOnClickListener(this);
        processView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back and finish views register this listener, so any other id is the finish
        // button.
        if(v.getId() == R.id.videoeditor_back){
            finish();
        }
        else{
            showProgressDialog("视频裁剪中，请勿退出...");
            processVideoView.stopVideo();
            Runnable cropRunnable = new Runnable(){
                @Override
                public void run() {
                    try {
                        // The file name is the current time in milliseconds plus .mp4, inside the
                        // folder returned by getStoreDirPath.
                        String outputVideoPath = getStoreDirPath(WedVideoPreviewActivity.this) + File.separator + System.currentTimeMillis() + ".mp4";
                        boolean needProcess = new ProcessViewFactory(processVideoInfo.originVideoPath, outputVideoPath)
                                .setVideoDurationClip((long)(processVideoInfo.clipVideoStart*1000), (long)((processVideoInfo.clipVideoStart+processVideoInfo.clipVideoDuration)*1000))
                                .setFormatStrategy(MediaFormatStrategyPresets.createExportPresetNoSizeStategy())
                                .processVideo();

                        Message msg = Message.obtain();
                        msg.obj = outputVideoPath;
                        // The boolean from processVideo picks the message code; the path is
                        // attached in both cases.
                        msg.what = needProcess?1:0;
                        cropHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cropHandler.sendEmptyMessage(0);
                    }
                }
            };
            new Thread(cropRunnable).start();
        }
    }

    public static String getStoreDirPath(Context context) {
        File cacheFile;
        // The internal cache is used only when external storage is both not mounted and removable;
        // every other state picks the external cache directory.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cacheFile = context.getCacheDir();
        } else {
            cacheFile = context.getExternalCacheDir();
        }

        File fDir = new File(cacheFile, "wed");
        // mkdir creates only the last level, and its result is not checked.
        if (!fDir.exists()) {
            fDir.mkdir();
        }
        return fDir.getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(processVideoView!=null){
            processVideoView.onResume();
            // Restarts playback when returning from onPause, which paused the player; the info
            // check matches the early return in onCreate.
            if(processVideoInfo!=null&&!processVideoView.isPlaying()){
                processVideoView.restartVideo();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(processVideoView!=null){
            processVideoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(processVideoView!=null){
            processVideoView.stopVideo();
        }
    }
}
