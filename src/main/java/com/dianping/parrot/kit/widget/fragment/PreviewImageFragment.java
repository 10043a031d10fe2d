/*
 * A dialog that pages through a list of image URLs in zoomable views, starting at a given index.
 * The list, the start index and a has_cancel_button flag are read from the arguments in
 * onCreateView, so the fragment must be created with arguments. When the flag is set, a cancel bar
 * closes the dialog and taps on an image do nothing. When it is not set, the bar is hidden and
 * tapping any image closes the dialog.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.imagemanager.DPZoomImageView;
import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.widget.ViewPagerFixed;

import java.util.ArrayList;

public class PreviewImageFragment extends DialogFragment {

    /**
     * Replaced by the argument list in onCreateView. The pager adapter reads this field directly,
     * so its size is the page count.
     */
    private ArrayList<String> mImageList = new ArrayList<>();

    private int mCurrentIndex = 0;
    private ViewPagerFixed mImageViewPager;

    private boolean hasCancelButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_image_preview, container, true);
        mImageViewPager = (ViewPagerFixed) root.findViewById(R.id.image_viewpager);
        // getBoolean and getInt return false and 0 for an absent key, so missing keys mean no
        // cancel bar and the first page.
        hasCancelButton = getArguments().getBoolean("has_cancel_button");
        mImageList = getArguments().getStringArrayList("image_list");
        mCurrentIndex = getArguments().getInt("current_image_index");

        root.findViewById(R.id.ll_root).setVisibility(hasCancelButton ? View.VISIBLE : View.GONE);

        if (hasCancelButton) {
            root.findViewById(R.id.tv_cancel_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewImageFragment.this.dismiss();
                }
            });

        }
        mImageViewPager.setAdapter(new MyPagerAdpter(root.getContext()));
        mImageViewPager.setCurrentItem(mCurrentIndex, true);

        return root;
    }

    private void showPhotoView(String imageUrl, DPZoomImageView imageView) {
        // An empty or null URL leaves that page as a blank zoom view.
        if (!TextUtils.isEmpty(imageUrl)) {

            imageView.setImage(imageUrl);

        }
    }

    /**
     * Builds one DPZoomImageView per page on demand and uses the view itself as the page key. That
     * is why isViewFromObject compares by identity and destroyItem removes the key object as a
     * view.
     */
    class MyPagerAdpter extends PagerAdapter {
        Context mContext;

        public MyPagerAdpter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imgUrl = mImageList.get(position);
            DPZoomImageView img= new DPZoomImageView(mContext);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasCancelButton) //有关闭button的则背景不可点击。
                        PreviewImageFragment.this.dismiss();
                }
            });

            showPhotoView(imgUrl, img);
            container.addView(img);
            return img;
        }
    }
}
