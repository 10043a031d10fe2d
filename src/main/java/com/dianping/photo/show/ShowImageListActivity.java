/*
 * Shows a swipeable, zoomable gallery of the images passed in the "url" string-array extra, with a
 * parallel "name" array, opening at the "index" extra. The pager's adapter reads the shared
 * imageList live. The index field follows the visible page through the page-change listener, so
 * the delete button acts on that page. In editable mode a confirmed delete removes the same
 * position from both lists and records the removed name, and finish() returns those names as the
 * "name" result extra.
 */
package com.dianping.photo.show;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.util.web.ImageUtils;
import com.dianping.base.widget.DPViewPager;
import com.dianping.imagemanager.DPZoomImageView;
import com.jla.photo.R;

import java.util.ArrayList;
import java.util.Collections;

public class ShowImageListActivity extends NovaActivity {

    private DPViewPager viewPager;
    String[] imageUrl;
    String[] name;
    ArrayList<String> nameList;
    ArrayList<String> imageList;

    int length;
    int index;
    MyPagerAdpter myPagerAdpter;
    private boolean editable;
    ArrayList<String> removeImageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_list);

        imageUrl = getIntent().getStringArrayExtra("url");
        name = getIntent().getStringArrayExtra("name");
        // With no URLs the activity stays on its bare layout, and nothing below runs, including
        // the pager and title set-up.
        if (imageUrl == null || imageUrl.length <= 0) {
            return;
        }
        imageList = new ArrayList<>();
        nameList = new ArrayList<>();
        Collections.addAll(imageList, imageUrl);
        // nameList is kept parallel to imageList: entry i of each describes the same image, which
        // is why a deletion removes the same position from both.
        Collections.addAll(nameList, name);

        index = getIntParam("index");

        viewPager = (DPViewPager) findViewById(R.id.viewpager);
        myPagerAdpter = new MyPagerAdpter(this);
        viewPager.setAdapter(myPagerAdpter);

        editable = getBooleanParam("editable");
        if (editable) {
            removeImageList = new ArrayList<>();
            Button delete = (Button) findViewById(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSimpleAlertDialog("提示", "确定删除图片吗?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is recorded before it is removed so finish() can return it;
                            // the size check covers a names array shorter than the URL array.
                            if (nameList != null && nameList.size() > index && nameList.get(index) != null) {
                                removeImageList.add(nameList.get(index));
                                nameList.remove(index);
                            }
                            if (imageList != null && imageList.size() > index && imageList.get(index) != null) {
                                imageList.remove(index);
                                if (imageList.size() <= 0) {
                                    finish();
                                }
                                // Keeps index in range after the last page is removed: deleting
                                // position 2 of three images leaves size 2, so index drops to 1
                                // and the title reads 2/2.
                                if (index >= imageList.size()) {
                                    index = index - 1;
                                }
                                // A new adapter is set instead of notifying the old one, because
                                // PagerAdapter's default getItemPosition keeps existing pages, so
                                // a notify alone would leave the deleted image on screen.
                                myPagerAdpter = new MyPagerAdpter(ShowImageListActivity.this);
                                viewPager.setAdapter(myPagerAdpter);
                                setTitleIndex(index);
                            }
                            dialog.dismiss();
                        }
                    }, "", null);
                }
            });
        }
        setTitleIndex(index);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracking the selected page here is what lets the delete handler remove the image
                // the user is looking at.
                index = position;
                setTitleIndex(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void finish() {
        // The result is set before super.finish(), so in editable mode callers get RESULT_OK even
        // when nothing was deleted, with an empty list.
        if (editable) {//返回被删除的图片
            Intent i = new Intent();
            i.putExtra("name", removeImageList);
            setResult(RESULT_OK, i);
        }
        super.finish();
    }

    /**
     * Recomputes length from the live list, moves the pager and shows a 1-based counter: index 0
     * of four images gives 1/4.
     */
    private void setTitleIndex(int index) {
        length = imageList.size();
        viewPager.setCurrentItem(index);
        setTitle((index + 1) + "/" + length);
    }


    private void showPhotoView(String imageUrl, DPZoomImageView photoView) {
        if (ImageUtils.hasBase64(imageUrl)) {
            // A string that ImageUtils.hasBase64 accepts is split on commas, and its second part
            // is decoded only when the split gives exactly two parts and that part is non-empty;
            // otherwise the page stays blank.
            String[] sourceStrArray = imageUrl.split(",");
            if (sourceStrArray.length == 2 && !TextUtils.isEmpty(sourceStrArray[1])) {
                photoView.setImageBitmap(ImageUtils.base64ToBitmap(sourceStrArray[1]));
            }
        } else {
            String imgUrl = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                imgUrl = imageUrl;
            }
            if (imgUrl == null) {
                return;
            }
            photoView.setImage(imageUrl);
        }
    }

    class MyPagerAdpter extends PagerAdapter {

        Context mContext;

        public MyPagerAdpter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imgUrl = imageList.get(position);
            DPZoomImageView img = new DPZoomImageView(mContext);
            img.setTag(imgUrl);

            showPhotoView(imageList.get(position), img);

            container.addView(img);
            return img;
        }
    }

}
