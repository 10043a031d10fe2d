/*
 * Full-screen pager that shows the images of the current chat with a short-lived "n/total"
 * counter. onCreate finds the counter view before building LargeImageAdapter, because the
 * adapter's constructor calls back into setPicAllNum and setPos, which write to that view. The
 * pager listener keeps pos in step with the selected page. A Handler posts hidePicNumRunnable 1.5
 * seconds after the counter is shown, any earlier pending hide is cancelled first, and onDestroy
 * cancels the last one.
 */
package com.sankuai.xm.ui.photo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseActivity;
import com.sankuai.xm.ui.photo.adapter.LargeImageAdapter;
import com.sankuai.xm.ui.view.photodrawee.MultiTouchViewPager;

public class ShowLargeImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = "ShowLargeImageActivity";

    public static final String STRING_CURRENT_UUID = "uuid";

    private MultiTouchViewPager mViewPager;

    private LargeImageAdapter mAdapter;

    /**
     * pos is the zero-based selected page and old_pos is the page recorded at the last idle scroll
     * state, so a swipe that snaps back to the same page does not show the counter again.
     */
    private int pos = 0;
    private int old_pos = 0;
    private int pic_num = 0;

    private TextView mPicNum;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_large_image);

        mPicNum = (TextView) findViewById(R.id.large_pic_num);
        mViewPager = (MultiTouchViewPager) findViewById(R.id.pager_large_image);
        String uuid = getIntent().getStringExtra(STRING_CURRENT_UUID);
        mAdapter = new LargeImageAdapter(getSupportFragmentManager(), this, uuid);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(0);
        mAdapter.notifyDataSetChanged();
        // Jumps without animation to the index that the adapter constructor set through setPos.
        mViewPager.setCurrentItem(pos,false);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mHandler.removeCallbacks(hidePicNumRunnable);
        pos = position;
        // For example, page index 2 of 5 images shows "3/5".
        mPicNum.setText((pos + 1) + "/" + pic_num);

        // Because the adapter returns POSITION_NONE, this rebuilds the pages on every selection.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //移动完成，隐藏pageposition显示
        if(state == ViewPager.SCROLL_STATE_IDLE && old_pos != pos) {
            //滑动结束
            old_pos = pos;
            if(mPicNum.getVisibility() != View.VISIBLE) {
                mPicNum.setVisibility(View.VISIBLE);
            }
            mHandler.postDelayed(hidePicNumRunnable, 1500);
        }

    }

    private Runnable hidePicNumRunnable = new Runnable() {
        @Override
        public void run() {
            mPicNum.setVisibility(View.INVISIBLE);
        }
    };

    //pos (0-n-1)
    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
        // When the viewer opens on the first image, old_pos is aligned with it so the first idle
        // state is not taken as a page change.
        if (this.pos == 0) {
            old_pos = this.pos;
        }
        mPicNum.setText((this.pos + 1) + "/" + pic_num);

        //显示，显示后delay隐藏
        mHandler.removeCallbacks(hidePicNumRunnable);
        mHandler.postDelayed(hidePicNumRunnable, 1500);
    }

    public void setPicAllNum(int num) {
        pic_num = num;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(hidePicNumRunnable);
        super.onDestroy();
    }

    public void onDownloadUIFinish(int errorCode, String url, String filePath) {

    }

}
