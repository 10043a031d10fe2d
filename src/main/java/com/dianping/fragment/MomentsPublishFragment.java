/*
 * Composes and publishes a short post (a "moment") for the current shop: text, an optional
 * category tag, up to nine pictures, at most one video and an optional topic. onCreate starts
 * three asynchronous steps. One fetches the video-upload signature, which then fills the picture
 * grid with its add icons. One computes a device fingerprint on a worker thread. One asks the
 * server whether this shop may publish, which sets canPublish and the page texts. The grid's
 * contents live in pictureItemList, and sortPictureVideo rebuilds it after every change.
 * Publishing uploads pictures one by one on a background thread, then uploads the video
 * asynchronously. The resulting URLs reach mHandler on the main thread, which sends the final
 * publish request.
 */
package com.dianping.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.activity.MomentsActivity;
import com.dianping.andriod_wedmer_home.R;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.apimodel.FindpublishmessageBin;
import com.dianping.apimodel.GetwedbusinessvideosignatureBin;
import com.dianping.apimodel.PublishfeedBin;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.imagemanager.utils.uploadfile.MSSUploadConfig;
import com.dianping.imagemanager.utils.uploadfile.MSSUploadListener;
import com.dianping.imagemanager.utils.uploadfile.MSSUploadResult;
import com.dianping.imagemanager.utils.uploadfile.MSSUploadService;
import com.dianping.imagemanager.utils.uploadfile.MSSUploadTask;
import com.dianping.model.NewsFeedResultDo;
import com.dianping.model.PublishMessageDo;
import com.dianping.model.SimpleMsg;
import com.dianping.model.WedBusinessVideoConfigDo;
import com.dianping.networklog.Logan;
import com.dianping.util.ChainInputStream;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.PictureItem;
import com.dianping.wedmer.utils.PathTransfomer;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.widget.MutliTextView;
import com.dianping.widget.WedPicVideoSelectGridview;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentsPublishFragment extends CommonBaseFragment{

    /**
     * Request code for the photo picker; onActivityResult uses it to route the returned paths to
     * dealPicture.
     */
    private final int SELECT_PICTURE_REQ_CODE = 10088;
    /**
     * Request code for the video picker; the cropped video path it returns goes to dealVideo.
     */
    private final int SELECT_VIDEO_REQ_CODE = 10066;
    /**
     * Request code for the topic web page; unlike the two picker codes, its result is read even
     * when resultCode is not RESULT_OK.
     */
    private final int SELECT_TOPIC_REQ_CODE = 10055;
    private final String FINGER_PRINT_BUSINESS = "wedmer";
    /**
     * Upper bound on grid slots for media; when a video is present it takes one of these slots,
     * leaving eight for pictures.
     */
    private static final int MAX_PICTURE_NUM = 9;
    private int add_picture_icon_resId;
    private int add_video_icon_resId;
    private String fingerPrint;
    private View rootView;
    private EditText momentsContentView;
    private WedPicVideoSelectGridview pictureMutliImageView;
    private MutliTextView categoryTextview;
    private LinearLayout momentsCategoryPanel;
    private Button publishButton;
    private TextView momentWarn;
    /**
     * Set only from the publish-status response; it gates picking media, the publish button and
     * the publish click.
     */
    private boolean canPublish = false;
    /**
     * Index into categoryTextview's list of the highlighted tag, or -1 when none is chosen;
     * requestPublish sends that tag only if the index is inside the list.
     */
    private int selectedCategoryPistion = -1;
    /**
     * Built lazily on the first video upload from videoUploaderDo, then reused for every later
     * upload in this fragment.
     */
    MSSUploadConfig config;
    MSSUploadTask resultTask;
    /**
     * Upload credentials from the signature request; while it is null, no video add icon is shown
     * and uploadSingleVideo does nothing.
     */
    WedBusinessVideoConfigDo videoUploaderDo;
    private boolean enableVideo = false;
    private RelativeLayout toSelectTopicView;
    private RelativeLayout selectedTopicView;
    private ImageView deleteTopicView;
    private String topicId;
    private String topicName;
    /**
     * 0 or 1, recomputed as a side effect of getPurePictureVideoCount, so it is only current right
     * after that method runs.
     */
    private int dynamicVideoCount = 0;
    /**
     * Timing task whose named steps mark the stages of one publish, from upload start to the feed
     * request.
     */
    MetricsSpeedMeterTask task;
    private String topicJumUrl;
    private TextView videoLabel;
    private TextView remindLabel;
    private View topicDivider;
    private View topicContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取上传视频相关参数
        getVideoSignature();
        getFingerPrint();
        requestPublishStatus();
        task = MetricsSpeedMeterTask.createCustomSpeedMeterTask("MomentsUploadProcess");
    }

    private void getFingerPrint() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; if requestPublish runs before this finishes, it
                // computes the fingerprint again synchronously.
                fingerPrint = DeviceUtils.cxInfo(FINGER_PRINT_BUSINESS);
            }
        }).start();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so the grid, text and selection survive a view re-creation;
        // it is detached from any earlier parent below, because a view that still has a parent
        // cannot be added to a new one.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.wedmer_layout_moment_pushlish_fragment, container,false);
            initViews(rootView);
        }
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        return rootView;

    }

    private void initViews(View mViewContent) {
        momentsContentView = (EditText) mViewContent.findViewById(R.id.moments_content);
        pictureMutliImageView = (WedPicVideoSelectGridview) mViewContent.findViewById(R.id.multiImagVideoView);
        categoryTextview = (MutliTextView) mViewContent.findViewById(R.id.category_list);
        momentsCategoryPanel = (LinearLayout) mViewContent.findViewById(R.id.moments_category);
        publishButton = (Button) mViewContent.findViewById(R.id.publish_btn);
        momentWarn = (TextView) mViewContent.findViewById(R.id.moment_warn);
        toSelectTopicView = (RelativeLayout) mViewContent.findViewById(R.id.wedmer_layout_add_topic_icon);
        selectedTopicView = (RelativeLayout) mViewContent.findViewById(R.id.wedmer_layout_selected_topic_info);
        deleteTopicView = (ImageView) mViewContent.findViewById(R.id.topic_delete);
        topicDivider = mViewContent.findViewById(R.id.moment_topic_divider);
        topicContentView = mViewContent.findViewById(R.id.moment_topic_info);
        videoLabel = (TextView) mViewContent.findViewById(R.id.video_label);
        remindLabel = (TextView) mViewContent.findViewById(R.id.alert_video);
        // Must run after the label views are found, since updateVideoLabel returns early while
        // they are null.
        updateVideoLabel();

        initListener();

    }

    private void updateVideoLabel(){
        // The labels are only changed when video is disabled; with video enabled the layout's own
        // texts stay.
        if(enableVideo || videoLabel == null || remindLabel == null){
            return;
        }
        // Switches the label to a picture-only wording and hides the video reminder.
        videoLabel.setText("上传照片");
        remindLabel.setVisibility(View.GONE);
    }


    private void updateTopicPanel(){
        // An empty or null topic name counts as no topic, so resetTopicPanel's empty strings
        // switch the panel back to the add view.
        boolean hasTopic = !TextUtils.isEmpty(topicName);
        if(toSelectTopicView!= null){
            toSelectTopicView.setVisibility(hasTopic ? View.GONE : View.VISIBLE);
        }
        if(selectedTopicView!= null){
            selectedTopicView.setVisibility(hasTopic ? View.VISIBLE : View.GONE);
        }
        if(hasTopic){
            ((TextView) selectedTopicView.findViewById(R.id.topic_name)).setText(topicName);
        }
    }

    private void initListener(){
        // Tag clicks act as a single-choice toggle, in three cases: nothing selected selects the
        // tapped tag; tapping the selected tag clears it to -1; tapping another tag unhighlights
        // the old one and highlights the new one.
        categoryTextview.setOnItemClickListener(new MutliTextView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Button toSelectButton = ((Button)view.findViewById(R.id.category_text));
                if (selectedCategoryPistion == -1){
                    toSelectButton.setBackgroundResource(R.drawable.moment_category_tag_selected);
                    toSelectButton.setTextColor(getResources().getColor(R.color.white));
                    selectedCategoryPistion = position;
                }else if (selectedCategoryPistion == position){
                    toSelectButton.setBackgroundResource(R.drawable.moment_category_tag_unselected);
                    toSelectButton.setTextColor(getResources().getColor(R.color.black));
                    selectedCategoryPistion = -1;
                }else {
                    // If the previous tag's view cannot be found, the exception is swallowed
                    // before the index changes, so the old selection stays recorded.
                    try {
                        View lastSelectView = categoryTextview.getViewByPosition(selectedCategoryPistion);
                        Button lastSelectButton = ((Button)lastSelectView.findViewById(R.id.category_text));
                        lastSelectButton.setBackgroundResource(R.drawable.moment_category_tag_unselected);
                        lastSelectButton.setTextColor(getResources().getColor(R.color.black));
                        toSelectButton.setBackgroundResource(R.drawable.moment_category_tag_selected);
                        toSelectButton.setTextColor(getResources().getColor(R.color.white));
                        selectedCategoryPistion = position;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        pictureMutliImageView.setOnPictureClickListener(new WedPicVideoSelectGridview.OnPictureClickListener() {
            @Override
            public void onPictureClick(List<PictureItem> pictureItemList) {
                // Keeps the grid's list so toSelectPicture counts against what is shown now.
                MomentsPublishFragment.this.pictureItemList = pictureItemList;
                if(!JlaPermissionHelper.hasStorageCameraPermission()){
                    JlaPermissionHelper.requestStorageCameraPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                        @Override
                        public void onPermissionCheckCallback(int actionCode, String[] params, int[] results) {
                            // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only
                            // when every requested permission was granted; for example, one grant
                            // and one denial give -1 and only a warning is logged.
                            if(actionCode == 425) {
                                int sum = 0;
                                for(int i : results){
                                    sum += i;
                                }
                                if(sum != PackageManager.PERMISSION_GRANTED){
                                    Logan.w(accountService().shopAccountId() +" "+accountService().edper()+" not grant StorageCameraPermission",2);
                                }else{
                                    toSelectPicture();
                                }
                            }
                        }
                    });
                }else{
                    toSelectPicture();
                }

            }

        });

        pictureMutliImageView.setOnVideoClickListener(new WedPicVideoSelectGridview.OnVideoClickListener() {
            @Override
            public void onVideoClick(List<PictureItem> pictureItemList) {
                if(canPublish){
                    // At most one video per post; the picker opens only while no video item is in
                    // the list.
                    if(dynamicVideoCount < 1){
                        SchemeUtils.startForResult(getActivity(),"dpwedmer://wedselectvideo", SELECT_VIDEO_REQ_CODE);
                    }
                }else{
                    JlaShowToastUtil.showToast(getContext(),"当前门店不能发送动态");
                }
            }
        });

        pictureMutliImageView.setOnDeletedListener(new WedPicVideoSelectGridview.OnDeletedListener() {
            @Override
            public void onDeleted(int selectIndex, List<PictureItem> pictureItemList) {
                // Removes the tapped item, then sortPictureVideo puts back any add icon that
                // deleting freed a slot for. checkBigPicture re-enables publishing if the removed
                // picture was the last one over 5 MB.
                pictureItemList.remove(selectIndex);
                MomentsPublishFragment.this.pictureItemList = pictureItemList;
                //加号的变换
                sortPictureVideo();
                pictureMutliImageView.refresh(MomentsPublishFragment.this.pictureItemList);
                checkBigPicture();
            }
        });

        pictureMutliImageView.setOnPreviewListener(new WedPicVideoSelectGridview.OnPreviewListener() {
            @Override
            public void onPreview(int index,List<PictureItem> pictureItemList) {
                // Returns for an empty list or an index past its end, so the viewer never gets a
                // position it cannot show.
                if((pictureItemList != null && pictureItemList.size() == 0) || index >= pictureItemList.size()){
                    return;
                }
                List<String> picUrl = new ArrayList<String>();
                for (PictureItem pictureItem : pictureItemList){
                    // Only real pictures go to the viewer; add icons, the video and items without
                    // a URL are left out.
                    if(!pictureItem.isVideoSelectIcon && !pictureItem.isPictureSelectIcon && !pictureItem.isVideo && !TextUtils.isEmpty(pictureItem.url)) {
                        picUrl.add(pictureItem.url);
                    }
                }
                // dealVideo always puts the video first, so a tapped grid index is one higher than
                // the picture's position among picture URLs. For example, in [video, A, B],
                // tapping B at 2 opens the viewer at 1.
                if(getVideoItem() != null){
                    index = index -1;
                }
                String[] imageUrl = new String[picUrl.size()];
                picUrl.toArray(imageUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://showimagelist"));
                intent.putExtra("index", index);
                intent.putExtra("editable", false);
                intent.putExtra("url", imageUrl);
                intent.putExtra("name", imageUrl);
                SchemeUtils.start(getActivity(), intent);
            }
        });
        publishButton.setOnClickListener(this);
        toSelectTopicView.setOnClickListener(this);
        selectedTopicView.setOnClickListener(this);
        deleteTopicView.setOnClickListener(this);
    }

    private void toSelectPicture() {
        if(canPublish){
            ((MomentsActivity) getActivity()).setActivityStatus(100);
            // The remaining quota is nine, or eight with a video, minus the pictures already
            // chosen; for example, a video and five pictures leave 8 − 5 = 3. The picker is not
            // opened when nothing is left.
            int canSelectImageCount = getMaxEnableSelectPictureCount() - getPurePictureVideoCount();
            if(canSelectImageCount > 0){
                SchemeUtils.startForResult(getActivity(),"jla://selectphoto?MaxNum=" + canSelectImageCount, SELECT_PICTURE_REQ_CODE);
            }
        }else{
            JlaShowToastUtil.showShortToast(getActivity(),"该账号目前不能发布动态~");
        }
    }

    /**
     * Upload progress dialog, separate from the base class's progress dialog; dismissAllDialog
     * closes both.
     */
    private ProgressDialog progressDialog;
    private void showImageProgressDialog() {
        boolean hasVideo = getVideoItem() != null;
        progressDialog = new ProgressDialog(getActivity());
        // The title and message mention video only when video is enabled and a video item is
        // present.
        progressDialog.setTitle("图片"+(enableVideo && hasVideo ? "/视频":"")+"上传中");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("为保证原图"+(enableVideo && hasVideo ? "/视频":"")+"上传，可能需要较长时间，请耐心等待...");
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Removing the queued messages first stops an already posted 100% progress or
                // video-finished message from still sending the publish request after the user
                // cancels.
                mHandler.removeCallbacksAndMessages(null);
                if(requestPublish != null){
                    mapiService().abort(requestPublish,publishHandler,true);
                    requestPublish = null;
                }
                if(resultTask!= null && resultTask.isRunning()){
                    resultTask.cancel();
                }
                // The upload thread checks its interrupt flag only before each picture, so a
                // picture already being sent completes before the loop stops.
                if(uploadPhotoThread != null && uploadPhotoThread.isAlive()){
                    try {
                        uploadPhotoThread.interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
                // The cancel notice goes through alertHandler, whose messages were not cleared
                // above.
                alertHandler.obtainMessage(PUBLISHMESSAGE_FAIL,"用户取消上传").sendToTarget();
            }
        });
    }

    /**
     * Closes both the base class dialog and this fragment's upload dialog; each completion or
     * failure path on mHandler calls it.
     */
    private void dismissAllDialog(){

        dismissProgressDialog();
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * The three message kinds used on mHandler; only PUBLISHMESSAGE_FAIL is also handled by
     * alertHandler.
     */
    private static final int PUBLISHMESSAGE_PROGRESS = 0;
    private static final int PUBLISHMESSAGE_FAIL = 1;
    private static final int PUBLISHMESSAGE_VIDEOFINISH = 2;

    /**
     * Semicolon-terminated URLs of the pictures uploaded so far, such as "u1;u2;". The video
     * callback joins it with the video URL, and the status response resets it.
     */
    private String toUploadPicList;
    /**
     * Created on the thread that builds the fragment, the main thread, so progress from the upload
     * thread and the video callback arrive here to touch views.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // For progress, arg1 is the percent, arg2 the maximum and obj the URL list so far.
            if(msg.what == PUBLISHMESSAGE_PROGRESS){
                int progress = msg.arg1;
                if(progressDialog != null){
                    progressDialog.setMax(msg.arg2);
                    progressDialog.setProgress(progress);
                }
                // Publishing starts only at exactly 100 and only while the dialog is still
                // showing, so a cancelled dialog blocks it. The percent counts the video as an
                // item, so with a video the pictures alone never reach 100 and VIDEOFINISH
                // publishes instead.
                if(msg.arg1 == 100 && progressDialog != null && progressDialog.isShowing()){
                    dismissAllDialog();
                    String picList = String.valueOf(msg.obj);
                    task.recordStep("PictureVideoUploadDone").report();
                    requestPublish(picList,"");
                }
            }else if(msg.what == PUBLISHMESSAGE_FAIL){
                dismissAllDialog();
                JlaShowToastUtil.showShortToast(getActivity(), String.valueOf(msg.obj));
            }else if(msg.what == PUBLISHMESSAGE_VIDEOFINISH){
                if(progressDialog != null){
                    progressDialog.setMax(100);
                    progressDialog.setProgress(100);
                }
                dismissAllDialog();

                // 发布动态

                String str = String.valueOf(msg.obj);
                // The payload is "pictures|video". With no pictures, "|url" still splits into two
                // parts, an empty picture list and the URL, so the length check passes.
                String [] picVideo = str.split("\\|");
                if(picVideo.length == 2){
                    task.recordStep("PictureVideoUploadDone").report();
                    requestPublish(picVideo[0],picVideo[1]);
                }

            }
        }
    };

    /**
     * Shows a failure toast only while the fragment is attached to an activity; it dismisses no
     * dialog.
     */
    Handler alertHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == PUBLISHMESSAGE_FAIL){
                if(getActivity() != null){
                    JlaShowToastUtil.showShortToast(getActivity(), String.valueOf(msg.obj));
                }
            }
        }
    };

    private void dealPicture(final List<String> data){

        // An empty or null selection changes nothing in the grid.
        if (data == null || data.size() == 0) {
            JlaShowToastUtil.showToast(getActivity(), "选择图片为空，请重新选择");
            return;
        }
        List<PictureItem> list = new ArrayList<>();
        if(data.size() != 0){
            for (String imgPath : data) {
                PictureItem pictureItem = new PictureItem();
                // Each picture is sized on return. A non-empty bigPicalert marks it over 5 MB, and
                // checkBigPicture then keeps publishing disabled until it is removed.
                boolean isBigPic = checkIsBigPic(imgPath);
                pictureItem.url = imgPath;
                pictureItem.bigPicalert = isBigPic ? "该照片大于5M" : "";
                list.add(pictureItem);
            }
            // New pictures are appended after the existing add icons; sortPictureVideo then moves
            // the icons back to the end.
            pictureItemList.addAll(list);
            sortPictureVideo();

            //显示数据
            pictureMutliImageView.refresh(pictureItemList);
            checkBigPicture();
        }
    }

    private List<PictureItem> pictureItemList = new ArrayList<>();
    /**
     * Rebuilds the list as the real media in their current order, then the picture add icon if a
     * picture slot is free, then the video add icon if no video exists and video is configured.
     * For example, a video plus eight pictures gets neither icon.
     */
    private void sortPictureVideo() {
        // Called first to refresh dynamicVideoCount before the icon checks read it.
        getPurePictureVideoCount();
        List<PictureItem> tempList = new ArrayList<>();
        for(int i = 0 ; i < pictureItemList.size() ; i++){
            if(pictureItemList.get(i).isPictureSelectIcon || pictureItemList.get(i).isVideoSelectIcon){
                continue;
            }
            tempList.add(pictureItemList.get(i));
        }
        int tempPicCount = getPurePictureVideoCount();
        if(tempPicCount < MAX_PICTURE_NUM && tempPicCount < getMaxEnableSelectPictureCount()){
            tempList.add(getInitPicItem());
        }
        if(dynamicVideoCount == 0 && tempPicCount < MAX_PICTURE_NUM){
            if(videoUploaderDo != null && enableVideo){
                tempList.add(getInitVideoItem());
            }
        }
        // The field is pointed at a new list, so callers must refresh the grid with
        // pictureItemList after this returns.
        pictureItemList.clear();
        pictureItemList = tempList;
    }

    /**
     * The video is placed in front of all existing items, which getVideoItem and the preview index
     * shift depend on.
     */
    private void dealVideo(String cropVideoPath){
        List<PictureItem> tempPicList = new ArrayList<>();
        if(!TextUtils.isEmpty(cropVideoPath)){
            PictureItem videoItem = new PictureItem();
            videoItem.url = cropVideoPath;
            videoItem.isVideo = true;
            videoItem.videoThumb = getVideoThumb(cropVideoPath);
            tempPicList.add(videoItem);
            tempPicList.addAll(pictureItemList);
            pictureItemList = tempPicList;
            sortPictureVideo();
            pictureMutliImageView.refresh(pictureItemList);
        }else{
            JlaShowToastUtil.showToast(getActivity(), "裁剪后视频地址为空，请重新选择");
        }
    }

    /**
     * Returns null when the retriever cannot open the path or read a frame; the retriever is
     * released in every case.
     */
    public static Bitmap getVideoThumb(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(path);
            bitmap = media.getFrameAtTime();
        }catch (Exception ex){
            ex.printStackTrace();
        }catch (Throwable e){
            // errors while reading the frame leave the thumbnail empty
        }finally {
            if(media != null){
                try {
                    media.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Uses 1024 × 1024 bytes per MB. For example, 6,000,000 bytes is about 5.72 and counts as big,
     * while exactly 5.00 does not. A missing file or a directory keeps size 0 and returns false.
     */
    public boolean checkIsBigPic(String filePath) {

        boolean isBigPic = false;

        long fileSize = 0;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // a directory keeps a size of 0
                if (file.isDirectory()) {
                    return fileSize / 1024f / 1024f > 5;
                }
                fileSize = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // fall through with the size read so far
        }
        float fileOrFilesSize = fileSize / 1024f / 1024f;
        isBigPic = fileOrFilesSize > 5;
        return isBigPic;
    }

    /**
     * The latest publish-feed request, kept so that cancelling the dialog or destroying the
     * fragment can abort it.
     */
    MApiRequest requestPublish;

    /**
     * Runs the blocking uploads off the main thread; uploadPhoto waits for each response
     * synchronously.
     */
    class UploadPhotoThread extends Thread{
        @Override
        public void run(){
            super.run();
            UploadPhotosVideos();
        }
    }

    /**
     * Uploads pictures in list order and stops at the first failure: no stream, no result object,
     * an empty message or JSON that cannot be parsed. Each success appends "url;" and posts
     * progress as successes × 100 over all media items. For example, three pictures without video
     * post 33, 66 and 100, and the last one publishes. Only after every picture succeeds is the
     * video, if any, handed to the asynchronous uploader.
     */
    private void UploadPhotosVideos() {
        task.recordStep("PictureVideoUploadBegin");
        toUploadPicList = "";
        StringBuilder stringBuilder = new StringBuilder();
        int uploadSuccessCount = 0;
        if(pictureItemList.size() != 0){
            boolean failed = false;
            for(PictureItem pictureItem : pictureItemList){
                // Set by the cancel listener or onDestroy; checked once per item.
                if (Thread.currentThread().isInterrupted()){
                    alertHandler.obtainMessage(PUBLISHMESSAGE_FAIL,"app停止图片上传").sendToTarget();
                    return;
                }
                if(pictureItem.isVideo || pictureItem.isPictureSelectIcon || pictureItem.isVideoSelectIcon){
                    continue;
                }
                MApiResponse mUploadPhotoResponse = null;

                try {
                    // Reads shopId from the hosting activity on this worker thread.
                    mUploadPhotoResponse = uploadPhoto(pictureItem.url,((MomentsActivity)getActivity()).shopId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(mUploadPhotoResponse == null){
                    failed = true;
                    break;
                }
                DPObject dpObject = (DPObject)mUploadPhotoResponse.result();
                if(dpObject == null){
                    failed = true;
                    break;
                }
                String message = dpObject.getString("Message");
                if(TextUtils.isEmpty(message)){
                    failed = true;
                    break;
                }
                try{
                    JSONObject jsonObject = new JSONObject(message);
                    String url = jsonObject.optString("url", "");
                    stringBuilder.append(url+";");
                    uploadSuccessCount++;
                    toUploadPicList = stringBuilder.toString();
                    mHandler.obtainMessage(PUBLISHMESSAGE_PROGRESS,uploadSuccessCount * 100 / getAlleaningfulItems(),100,toUploadPicList).sendToTarget();
                }catch (Exception e){
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
            task.recordStep("PictureUploadDone");
            // With no pictures and only a video, both counts are 0, so the check passes and the
            // video is still uploaded.
            if(failed || uploadSuccessCount != getPurePictureVideoCount()){
                alertHandler.obtainMessage(PUBLISHMESSAGE_FAIL,"上传图片失败，请稍后重试").sendToTarget();
                task.recordStep("PictureUploadDone_Failed");
                return;
            }
            PictureItem videoItem = getVideoItem();
            if(videoItem != null && !TextUtils.isEmpty(videoItem.url)){
                task.recordStep("VideoBegin");
                uploadSingleVideo(videoItem);
            }
        }
    }

    /**
     * Returns the first video item, which dealVideo keeps at the head of the list, or null when
     * there is none.
     */
    private PictureItem getVideoItem(){
        if(pictureItemList == null || pictureItemList.size() == 0){
            return null;
        }
        for(PictureItem pictureItem: pictureItemList){
            if(pictureItem.isVideo){
                return pictureItem;
            }
        }
        return null;
    }

    private void uploadSingleVideo(PictureItem videoItem){
        if(videoItem == null || videoUploaderDo == null){
            return;
        }
        task.recordStep("Video Upload Begin");
        if(config == null){
            config = new MSSUploadConfig.Builder()
                    .setTarget(videoUploaderDo.host, videoUploaderDo.bucket)
                    .setToken(videoUploaderDo.accessKey,videoUploaderDo.signature,videoUploaderDo.policy)
                    .setUploadListener(uploadListener, true).build();
        }
        // The storage key is "wedmer/" plus the last path segment, for example
        // "/sdcard/v/clip.mp4" gives "wedmer/clip.mp4". onUploadSucceed rebuilds the same key to
        // form the public URL.
        String [] filename = videoItem.url.split("/");
        String dsPath = "wedmer/" + filename[filename.length - 1];
        resultTask =  MSSUploadService.getInstance().uploadAsync(videoItem.url,dsPath, config);

    }

    MSSUploadListener uploadListener = new MSSUploadListener() {

        @Override
        public void onUploadStarted(MSSUploadTask task) {
            Log.d("onUploadStarted");
        }

        @Override
        public void onUploadProgress(MSSUploadTask task, long totalSize,
                                     long uploadedSize) {
        }

        // Builds the video URL from the signature's host, tenant id, bucket and the same key as
        // uploadSingleVideo. It then sends VIDEOFINISH with the picture list and that URL joined
        // by "|", so mHandler publishes both.
        @Override
        public void onUploadSucceed(MSSUploadTask videoTask, MSSUploadResult uploadResult) {
            task.recordStep("VideoBeginDone");
            String [] videoNewName = getVideoItem().url.split("/");
            String uploadUrl = "http://" + videoUploaderDo.host +"/v1/mss_"+ videoUploaderDo.tenantId+"/"+videoUploaderDo.bucket+"/wedmer/"+
                     videoNewName[videoNewName.length -1];
            Message message = Message.obtain();
            message.what = PUBLISHMESSAGE_VIDEOFINISH;
            message.arg1 = 100;
            message.obj = toUploadPicList + "|" + uploadUrl;
            mHandler.sendMessage(message);
        }


        // mHandler's failure branch closes both dialogs and shows the toast.
        @Override
        public void onUploadFailed(MSSUploadTask videoTask, MSSUploadResult result) {
            task.recordStep("VideoBeginDone");
            Message message = Message.obtain();
            message.what = PUBLISHMESSAGE_FAIL;
            message.obj = "视频上传失败";
            mHandler.sendMessage(message);
            dismissDialog();
        }

        @Override
        public void onUploadCanceled(MSSUploadTask task) {
            dismissProgressDialog();
        }

    };

    /**
     * Sends one picture as a multipart body built from five chained streams: the image part
     * header, the image bytes, a second part header, the form-encoded shop fields and the closing
     * boundary. A path that cannot be opened returns null, which the caller counts as a failed
     * upload. The request runs synchronously, so it must not be called on the main thread.
     */
    public MApiResponse uploadPhoto(String filePath,int shopId) {
        InputStream is = null;
        try {
            is = getActivity().getContentResolver().openInputStream(PathTransfomer.getImageContentUri(getContext(),filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        MApiResponse mUploadPhotoResponse = null;
        if(is == null){
            return null;
        }
        Random r = new Random(System.currentTimeMillis());
        // A boundary seeded from the current time, sent in the Content-Type value below and used
        // to separate the parts.
        String BOUNDARY = "----------ANDRIOD_" + Long.toString(r.nextLong());
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("connection", "keep-alive"));
        pairList.add(new BasicNameValuePair("Charsert", "UTF-8"));
        pairList.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + BOUNDARY));
        StringBuilder imagePartHeader = new StringBuilder();
        imagePartHeader.append("--").append(BOUNDARY).append("\r\n");
        imagePartHeader.append("Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"moment_upload.jpg\"").append("\r\n");
        imagePartHeader.append("Content-Type: image/jpeg\r\n");
        imagePartHeader.append("\r\n");
        StringInputStream stringInputStream1 = new StringInputStream(imagePartHeader.toString());
        StringBuilder dataPartHeader = new StringBuilder();
        List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
        dataPartHeader.append("\r\n");
        dataPartHeader.append("--").append(BOUNDARY).append("\r\n");
        dataPartHeader.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append("\r\n");
        dataPartHeader.append("Content-Type: application/octet-stream\r\n");
        dataPartHeader.append("Content-Transfer-Encoding: binary\r\n");
        dataPartHeader.append("\r\n");
        StringInputStream stringInputStream2 = new StringInputStream(dataPartHeader.toString());
        StringBuilder closingBoundary = new StringBuilder();
        closingBoundary.append("\r\n");
        closingBoundary.append("--").append(BOUNDARY).append("--").append("\r\n");
        StringInputStream stringInputStream3 = new StringInputStream(closingBoundary.toString());
        // referId carries the shop id so the server binds the picture to that shop.
        bodyParams.add(new BasicNameValuePair("referId", ""+shopId));
        bodyParams.add(new BasicNameValuePair("title", "momentPicture"));
        bodyParams.add(new BasicNameValuePair("isBindShop", "1"));
        bodyParams.add(new BasicNameValuePair("isVerify", "2"));
        MApiFormInputStream bodyFormData = new MApiFormInputStream(bodyParams);
        ChainInputStream cis = new ChainInputStream(stringInputStream1, is, stringInputStream2, bodyFormData, stringInputStream3);
        MApiRequest mUploadPhotoRequest = new BasicMApiRequest("https://upload.example/merchant/common/newuploadcommonpic.mp", "POST", cis, CacheType.DISABLED, false, pairList);
        mUploadPhotoResponse = DPApplication.instance().mapiService().execSync(mUploadPhotoRequest);
        return mUploadPhotoResponse;
    }

    /**
     * The starting grid: the picture add icon, plus the video add icon only when video is enabled
     * and upload credentials exist.
     */
    private List<PictureItem> getInitItems(){
        List<PictureItem> list = new ArrayList<>();
        list.add(getInitPicItem());
        if(!(videoUploaderDo == null || !enableVideo)){
            list.add(getInitVideoItem());
        }
        return list;
    }

    private PictureItem getInitPicItem(){
        PictureItem pictureItem = new PictureItem();
        pictureItem.resId = add_picture_icon_resId;
        pictureItem.showDelete = false;
        pictureItem.isPictureSelectIcon = true;
        return pictureItem;
    }

    private PictureItem getInitVideoItem(){
        PictureItem pictureItem = new PictureItem();
        pictureItem.resId = add_video_icon_resId;
        pictureItem.showDelete = false;
        pictureItem.isVideoSelectIcon = true;
        return pictureItem;
    }

    private void initPictureData(){
        // The resource ids must be set before getInitItems, because each icon item copies them
        // when it is created.
        add_picture_icon_resId = R.drawable.add_picture_icon;
        add_video_icon_resId = R.drawable.add_video_icon;
        pictureItemList.clear();
        pictureItemList.addAll(getInitItems());
        // May run before the views exist, since the signature request starts in onCreate; the grid
        // then shows the list when refreshed later.
        if(pictureMutliImageView != null){
            pictureMutliImageView.refresh(pictureItemList);
        }
    }

    //请求页面状态相关
    ModelRequestHandler<PublishMessageDo> publishHandler = new ModelRequestHandler<PublishMessageDo>() {
        @Override
        public void onRequestFinish(MApiRequest<PublishMessageDo> req, PublishMessageDo resultObj) {
            toUploadPicList="";
            dismissProgressDialog();
            if(resultObj.isPresent){
                // canPublish is set before resetData, which copies it onto the publish button.
                canPublish = resultObj.canPublish;
                resetData(resultObj.warn,resultObj.desc,resultObj.tagList,resultObj.shopId,resultObj.shopName,resultObj.topicUrl);
                if(resultObj.tagList.length == 0){
                    momentsCategoryPanel.setVisibility(View.GONE);
                }else{
                    momentsCategoryPanel.setVisibility(View.VISIBLE);
                }
                // Re-evaluated because canPublish may have changed while oversized pictures are
                // still selected.
                checkBigPicture();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<PublishMessageDo> req, SimpleMsg simpleMsg) {
            toUploadPicList="";
            dismissProgressDialog();
            JlaShowToastUtil.showShortToast(getActivity(),"网络请求失败，请稍后重试~");
        }
    };


    /**
     * Shows the base class dialog until the response arrives; the shop id is sent only when
     * positive, and caching is disabled so the status is always fetched fresh.
     */
    public void requestPublishStatus(){
        showProgressDialog("发布状态读取中...");
        FindpublishmessageBin findpublishmessageBin = new FindpublishmessageBin();
        int currentShopId = ((MomentsActivity)getActivity()).shopId;
        if(currentShopId >0){
            findpublishmessageBin.shopid = currentShopId;
        }

        findpublishmessageBin.cacheType = CacheType.DISABLED;
        mapiService().exec(findpublishmessageBin.getRequest(),publishHandler);
    }

    private void requestPublish(String picUrl, String videoUrl){
        // "ERROR" as the picture list ends publishing with a failure toast. Otherwise one trailing
        // separator is trimmed, for example "u1;u2;" becomes "u1;u2".
        if(picUrl.equals("ERROR")){
            mHandler.obtainMessage(PUBLISHMESSAGE_FAIL,"图片上传失败，请重新发布动态~").sendToTarget();
            return;
        }else if(!TextUtils.isEmpty(picUrl) && picUrl.charAt(picUrl.length() - 1) == ';'){
            picUrl = picUrl.substring(0,picUrl.length() -1);
        }
        PublishfeedBin publishfeedBin = new PublishfeedBin();
        int shopid = ((MomentsActivity)getActivity()).shopId;
        // A shop id of 0 ends with a toast, and no request is sent.
        if(shopid == 0){
            alertHandler.obtainMessage(PUBLISHMESSAGE_FAIL,"门店Id不合法，请重新选择门店后发布").sendToTarget();
            return;
        }
        publishfeedBin.shopid = shopid;
        publishfeedBin.content = momentsContentView.getText().toString();
        if(selectedCategoryPistion >=0 && categoryTextview.textList != null && selectedCategoryPistion < categoryTextview.textList.size()){
            publishfeedBin.tag = categoryTextview.textList.get(selectedCategoryPistion);
        }
        if (!TextUtils.isEmpty(picUrl)){
            publishfeedBin.piclist = picUrl;
        }
        if(!TextUtils.isEmpty(videoUrl)){
            publishfeedBin.videourl = videoUrl;
        }
        if(!TextUtils.isEmpty(topicName)){
            // topicId holds the integer read from the topic JSON, so it parses back to an int
            // whenever a topic name is set.
            publishfeedBin.topicid = Integer.parseInt(topicId);
            publishfeedBin.topicname = topicName;
        }
        if(!TextUtils.isEmpty(fingerPrint)){
            publishfeedBin.devicefingerprint = fingerPrint;
        }else{
            publishfeedBin.devicefingerprint = DeviceUtils.cxInfo(FINGER_PRINT_BUSINESS);
        }
        requestPublish = publishfeedBin.getRequest();
        mapiService().exec(requestPublish, new ModelRequestHandler<NewsFeedResultDo>() {
            @Override
            public void onRequestFinish(MApiRequest<NewsFeedResultDo> req, NewsFeedResultDo resultObj) {
                // On success the status is reloaded and the topic cleared. The text, tag and media
                // stay as they are.
                if(resultObj.isPresent){
                    JlaShowToastUtil.showShortToast(getActivity(), resultObj.resultMsg);
                    //刷新当前页面
                    requestPublishStatus();
                    resetTopicPanel();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<NewsFeedResultDo> req, SimpleMsg simpleMsg) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                dismissProgressDialog();
                JlaShowToastUtil.showShortToast(getActivity(),"动态发布失败，请稍后重试~");
            }
        });
    }

    /**
     * Counts pictures and the video, leaving out the add icons. It is the divisor for the upload
     * percent, so a video among the media keeps picture progress below 100.
     */
    private int getAlleaningfulItems(){
        int alleaningfulItems = 0;
        if(pictureItemList == null && pictureItemList.size() == 0){
            return alleaningfulItems;
        }else{
            for(PictureItem pictureItem : pictureItemList){
                if(!pictureItem.isVideoSelectIcon && !pictureItem.isPictureSelectIcon){
                    alleaningfulItems ++;
                }
            }
        }
        return alleaningfulItems;
    }

    /**
     * Counts pictures only, excluding the video and add icons. It also sets dynamicVideoCount to 1
     * if any video item exists and 0 otherwise, which several callers rely on.
     */
    private int getPurePictureVideoCount(){
        int pureCount = 0;
        boolean hasVideo = false;
        if(pictureItemList == null && pictureItemList.size() == 0){
            return pureCount;
        }
        for (PictureItem pictureItem : pictureItemList){
            if(pictureItem.isVideo){
                hasVideo = true;
            }else if(!(pictureItem.isVideoSelectIcon || pictureItem.isPictureSelectIcon)){
                pureCount ++;
            }
        }
        if(!hasVideo){
            dynamicVideoCount = 0;
        }else{
            dynamicVideoCount = 1;
        }
        return pureCount;
    }

    /**
     * Nine, or eight once any item is a video.
     */
    private int getMaxEnableSelectPictureCount(){
        int maxCount = MAX_PICTURE_NUM;
        if(pictureItemList == null && pictureItemList.size() == 0){
            return maxCount;
        }
        for (PictureItem pictureItem : pictureItemList){
            if(pictureItem.isVideo){
                maxCount = MAX_PICTURE_NUM -1;
                break;
            }
        }
        return maxCount;
    }

    /**
     * Reloads the status because canPublish, the tags and the texts depend on the selected shop.
     */
    @Override
    public void resetShopId() {
        requestPublishStatus();
    }

    @Override
    public void fragmentChanged() {
        requestPublishStatus();
    }

    /**
     * Disables the publish button while any item carries a big-picture alert or the shop may not
     * publish. Returns only whether an oversized picture was found.
     */
    private boolean checkBigPicture(){
        boolean hasBigPictrue = false;
        for (PictureItem pictureItem : pictureItemList){
            if(!TextUtils.isEmpty(pictureItem.bigPicalert)){
                hasBigPictrue = true;
                break;
            }
        }
        if(!hasBigPictrue && canPublish){
            publishButton.setBackgroundResource(R.drawable.moment_btn_enable);
            publishButton.setEnabled(true);
        }else{
            publishButton.setBackgroundResource(R.drawable.moment_btn_disable);
            publishButton.setEnabled(false);
        }
        return hasBigPictrue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Picker results count only on RESULT_OK.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == SELECT_PICTURE_REQ_CODE) {
                ArrayList<String> selectImagesData= data.getStringArrayListExtra("selectedPhotos");
                dealPicture(selectImagesData);
            } else if (requestCode == SELECT_VIDEO_REQ_CODE){
                String cropVideoPath = data.getStringExtra("cropVideoPath");
                dealVideo(cropVideoPath);
            }
        }

        // The topic page's result is read whenever data is present, whatever the result code. It
        // must be JSON with an integer "topicId" and a "topicName"; if parsing fails, the previous
        // topic stays.
        if(requestCode == SELECT_TOPIC_REQ_CODE && data != null){
            String topicInfo = data.getStringExtra("resultData");
            if(!TextUtils.isEmpty(topicInfo)){
                try {
                    JSONObject topicJson = new JSONObject(topicInfo);
                    topicId = topicJson.getInt("topicId")+"";
                    topicName =topicJson.getString("topicName");
                    updateTopicPanel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onDestroy() {
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        if(resultTask!= null){
            resultTask.cancel();
        }
        if(uploadPhotoThread != null && uploadPhotoThread.isAlive()){
            uploadPhotoThread.interrupt();
        }
        if(requestPublish != null){
            mapiService().abort(requestPublish,publishHandler,true);
            requestPublish = null;
        }
        super.onDestroy();
    }

    private void resetData(String warn,String desc, String[] tagList,int shopId, String shopName,String topicJumUrl){
        if(momentWarn != null){
            momentWarn.setText(warn);
        }
        if(publishButton != null){
            publishButton.setText(desc);
            publishButton.setEnabled(canPublish);
            publishButton.setClickable(canPublish);
        }
        ((MomentsActivity)getActivity()).setShopName(shopId,shopName);
        // The tag list is replaced only while no tag is selected, so a stored selection index
        // still points at the same tag after a status refresh.
        if(categoryTextview != null && selectedCategoryPistion == -1){
            categoryTextview.setList(Arrays.asList(tagList));
        }
        if(!(topicDivider == null || topicContentView == null) ){
            // The topic section appears only when the server sends a jump URL; the URL is stored
            // for the topic click in onClick.
            if(TextUtils.isEmpty(topicJumUrl)){
                topicDivider.setVisibility(View.GONE);
                topicContentView.setVisibility(View.GONE);
            }else{
                topicDivider.setVisibility(View.VISIBLE);
                topicContentView.setVisibility(View.VISIBLE);
            }
        }
        this.topicJumUrl = topicJumUrl;
    }

    @Override
    public void onClick(View v) {
        // Publishing requires canPublish, non-empty text and no picture over 5 MB, checked in that
        // order.
        if(v == publishButton){
            if(!canPublish){
                JlaShowToastUtil.showShortToast(getActivity(),"当前门店不能发布动态~");
                return;
            }
            if (TextUtils.isEmpty(momentsContentView.getText().toString())){
                JlaShowToastUtil.showShortToast(getActivity(),"动态内容不能为空~");
            }else if (checkBigPicture()){
                JlaShowToastUtil.showShortToast(getActivity(),"所选图片大小不得大于5M~");
            }else{
                // getPurePictureVideoCount runs first and refreshes dynamicVideoCount before it is
                // added. For example, a lone video gives 0 + 1 = 1 and starts the upload thread,
                // while text alone publishes directly with empty lists.
                if(getPurePictureVideoCount() + dynamicVideoCount >0){
                    showImageProgressDialog();
                    uploadPhotoThread = new UploadPhotoThread();
                    uploadPhotoThread.start();
                }else{
                    showProgressDialog("动态发布中~");
                    requestPublish("","");
                }
            }
        }
        if(v == toSelectTopicView){
            if(!TextUtils.isEmpty(topicJumUrl)){
                // The stored jump URL is appended unchanged to the in-app web scheme, and the page
                // returns its choice under SELECT_TOPIC_REQ_CODE.
                SchemeUtils.startForResult(getContext(),"dpwedmer://web?url="+topicJumUrl,SELECT_TOPIC_REQ_CODE);
            }else{
                JlaShowToastUtil.showToast(getContext(),"话题跳转链接为空，请重新进入该页面");
            }
        }
        // Matched by view id rather than by reference, unlike the two checks above.
        if(v.getId() == R.id.topic_delete){
            if(selectedTopicView != null){
                selectedTopicView.setVisibility(View.GONE);
                toSelectTopicView.setVisibility(View.VISIBLE);
            }
            resetTopicPanel();
        }
    }

    /**
     * Clears both topic fields so requestPublish sends no topic, then shows the add view again.
     */
    private void resetTopicPanel(){
        topicName = "";
        topicId = "";
        updateTopicPanel();
    }

    private void getVideoSignature(){
        GetwedbusinessvideosignatureBin getwedbusinessvideosignatureBin = new GetwedbusinessvideosignatureBin();
        getwedbusinessvideosignatureBin.cacheType = CacheType.DISABLED;
        mapiService().exec(getwedbusinessvideosignatureBin.getRequest(), new ModelRequestHandler<WedBusinessVideoConfigDo>() {
            @Override
            public void onRequestFinish(MApiRequest<WedBusinessVideoConfigDo> req, WedBusinessVideoConfigDo resultObj) {
                // The grid is initialised whether the request succeeds or fails; only a present
                // result supplies the credentials that allow the video icon and video upload.
                if(resultObj.isPresent){
                    MomentsPublishFragment.this.videoUploaderDo =resultObj;
                    initPictureData();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<WedBusinessVideoConfigDo> req, SimpleMsg simpleMsg) {
                Log.d(simpleMsg.content());
                initPictureData();
            }
        });
    }

    /**
     * The most recently started picture upload thread, kept so that cancelling the dialog or
     * destroying the fragment can interrupt it.
     */
    UploadPhotoThread uploadPhotoThread;
}
