/*
 * Fragment behind the video send-panel plugin. A click goes through the base class's
 * handlePermission with the camera and microphone permissions and a recording action that calls
 * VideoAgent. A successful recording is turned into a video IMMessage and sent through the
 * SessionFragment found in the hosting activity under R.id.list. onRequestPermissionsResult
 * handles the answer for the video request code: it starts a recording on a full grant, or
 * otherwise tells the user why it cannot. Other request codes go to the superclass.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;
import com.sankuai.xm.video.RecordCallback;
import com.sankuai.xm.video.VideoAgent;
import com.sankuai.xm.video.VideoInfo;

public class VideoPluginInteractFragment extends AbstractPluginFragment {
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_video);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_video_selector);
    }

    @Override
    public void onPluginClick() {
        // The Runnable starts recording with the shared callback field. onRequestPermissionsResult
        // starts its own recording with an inline callback instead.
        handlePermission(UIConst.PermissionCode.REQUEST_CODE_VIDEO_PERMISSION, PERMISSIONS,
                "录制视频需要使用相机和语音权限。", new Runnable() {
                    @Override
                    public void run() {

                        VideoAgent.getInstance().recordVideo(getActivity(), callback);
                    }
                });
    }


    /**
     * Failure and cancel are ignored, so in those cases nothing is sent.
     */
    RecordCallback callback = new RecordCallback() {
        @Override
        public void onSuccess(VideoInfo videoInfo) {
            // The message time is taken when recording completes. Duration is narrowed to int and
            // width and height to short before the message is built.
            IMMessage uiMessage = IMKitMessageUtils.createVideoMessage(videoInfo.getVideoPath(), videoInfo.getScreenshotPath(), System.currentTimeMillis(), (int) videoInfo.getDuration(), (short) videoInfo.getWidth(), (short) videoInfo.getHeight(), videoInfo.getSize());
            UILog.d("VideoPluginInteractFragment. onActivityResult, uri = " + videoInfo.getVideoPath());
            // The message is built before this check, so if the fragment has lost its activity
            // during recording, the message is dropped unsent.
            if (getActivity() == null) {
                return;
            }
            SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            if (sessionFragment != null) {
                sessionFragment.sendMessage(uiMessage, false);
            }
        }

        @Override
        public void onFailure(int code, String reason) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void setFragmentIndex(int index) {
        // The value is only stored here; no code shown reads it.
        this.index = index;
    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        System.out.println("class name = " + getClass().getName() + ", onRequestPermissionsResult");
        // An empty result array, which can come from an interrupted request, counts as denied.
        // Otherwise any single non-granted entry in the loop below turns this false.
        boolean isAllow = grantResults.length > 0;
        switch (requestCode) {
            case UIConst.PermissionCode.REQUEST_CODE_VIDEO_PERMISSION:
                for (int res : grantResults) {
                    if(res != PackageManager.PERMISSION_GRANTED){
                        isAllow = false;
                        break;
                    }
                }
                if (isAllow) {   //有权限

                    // Same handling as the callback field, except that size is explicitly cast to
                    // int.
                    VideoAgent.getInstance().recordVideo(getActivity(), new RecordCallback() {
                        @Override
                        public void onSuccess(VideoInfo videoInfo) {
                            IMMessage imMessage = IMKitMessageUtils.createVideoMessage(videoInfo.getVideoPath(), videoInfo.getScreenshotPath(), System.currentTimeMillis(), (int) videoInfo.getDuration(), (short) videoInfo.getWidth(), (short) videoInfo.getHeight(), (int) videoInfo.getSize());
                            UILog.d("VideoPluginInteractFragment. onActivityResult, uri = " + videoInfo.getVideoPath());
                            if (getActivity() == null) {
                                return;
                            }
                            SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                            if (sessionFragment != null) {
                                sessionFragment.sendMessage(imMessage, false);
                            }
                        }

                        @Override
                          public void onFailure(int code, String reason) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });


                } else {    //无权限
                    if (permissions.length > 0) {
                        // This local index shadows the field and keeps grantResults aligned with
                        // permissions by position.
                        int index = 0;
                        for (int res : grantResults) {
                            // A denied permission whose rationale may no longer be shown means the
                            // user chose not to be asked again, so the settings hint is shown and
                            // the toast is skipped. Example: CAMERA granted and RECORD_AUDIO
                            // denied, with its rationale still allowed, gives no hint, only the
                            // toast.
                            if(res != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[index])) {
                                showNeverRequestMessage("录制视频需要使用相机和语音权限。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置相机和语音权限，然后点击两次后退，可以回到应用。");
                                return;
                            }
                            index++;
                        }
                    }
                    Toast.makeText(getActivity(), "Record Video Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
