/*
 * A camera dialog that takes a photo, turns the saved file into an image message and sends it
 * through the host activity's chat presenter. The CameraView is set up in onCreateView, follows
 * the fragment's onResume and onPause, and reports errors as toasts without closing. After a
 * successful capture, this dialog and any dialog fragment tagged "media" are both dismissed.
 * Quitting the camera closes only this dialog.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.camera.CameraView;
import com.dianping.parrot.kit.camera.lisenter.CameraListener;
import com.dianping.parrot.kit.camera.lisenter.ErrorListener;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslate;

public class CameraFragment extends DialogFragment {
    /**
     * Assigned in onCreateView and used later by onResume and onPause.
     */
    CameraView cameraview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_chatinput_camera, container, true);
        cameraview = (CameraView) root.findViewById(R.id.cameraview);
        // 只允许拍照
        cameraview.setFeatures(257);
        //拍摄文件的存放目录
        cameraview.setCameraCaptureFile(getActivity().getFilesDir().getAbsolutePath(), "bell");
        // Both error callbacks only show a toast, so the camera dialog stays open.
        cameraview.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(getActivity(), "照相机出现问题", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(getActivity(), "给点录音权限可以?", Toast.LENGTH_SHORT).show();
            }
        });
        cameraview.setCameraListener(new CameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap, String path) {
                // The host activity must implement IView. The message carries the saved path and
                // the bitmap's size; for example, a 1080×1920 capture passes width 1080 and height
                // 1920.
                IChatPresenter presenter = ((IView) getActivity()).getPresenter();
                presenter.sendMessage(ImageMessageTranslate.getInstance().translate(path, bitmap.getWidth(), bitmap.getHeight()));
                dismissAll();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
            }

            @Override
            public void quit() {
                //退出相机
                dismiss();
            }
        });
        return root;
    }
    public void dismissAll() {
         // If no fragment tagged "media" is found, only this dialog closes.
         DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("media");
         if(dialogFragment!=null){
             dialogFragment.dismiss();
         }

         dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's resume and pause on to the camera view, keeping it in step with
        // the fragment's lifecycle.
        cameraview.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        cameraview.onPause();
    }
}
