/*
 * Single page of the large-image pager, showing one PhotoInfo in a zoomable image view. onCreate
 * takes the PhotoInfo from the arguments on first creation and from the saved state after
 * recreation, and onSaveInstanceState writes it back under the same key. The image is loaded in
 * onActivityCreated, after onCreateView has found the view, and the same step wires the long-press
 * and tap handlers.
 */
package com.sankuai.xm.ui.photo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.PictureLongClickListener;
import com.sankuai.xm.ui.photo.bean.PhotoInfo;
import com.sankuai.xm.ui.view.photodrawee.MultiTouchImageView;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoShowFragment extends Fragment {

    private PhotoInfo mPhotoInfo;

    private MultiTouchImageView mPhotoView;

    private boolean mIsGif = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mPhotoInfo = getArguments().getParcelable("photo");
        } else {
            mPhotoInfo = (PhotoInfo) savedInstanceState.getParcelable("photo");
        }
        if (mPhotoInfo != null) {
            // Case-insensitive match on the extension type, so "GIF" and "gif" both count; a null
            // or empty type means not a gif.
            mIsGif = !TextUtils.isEmpty(mPhotoInfo.getType()) && TextUtils.equals(mPhotoInfo.getType().toLowerCase(), "gif");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout parameters from the XML are not applied
        // against the pager container.
        View v = inflater.inflate(R.layout.xmui_photo_view_layout, null);
        mPhotoView = (MultiTouchImageView) v.findViewById(R.id.photo_view);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("photo", mPhotoInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPicture();
    }

    private void loadPicture() {
        // Requires mPhotoInfo and its path to be non-null, because the File constructor throws on
        // a null path.
        File file = new File(mPhotoInfo.getPath());
        if (!file.exists()) {//本地没存在
            String uriString = null;
            // An empty normal URL also falls back to the origin URL.
            if (!mIsGif &&  !TextUtils.isEmpty(mPhotoInfo.getNormalUrl())) {//优先取normal规格图片显示，gif取origin
                uriString = mPhotoInfo.getNormalUrl();
            } else {
                uriString = mPhotoInfo.getOriginUrl();
            }
            PicLoadUtils.loadPicWithPlaceHolderAndErrorFitCenter(getActivity(), uriString, R.drawable.xmui_img_default, R.drawable.xmui_img_no_exist, mPhotoView);
        } else {
            PicLoadUtils.loadPicWithPlaceHolderAndErrorFitCenter(getActivity(), file, R.drawable.xmui_img_default, R.drawable.xmui_img_no_exist, mPhotoView);
        }

        //添加图片长按事件监听
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PictureLongClickListener listener = ActionManager.getInstance().getPictureLongClickListener();
                if (listener != null) {
                    listener.onLongClick(getActivity(), mPhotoInfo);
                }
                // Returns true even without a registered listener, so the long press is always
                // consumed.
                return true;
            }
        });

        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap anywhere on the image closes the viewer activity.
                getActivity().finish();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
