/*
 * Takes a photo with the device camera and sends it as an image message. A click first goes
 * through handlePermission. Once permission is granted, cameraPluginClick prepares an output file
 * and Uri and starts the image-capture intent with index as the request code. mPicFile and mPicUri
 * carry the capture target from the launch to onActivityResult, and they are written to and read
 * back from the instance-state bundle so the result can still be used if the fragment is recreated
 * meanwhile. On success the file is handed to the media scanner and sent through the
 * SessionFragment under R.id.list.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.io.File;

/**
 * Plugin交互类，相机
 */
public class CameraPluginInteractFragment extends PhotoPluginInteractFragment {
    /**
     * Bundle key under which mPicUri is saved in onSaveInstanceState and restored in onCreate.
     */
    public static String KEY_PICTURE_URI = "PicUri";
    private static final String KEY_PICTURE_FILE = "PicFile";
    /**
     * Request code for the capture intent, kept separate from the index field of the album
     * superclass.
     */
    private int index;
    /**
     * Uri the camera app is asked to write to; set just before launch and read in
     * onActivityResult.
     */
    private Uri mPicUri;
    /**
     * File behind mPicUri; its absolute path is what ends up in the image message.
     */
    private File mPicFile;
    /**
     * Kept from onAttach so toasts and package-manager lookups have a context; the methods that
     * need it return early while it is null.
     */
    private Context mContext;

    //Android M 需要在Manifest和Runtime进行两次动态授权才可以使用
    public static final String PERMISSIONS[] = {Manifest.permission.CAMERA};
    /**
     * Used on M and later, where write-storage is requested along with the camera; below M only
     * PERMISSIONS is passed.
     */
    public static final String PERMISSIONS_N[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the field is still null, so a target already set in this instance is
        // kept; this recovers the pending capture after the fragment is recreated while the camera
        // app is in front.
        if ((mPicUri == null) && (savedInstanceState != null) && savedInstanceState.containsKey(KEY_PICTURE_URI)) {
            mPicUri = savedInstanceState.getParcelable(KEY_PICTURE_URI);
        }
        if ((mPicFile == null) && (savedInstanceState != null) && savedInstanceState.containsKey(KEY_PICTURE_FILE)) {
            mPicFile = new File(savedInstanceState.getString(KEY_PICTURE_FILE));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are written, which matches the containsKey checks in onCreate.
        if (mPicUri != null) {
            outState.putParcelable(KEY_PICTURE_URI, mPicUri);
        }
        if (mPicFile != null) {
            outState.putString(KEY_PICTURE_FILE, mPicFile.getAbsolutePath());
        }
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_camera);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_camera_selector);
    }

    @Override
    public void onPluginClick() {
        // Both branches run the same launch once permission is granted and differ only in which
        // permission set is requested.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handlePermission(UIConst.PermissionCode.REQUEST_CODE_CAMERA_PERMISSION, PERMISSIONS, "需要访问您的相机。", new Runnable() {
                @Override
                public void run() {
                    cameraPluginClick();
                }
            });

        } else {
            handlePermission(UIConst.PermissionCode.REQUEST_CODE_CAMERA_PERMISSION, PERMISSIONS_N, "需要访问您的相机。", new Runnable() {
                @Override
                public void run() {
                    cameraPluginClick();
                }
            });
        }
    }

    private void cameraPluginClick() {
        // Returns without feedback if the fragment has not been attached yet.
        if (mContext == null) return;
        // A device without a camera gets a toast and no launch.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(mContext, R.string.chat_camera_no_set, Toast.LENGTH_SHORT).show();
            return;
        }

        //拍照结束后图片存储路径
        mPicFile = ImageUtils.getOutputMediaFile(mContext);
        // The form of the Uri depends on the SDK level (see getOutputMediaFileUri); it is null
        // when no output file was returned.
        mPicUri = getOutputMediaFileUri(mContext, mPicFile);

        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to mPicUri, which is why
        // onActivityResult reads the file instead of relying on the returned intent.
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
        // If no app can handle the capture intent, a toast is shown and nothing is launched,
        // though mPicFile and mPicUri have already been replaced.
        if (takePicIntent.resolveActivity(mContext.getPackageManager()) == null) {
            Toast.makeText(mContext, R.string.chat_camera_no_set, Toast.LENGTH_SHORT).show();
            return;
        }

        // Lets the camera app read and write the FileProvider content Uri it was given.
        takePicIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePicIntent, index);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != index) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Normal path: the target prepared before launch must exist on disk, otherwise a
            // failure toast is shown and nothing is sent.
            if (mPicUri != null && mPicFile != null) {
                if (mContext != null) {
                    if (!FileUtils.isFileExist(mPicFile.getAbsolutePath())) {
                        Toast.makeText(mContext, R.string.chat_image_pick_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //通知系统存储图片
                    MediaScannerConnection.scanFile(mContext, new String[]{mPicFile.getAbsolutePath()},
                            new String[]{"image/jpeg", "image/png"}, null);
                }
            } else if (data != null && data.getData() != null) {
                // Fallback when no target was prepared: the Uri returned by the camera app is
                // used, and its path is treated as a file path.
                mPicUri = data.getData();
                mPicFile = new File(mPicUri.getPath());
            }
            // Sends only when a target exists and the fragment is still attached to an activity.
            if (mPicUri != null && mPicFile != null && getActivity() != null) {
                String imgPath = mPicFile.getAbsolutePath();
                // false is passed in the position where the album plugin passes its original-image
                // flag.
                IMMessage message = IMKitMessageUtils.createImageMessage(imgPath, false);
                SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                if (fragment != null) {
                    fragment.sendMessage(message, false);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UIConst.PermissionCode.REQUEST_CODE_CAMERA_PERMISSION: {
                // Every requested permission must be granted. A single denial, or an interrupted
                // request with no results, fails the whole request.
                boolean granted = grantResults.length > 0;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    cameraPluginClick();
                } else {
                    // i walks permissions in step with grantResults. The first denied permission
                    // whose rationale the system will no longer show, meaning the user chose not
                    // to be asked again, triggers the settings message and ends handling.
                    int i = 0;
                    for (int res : grantResults) {
                        if (res != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                            showNeverRequestMessage("需要使用您的相机权限。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置相机和语音权限，然后点击两次后退，可以回到应用。");
                            return;
                        }
                        i++;
                    }
                    // Reached when every denial can still be asked again; only a short toast is
                    // shown.
                    if (mContext != null) {
                        Toast.makeText(mContext, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Uri getOutputMediaFileUri(Context context, File mediaStorageDir) {
        Uri uri = null;
        // On N and later a FileProvider content Uri is used, and before N a plain file Uri; a null
        // file gives a null Uri in both cases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (mediaStorageDir != null) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), getFileProviderName(getActivity().getApplicationContext()), mediaStorageDir);
            }
        } else {
            if (mediaStorageDir != null) {
                uri = Uri.fromFile(mediaStorageDir);
            }
        }
        return uri;
    }

    private String getFileProviderName(Context context) {
        // For example, package "com.example.app" gives "com.example.app.dxProvider".
        // FileProvider.getUriForFile needs a provider with this authority declared in the
        // manifest.
        return context.getPackageName() + ".dxProvider";
    }
}
