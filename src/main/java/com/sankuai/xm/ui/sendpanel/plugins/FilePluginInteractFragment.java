/*
 * Lets the user pick any file through the system picker and sends it, as an image message when the
 * extension is an image type and as a file message otherwise. A click goes through
 * handlePermission for read-storage. On grant, startPickFile opens the picker with index as the
 * request code, either through the runnable or from onRequestPermissionsResult. onActivityResult
 * resolves the returned Uri to a local path, checks that the file exists and passes the message to
 * the SessionFragment under R.id.list.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.base.util.SAFUriHelper;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileMimeType;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.io.File;

/** 
 * Plugin交互类，文件
 */
public class FilePluginInteractFragment extends AbstractPluginFragment {
    /**
     * Kept from onAttach; onActivityResult and startPickFile do nothing while it is null.
     */
    private Context mContext;
    /**
     * Request code for the picker, set through setFragmentIndex.
     */
    private int index;

    //Android M 需要在Manifest和Runtime进行两次动态授权才可以使用
    public static final String PERMISSIONS[] = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_file);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_file_selector);
    }

    @Override
    public void onPluginClick() {
        handlePermission(UIConst.PermissionCode.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION, PERMISSIONS, "需要访问您的文件管理器。", new Runnable() {
            @Override
            public void run() {
                startPickFile();
            }
        });

    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the fragment is not attached, the result is dropped without any toast.
        if (mContext == null) return;

        if (requestCode == index && resultCode == Activity.RESULT_OK) {
            Uri fileUri = data.getData();
            // Each failure from Uri to path to existing file shows the same read_file_fail toast
            // and stops.
            if (fileUri == null) {
                Toast.makeText(mContext, R.string.read_file_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            // The picker returns a content Uri, so SAFUriHelper has to turn it into a file path
            // before a File can be built.
            String filePath = SAFUriHelper.getFilePath(mContext, fileUri);
            if (filePath == null) {
                Toast.makeText(mContext, R.string.read_file_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(mContext, R.string.read_file_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            String fileExt = SAFUriHelper.getExtension(filePath);
            IMMessage message;
            // The extension alone decides whether this is sent as an image or as a generic file.
            if (ImageUtils.isAvalidImageType(fileExt)) {
                message = IMKitMessageUtils.createImageMessage(filePath, false);
            } else {
                String displayName = file.getName();
                // The display name is the last path segment, and the MIME type is derived from the
                // path.
                message = IMKitMessageUtils.createFileMessage(filePath, displayName, FileMimeType.getMIMEType(filePath));
            }

            SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            if (fragment != null) {
                fragment.sendMessage(message, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UIConst.PermissionCode.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION: {
                // Only the first result is checked because only one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPickFile();
                } else {
                    // A denial with no rationale to show means the user chose not to be asked
                    // again, so the user is pointed to system settings; otherwise a short toast is
                    // shown.
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        showNeverRequestMessage("需要访问您的外部存储空间。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置存储访问权限，然后点击两次后退，可以回到应用。");
                    } else if (mContext != null) {
                        Toast.makeText(mContext, "File gallary Permission Denied", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startPickFile() {
        if(mContext == null){
            return;
        }
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Below KitKat ACTION_GET_CONTENT is used and from KitKat on ACTION_OPEN_DOCUMENT; both
        // accept any MIME type and only openable items.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        // If no app can handle the intent, a toast is shown instead of launching.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            Toast.makeText(mContext, R.string.open_saf_error, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivityForResult(intent, index);
    }
}
