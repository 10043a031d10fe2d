/*
 * Previews the recorded feedback video stored as a fixed file in RecordUtils' save directory, and
 * uploads it. A mask view shows the first frame while the video is not playing and is hidden once
 * playback is prepared or starts. An upload saves that frame as a cover image on a worker thread,
 * sends the cover and video through QCloudUploadVideoService while a progress dialog tracks the
 * transfer, and posts the resulting video URL to the backend. The isUploading flag and the shared
 * dialog field coordinate the click handler, the upload callbacks and teardown.
 */
package com.dianping.screenrecord.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.utils.uploadvideo.QCloudUploadVideoService;
import com.dianping.imagemanager.utils.uploadvideo.UploadVideoListener;
import com.dianping.networklog.Logan;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.screenrecord.widget.CustomVideoView;
import com.dianping.screenrecord.widget.ProgressView;
import com.dianping.util.image.VideoUtils;
import com.dianping.utils.JlaShowToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户反馈视频的上传预览页面
 */
public class UploadViedioActivity extends MerchantActivity implements CustomVideoView.PlayListener, View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private String TAG = "UploadViedioActivity";

    private FrameLayout mMask;
    private CustomVideoView mVideoView;
    private MediaController mController;
    private ImageView mstaryPlayIv;
    private Button mUploadBtn;
    /**
     * The same path is used for the mask frame, playback, the existence check and the upload.
     */
    private String videoPath = RecordUtils.getSaveDirectory() + "MerchantFeekBack.mp4";
    private MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    private AlertDialog dialog;
    /**
     * Set when an upload starts and cleared on every end path, so repeated clicks only show a wait
     * toast.
     */
    private boolean isUploading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_viedio);
        getTitleBar().hide();
        initView();
    }


    private void initView() {
        mMask = findViewById(R.id.mask);
        mVideoView = findViewById(R.id.video);
        mUploadBtn = findViewById(R.id.upload_video);
        mstaryPlayIv = findViewById(R.id.start_play);
        mController = new MediaController(this);
        mUploadBtn.setOnClickListener(this);
        mstaryPlayIv.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setPlayListener(this);

        // Replaces the retriever made at construction; this instance is reused later to grab the
        // cover frame.
        mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            // The frame at time 0 becomes the mask background; if the file cannot be read, the
            // page closes with a toast.
            mMask.setBackgroundDrawable(new BitmapDrawable(mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST)));
        } catch (Exception e) {
            e.printStackTrace();
            JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "读取视频文件出错");
            finish();
        }
    }


    public void onClick(View v) {
        if (v.getId() == R.id.upload_video) {
            // Checked at each click, since the file can vanish after the page opened.
            if (!new File(videoPath).exists()) {
                JlaShowToastUtil.showToast(UploadViedioActivity.this, "未找到录屏文件");
                return;
            }
            if (!isUploading) {
                uploadVideo();
            } else {
                JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频正在上传中请稍候...");
            }
        } else if (v.getId() == R.id.start_play) {
            mVideoView.setVideoPath(videoPath);
            mVideoView.setMediaController(mController);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }

    private void uploadVideo() {
        // The flag and a dialog at 0 progress are set on the UI thread before the worker starts,
        // so a second click right away is already rejected.
        isUploading = true;
        showProgressDialog(0);
        final String firstFramePath = RecordUtils.getSaveDirectory() + "cover.jpg";
        // The cover frame is taken here, before the thread starts, and only the file save runs in
        // the background.
        final Bitmap firstFrame = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        new Thread(new Runnable() {
            public void run() {
                // If the cover cannot be saved, the upload is skipped, the busy flag is cleared and
                // the progress dialog is dismissed so the user can try again.
                if (VideoUtils.saveToFile(firstFrame, new File(firstFramePath))) {
                    QCloudUploadVideoService.upload(UploadViedioActivity.this, firstFramePath, videoPath, new UploadVideoListener() {
                        @Override
                        public void onUploadSucceed(String fileId, String coverUrl, String videoUrl) {
                            // Clears the busy state and the dialog before the report request, so a
                            // new upload is allowed even if that request fails.
                            isUploading = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            Logan.w("用户反馈视频地址:" + videoUrl, 2);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String title = simpleDateFormat.format(new Date());
                            // Passes today's date, formatted as year-month-day, and the dpid saved
                            // in preferences, or null if none is stored.
                            Logan.s(new String[]{title}, DPActivity.preferences().getString("dpid", null));
                            // Reports the uploaded video URL with uploadtype 1; the handlers below
                            // only toast the outcome.
                            MApiRequest mRequest = BasicMApiRequest.mapiPost("https://api.example/merchant/index/getmerchantuploadinfo.mp", new String[]{
                                            "uploadtype", "1", "url", videoUrl
                                    }
                            );
                            mapiService().exec(mRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                                @Override
                                public void onRequestFinish(MApiRequest request, MApiResponse response) {
                                    // 上传成功的操作
                                    JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传成功");
                                }

                                @Override
                                public void onRequestFailed(MApiRequest request, MApiResponse response) {
                                    // 上传失败的操作
                                    JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传失败");
                                }
                            });
                        }

                        @Override
                        public void onUploadFailed(int errorCode, String errorMsg) {
                            JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传失败,请重试");
                            isUploading = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }

                        @Override
                        public void onUploadProgress(long totalSize, long receivedSize) {
                            // The ratio of bytes sent to total bytes, for example 250 of 1000
                            // gives 0.25.
                            showProgressDialog((float) receivedSize / (float) totalSize);
                        }
                    });
                } else {
                    isUploading = false;
                    // Dismissing a dialog has to happen on the UI thread, so it is posted from the
                    // worker.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Creates the dialog once, and later calls only update its progress view; the dialog field is
     * reset to null after each dismiss, so the next upload builds a new one.
     */
    private void showProgressDialog(float progress) {
        if (dialog == null){
            dialog = new AlertDialog.Builder(this).create();
            // Shown before its content is set, so the custom layout replaces the default dialog
            // content.
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.upload_progress_dialog);
        }

        ProgressView progressView = dialog.getWindow().findViewById(R.id.progress);
        progressView.setProgress(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Brings back the first-frame mask when playback ends.
        mMask.setVisibility(View.VISIBLE);

    }

    public void onPrepared(MediaPlayer mp) {
        mMask.setVisibility(View.GONE);
    }

    @Override
    public void start() {
        mMask.setVisibility(View.GONE);
    }

    /**
     * Playback position saved in onPause; 0 means nothing to resume.
     */
    int stopPosition;

    @Override

    protected void onPause() {

        // Read before stopPlayback, which releases the player and loses the position.
        stopPosition = mVideoView.getCurrentPosition();

        mVideoView.stopPlayback();

        super.onPause();

    }

    @Override

    protected void onResume() {

        super.onResume();

        // Resumes only when a position was saved, and then clears it so a later resume does not
        // seek again.
        if (stopPosition > 0) {

            mVideoView.seekTo(stopPosition);

            mVideoView.start();

            mVideoView.requestFocus();

            stopPosition = 0;

        }

    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so an upload still in progress does not leave its dialog attached to a
        // destroyed activity.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }
}
