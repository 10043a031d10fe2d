/*
 * Lets the user pick up to nine album images and sends them in one batch. A click goes through
 * handlePermission for read-storage, and both the granted runnable and onRequestPermissionsResult
 * start ImagePickActivity with a limit of 9 and index as the request code. onActivityResult reads
 * the Uri list from EXTRA_STREAM and the "isOriginImage" flag, builds one image message per Uri
 * and passes the whole list to SessionFragment.sendMessages. The camera plugin extends this class
 * and overrides these methods.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.imagepick.ImagePickActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.util.ArrayList;

/**
 * Plugin交互类，相册
 */
public class PhotoPluginInteractFragment extends AbstractPluginFragment {
    /**
     * Private, so the camera subclass keeps its own index instead of sharing this one.
     */
    private int index;
    //Android M 需要在Manifest和Runtime进行两次动态授权才可以使用
    public static final String PERMISSIONS[] = {Manifest.permission.READ_EXTERNAL_STORAGE};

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
        return getResources().getString(R.string.chat_app_plugin_photo);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_photo_selector);
    }

    @Override
    public void onPluginClick() {
        handlePermission(UIConst.PermissionCode.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION, PERMISSIONS, "需要访问您的相册。", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ImagePickActivity.class);
                // Caps the picker at nine images per selection; the same launch is repeated in
                // onRequestPermissionsResult.
                intent.putExtra("limit", 9);
                startActivityForResult(intent, index);
            }
        });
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
        // A missing result intent is ignored even when the result code is RESULT_OK.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // 是否是原图
            boolean isOriginImage = data.getBooleanExtra("isOriginImage", false);
            ArrayList<IMMessage> messages = new ArrayList<>();
            // One message per Uri, in the order returned; uri.getPath() is used as the local image
            // path, and every message carries the same original-image flag.
            for (Uri uri : uris) {
                UILog.d("PhotoPluginInteractFragment. onActivityResult, uri = " + uri.getPath());
                IMMessage message = IMKitMessageUtils.createImageMessage(uri.getPath(), isOriginImage);
                messages.add(message);
            }
            SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            // An empty selection sends nothing, and the whole list goes out in a single
            // sendMessages call.
            if (fragment != null && !messages.isEmpty()) {
                fragment.sendMessages(messages);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UIConst.PermissionCode.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION: {
                // Granting the permission opens the same picker that the click would have opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), ImagePickActivity.class);
                    intent.putExtra("limit", 9);
                    startActivityForResult(intent, index);
                } else {
                    // A denial with no rationale to show means the user chose not to be asked
                    // again, so the user is pointed to system settings; otherwise a toast is
                    // shown.
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        showNeverRequestMessage("需要访问您的外部存储空间。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置存储访问权限，然后点击两次后退，可以回到应用。");
                    } else {
                        Toast.makeText(getActivity(), "Photo gallary Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
