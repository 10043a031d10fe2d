/*
 * Shows a video as a horizontally scrolling strip of thumbnails with two draggable handles that
 * mark a time range, and reports that range in milliseconds. The child views are built only after
 * the first layout pass, because thumbnail sizes come from the view width; a setVideoInfo call
 * before that point only stores the path and duration, and initViews later calls extractVideo to
 * build the adapter. Dragging a handle moves it by changing its leftMargin, and the frame lines
 * and the dark hint overlay follow it. getSelection turns the handle margins plus the strip's
 * scroll offset into times through a milliseconds-per-pixel factor, and showSelection sends them
 * to the listener on every drag step and scroll.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.util.Log;
import com.dianping.util.ViewUtils;
import com.dianping.video.R;

import java.text.DecimalFormat;

public class VideoThumbnailListView extends FrameLayout implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final String TAG = "VideoThumbnailListView";
    private static final int MODE_IDLE = 0;
    private static final int MODE_SELECT_LEFT = 1;
    private static final int MODE_SELECT_RIGHT = 2;
    /**
     * Default minimum selection length in milliseconds; setMinClickTime scales against this same
     * 3000 value.
     */
    private static final int MIN_CLICK_TIME = 3000;

    private RecyclerView mThumbnailView;
    private FrameLayout mLeftLineLayout;
    private ImageView mLeftLineImageView;
    private FrameLayout mRightLineLayout;
    private ImageView mRightLineImageView;
    private TextView mHintView;
    private View mTopLineView;
    private View mBottomLineView;

    private int mViewWidth = 0;
    /**
     * Width of the thumbnail strip: view width minus one handle width at each side, e.g. 1080 - 2
     * * 30 = 1020.
     */
    private int mRealThumbnailViewWidth;
    private long mVideoDuration;
    /**
     * Milliseconds between thumbnails; extractVideo recomputes it so that mMaxShownThumbnailCount
     * thumbnails span the visible strip.
     */
    private long mThumbnailInterval = 1000;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    /**
     * Horizontal scroll offset of the strip in pixels, summed from onScrolled deltas and reset to
     * 0 whenever extractVideo installs a new adapter; getSelection adds it to both handle
     * positions.
     */
    private int mThumbnailViewCurrentPositionX = 0;
    private int mThumbnailCount;
    /**
     * Smallest pixel gap the drag code keeps between the inner edges of the two handles, so the
     * selection does not drop below mMinClickTime.
     */
    private int mMinTextWidth = 30;
    private Handler mHandler;
    // 拖动游标时上一次触摸的屏幕坐标X, 用于计算位移量
    private int mCurrentSelectPositionX = 0;
    // 选中的模式
    private int mSelectMode = MODE_IDLE;
    /**
     * Longest time the visible strip represents; videos longer than this scroll, shorter ones are
     * stretched over the whole width.
     */
    private long mMaxSelectedDuration = 15 * 1000;
    /**
     * 可见区域内显示的缩略图数目
     */
    private int mMaxShownThumbnailCount = 10;
    /**
     * 每个像素对应的视频时长(毫秒)
     */
    private double mDurationPerPixel;
    private ThumbNailViewAdapter mThumbNailViewAdapter;
    private OnVideoSelectionChangedListener mVideoSelectionChangedListener;
    private String mVideoPath;
    /**
     * 选区的最小时长(毫秒)
     */
    private int mMinClickTime = MIN_CLICK_TIME;
    /**
     * Width in pixels of each handle image, which is also the strip's left and right margin.
     */
    private int mLineWidth;
    /**
     * Extra touch area around the handle images; the same values offset the frame lines and are
     * undone again in getSelection.
     */
    private static final int CLICK_VERTICAL_PADDING = 20;
    private static final int CLICK_HORIZONTAL_PADDING = 20;

    public VideoThumbnailListView(Context context) {
        super(context);
        init();
    }

    public VideoThumbnailListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setLeftPadding(int leftPadding) {

    }

    public void setRightPadding(int rightPadding) {

    }

    public void setMaxSelectedDuration(long duration) {
        mMaxSelectedDuration = duration;
    }

    public void setOnVideoSelectionChangedListener(OnVideoSelectionChangedListener listener) {
        mVideoSelectionChangedListener = listener;
    }

    /**
     * Works before or after layout: before the first layout extractVideo and resetView return
     * without effect, and initViews later repeats extractVideo with the stored values.
     */
    public void setVideoInfo(String videoPath, long videoDuration) {
        mVideoPath = videoPath;
        mVideoDuration = videoDuration;
        extractVideo();

        resetView();
    }

    private void init() {
        // Handle width in pixels from ViewUtils.dip2px for 10; initViews and the drag limits
        // depend on it.
        mLineWidth = ViewUtils.dip2px(getContext(), 10);
        // Child views are created from onLayoutChange, once getWidth returns the real width.
        addOnLayoutChangeListener(this);
    }

    public void setMinClickTime(int minClickTime) {
        mMinClickTime = minClickTime;
        // Scales the default gap of 30 by the ratio to 3000 ms, e.g. 6000 ms gives 60;
        // extractVideo overwrites the value from the strip width once a video is set up.
        mMinTextWidth = (int) (mMinTextWidth * mMinClickTime * 1.0f / 3000);
    }

    private void initViews() {
        // Runs from the first onLayoutChange, so getWidth is already real. Example: width 1080
        // with 30 px handles gives a 1020 px strip, 102 px thumbnails and a height of 142.
        mViewWidth = getWidth();
        mRealThumbnailViewWidth = mViewWidth - (mLineWidth + mLineWidth);
        mThumbnailWidth = mRealThumbnailViewWidth / mMaxShownThumbnailCount;
        // 缩略图高度按宽度的1.4倍设置
        mThumbnailHeight = (int) (mThumbnailWidth * 1.4);
        mThumbnailView = new RecyclerView(getContext());
        mThumbnailView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dx is positive when the content moves left, so the sum is the pixel distance
                // from the first thumbnail to the strip's left edge; each scroll step refreshes
                // the reported range.
                mThumbnailViewCurrentPositionX += dx;
                showSelection(false);
            }
        });
        // The strip sits between the two handle columns through its left and right margins.
        LayoutParams thumbnailViewParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mThumbnailHeight);
        thumbnailViewParams.gravity = Gravity.CENTER_VERTICAL;
        thumbnailViewParams.leftMargin = mLineWidth;
        thumbnailViewParams.rightMargin = mLineWidth;
        addView(mThumbnailView, thumbnailViewParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mThumbnailView.setLayoutManager(linearLayoutManager);

        // Semi-transparent overlay over the selected part of the strip, showing the duration text;
        // its margins track the handles during a drag.
        mHintView = new TextView(getContext());
        mHintView.setBackgroundColor(Color.parseColor("#B1000000"));
        mHintView.setTextColor(Color.WHITE);
        mHintView.setTextSize(14);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setSingleLine(true);
        LayoutParams hintParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mThumbnailHeight);
        hintParams.gravity = Gravity.CENTER_VERTICAL;
        hintParams.leftMargin = mLineWidth;
        hintParams.rightMargin = mLineWidth;
        addView(mHintView, hintParams);
        // Top and bottom frame lines, 5 px thick, span the selection; the drag code moves their
        // margins together with the handles.
        mTopLineView = new View(getContext());
        mTopLineView.setBackgroundColor(Color.WHITE);
        LayoutParams topLineParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5);
        topLineParams.topMargin = CLICK_VERTICAL_PADDING;
        topLineParams.leftMargin = mLineWidth;
        topLineParams.rightMargin = mLineWidth;
        topLineParams.gravity = Gravity.TOP;
        addView(mTopLineView, topLineParams);
        mBottomLineView = new View(getContext());
        mBottomLineView.setBackgroundColor(Color.WHITE);
        LayoutParams bottomLineParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5);
        bottomLineParams.leftMargin = mLineWidth;
        bottomLineParams.rightMargin = mLineWidth;
        bottomLineParams.bottomMargin = CLICK_VERTICAL_PADDING;
        bottomLineParams.gravity = Gravity.BOTTOM;
        addView(mBottomLineView, bottomLineParams);
        //左边游标
        mLeftLineLayout = new FrameLayout(getContext());
        // Both handle containers share this view's onTouch, which tells them apart by reference.
        mLeftLineLayout.setOnTouchListener(this);
        mLeftLineImageView = new ImageView(getContext());
        mLeftLineImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLeftLineImageView.setImageResource(R.drawable.video_clip_left);
        LayoutParams leftLineImageViewParams = new LayoutParams(mLineWidth,
                mThumbnailHeight);
        leftLineImageViewParams.leftMargin = 0;
        leftLineImageViewParams.rightMargin = CLICK_HORIZONTAL_PADDING;
        leftLineImageViewParams.topMargin = CLICK_VERTICAL_PADDING;
        leftLineImageViewParams.bottomMargin = CLICK_VERTICAL_PADDING;
        leftLineImageViewParams.gravity = Gravity.CENTER_VERTICAL;
        mLeftLineLayout.addView(mLeftLineImageView, leftLineImageViewParams);
        // The container is wider and taller than its image by the touch paddings; the left image
        // sits flush on the container's left, so its inner edge is at leftMargin + mLineWidth.
        LayoutParams leftLineParams = new LayoutParams(mLineWidth + CLICK_HORIZONTAL_PADDING,
                mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
        leftLineParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(mLeftLineLayout, leftLineParams);
        //右边游标
        mRightLineLayout = new FrameLayout(getContext());
        mRightLineLayout.setOnTouchListener(this);
        mRightLineImageView = new ImageView(getContext());
        mRightLineImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRightLineImageView.setImageResource(R.drawable.video_clip_right);
        LayoutParams rightLineImageViewParams = new LayoutParams(mLineWidth,
                mThumbnailHeight);
        // The right image is pushed right by the padding, so its inner edge sits at the
        // container's leftMargin + CLICK_HORIZONTAL_PADDING.
        rightLineImageViewParams.leftMargin = CLICK_HORIZONTAL_PADDING;
        rightLineImageViewParams.rightMargin = 0;
        rightLineImageViewParams.topMargin = CLICK_VERTICAL_PADDING;
        rightLineImageViewParams.bottomMargin = CLICK_VERTICAL_PADDING;
        rightLineImageViewParams.gravity = Gravity.CENTER_VERTICAL;
        mRightLineLayout.addView(mRightLineImageView, rightLineImageViewParams);
        LayoutParams rightLineParams = new LayoutParams(mLineWidth + CLICK_HORIZONTAL_PADDING,
                mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
        // Places the right handle at the far end: 1080 - (30 + 20) = 1030, whose image then spans
        // 1050 to 1080.
        rightLineParams.leftMargin = mViewWidth - (mLineWidth + CLICK_HORIZONTAL_PADDING);
        rightLineParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(mRightLineLayout, rightLineParams);
        // Builds the adapter with the sizes just computed, which a setVideoInfo before layout
        // could not do, then reports the initial range.
        extractVideo();
        showSelection(true);
    }

    private void extractVideo() {
        // Needs both the views from initViews and a video path; otherwise it returns and waits for
        // the other caller.
        if (mThumbnailView == null || TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        // A video shorter than the maximum fills the strip; a longer one maps mMaxSelectedDuration
        // onto it and scrolls. With a 1020 px strip and a 3000 ms minimum, 60000 ms gives a 1500
        // ms interval, 40 thumbnails, a 204 px minimum gap and about 14.7 ms per pixel; 8000 ms
        // gives 800 ms, 10 thumbnails, a 382 px gap and about 7.8 ms per pixel.
        if (mVideoDuration < mMaxSelectedDuration) {
            mThumbnailInterval = mVideoDuration / mMaxShownThumbnailCount;
            mMinTextWidth = (int) (mRealThumbnailViewWidth * mMinClickTime / mVideoDuration);
            mDurationPerPixel = mVideoDuration * 1.0 / mRealThumbnailViewWidth;
        } else {
            mThumbnailInterval = mMaxSelectedDuration / mMaxShownThumbnailCount;
            mMinTextWidth = (int) (mRealThumbnailViewWidth * mMinClickTime / mMaxSelectedDuration);
            mDurationPerPixel = mMaxSelectedDuration * 1.0 / mRealThumbnailViewWidth;
        }
        mThumbnailCount = (int) (mVideoDuration / mThumbnailInterval);
        // The previous adapter's provider is shut down before a new one replaces it.
        if (mThumbNailViewAdapter != null) {
            mThumbNailViewAdapter.exit();
        }
        VideoThumbnailProvider videoThumbnailProvider = new VideoThumbnailProvider(
                mVideoPath, mThumbnailInterval, mThumbnailHeight);
        mThumbNailViewAdapter = new ThumbNailViewAdapter(videoThumbnailProvider, mThumbnailCount, mThumbnailWidth,
                mThumbnailHeight);
        // The new adapter starts at its first item, so the accumulated scroll is cleared to match.
        mThumbnailViewCurrentPositionX = 0;
        mThumbnailView.setAdapter(mThumbNailViewAdapter);
    }

    /**
     * 重置提示框、框线和游标的布局
     */
    public void resetView() {
        // Before initViews these views are null and the call does nothing. Otherwise it restores
        // the layout initViews built, putting both handles back at the ends and so the selection
        // back to the full visible strip.
        if (mHintView != null && mTopLineView != null && mBottomLineView != null
                && mLeftLineLayout != null && mRightLineLayout != null) {
            LayoutParams hintParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mThumbnailHeight);
            hintParams.gravity = Gravity.CENTER_VERTICAL;
            hintParams.leftMargin = mLineWidth;
            hintParams.rightMargin = mLineWidth;
            mHintView.setLayoutParams(hintParams);

            LayoutParams topLineParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 5);
            topLineParams.topMargin = CLICK_VERTICAL_PADDING;
            topLineParams.leftMargin = mLineWidth;
            topLineParams.rightMargin = mLineWidth;
            topLineParams.gravity = Gravity.TOP;
            mTopLineView.setLayoutParams(topLineParams);

            LayoutParams bottomLineParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 5);
            bottomLineParams.leftMargin = mLineWidth;
            bottomLineParams.rightMargin = mLineWidth;
            bottomLineParams.bottomMargin = CLICK_VERTICAL_PADDING;
            bottomLineParams.gravity = Gravity.BOTTOM;
            mBottomLineView.setLayoutParams(bottomLineParams);

            LayoutParams leftLineParams = new LayoutParams(mLineWidth + CLICK_HORIZONTAL_PADDING,
                    mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
            leftLineParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mLeftLineLayout.setLayoutParams(leftLineParams);

            LayoutParams rightLineParams = new LayoutParams(mLineWidth + CLICK_HORIZONTAL_PADDING,
                    mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
            rightLineParams.leftMargin = mViewWidth - (mLineWidth + CLICK_HORIZONTAL_PADDING);
            rightLineParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mRightLineLayout.setLayoutParams(rightLineParams);

            mHintView.requestLayout();
            mTopLineView.requestLayout();
            mBottomLineView.requestLayout();
            mLeftLineLayout.requestLayout();
            mRightLineLayout.requestLayout();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        // Only touches on the two handle containers are consumed; returning true keeps the rest of
        // the gesture on the same handle.
        if (mLeftLineLayout == v || mRightLineLayout == v) {
            handled = true;
            if (action == MotionEvent.ACTION_DOWN) {
                setSelectMode(mLeftLineLayout == v ? MODE_SELECT_LEFT : MODE_SELECT_RIGHT);
                // Raw screen X is used because the handle itself moves under the finger, which
                // would shift view-relative coordinates.
                mCurrentSelectPositionX = (int) event.getRawX();
            } else if (MotionEvent.ACTION_MOVE == action) {
                int offsetPositionX = (int) event.getRawX() - mCurrentSelectPositionX;
                // Zero-pixel moves change nothing, but the reference X below is still refreshed.
                if (Math.abs(offsetPositionX) >= 1) {
                    if (mSelectMode == MODE_SELECT_LEFT) {
                        int oldLeftLineLeftPadding = ((FrameLayout.LayoutParams) mLeftLineLayout
                                .getLayoutParams()).leftMargin;
                        int newLeftPadding = oldLeftLineLeftPadding + offsetPositionX;
                        int rightLineLeftPadding = ((FrameLayout.LayoutParams) mRightLineLayout
                                .getLayoutParams()).leftMargin;
                        // 限制左游标的往右移动 不能大于右游标的位置
                        if (mLineWidth + newLeftPadding + mMinTextWidth >
                                rightLineLeftPadding + CLICK_HORIZONTAL_PADDING) {
                            // Keeps the gap between the left image's inner edge (margin +
                            // mLineWidth) and the right image's inner edge (right margin +
                            // padding) at least mMinTextWidth; with the right handle at 1030, 30
                            // px handles and a 204 px gap, the left margin stops at 1030 + 20 - 30
                            // - 204 = 816.
                            newLeftPadding = rightLineLeftPadding + CLICK_HORIZONTAL_PADDING
                                    - mLineWidth - mMinTextWidth;
                        }
                        // 限制左游标的往左移动 不能超过边界
                        if (newLeftPadding < 0) {
                            newLeftPadding = 0;
                        }
                        LayoutParams leftLineParams = (LayoutParams) mLeftLineLayout.getLayoutParams();
                        leftLineParams.leftMargin = newLeftPadding;
                        mLeftLineLayout.setLayoutParams(leftLineParams);
                        // Lines and overlay start at the left image's inner edge, so their left
                        // margin is mLineWidth plus the handle's margin.
                        LayoutParams topLineParams = (LayoutParams) mTopLineView.getLayoutParams();
                        topLineParams.leftMargin = mLineWidth + newLeftPadding;
                        mTopLineView.setLayoutParams(topLineParams);
                        LayoutParams bottomLineParams = (LayoutParams) mBottomLineView.getLayoutParams();
                        bottomLineParams.leftMargin = mLineWidth + newLeftPadding;
                        mBottomLineView.setLayoutParams(bottomLineParams);
                        LayoutParams hintViewParams = (LayoutParams) mHintView.getLayoutParams();
                        hintViewParams.leftMargin = mLineWidth + newLeftPadding;
                        mHintView.setLayoutParams(hintViewParams);
                        showSelection(false);
                    } else {
                        Log.d(TAG, "move right line offsetPositonX=" + offsetPositionX);
                        int oldRightLineLeftPadding = ((FrameLayout.LayoutParams) mRightLineLayout
                                .getLayoutParams()).leftMargin;
                        int oldRightLineRightPadding = ((FrameLayout.LayoutParams) mRightLineLayout
                                .getLayoutParams()).rightMargin;
                        // Kept in float here and cast back to int when stored in the layout
                        // params.
                        float newLeftPadding = oldRightLineLeftPadding + offsetPositionX;
                        // 限制右游标的往左移动 不能大于左游标的位置
                        int leftLineLeftPadding = ((FrameLayout.LayoutParams) mLeftLineLayout
                                .getLayoutParams()).leftMargin;
                        if (mLineWidth + leftLineLeftPadding + mMinTextWidth > newLeftPadding + CLICK_HORIZONTAL_PADDING) {
                            // Smallest allowed position mirrors the left-drag rule: with the left
                            // handle at 0 and the values above, 30 + 0 + 204 - 20 = 214.
                            newLeftPadding = mLineWidth + leftLineLeftPadding + mMinTextWidth - CLICK_HORIZONTAL_PADDING;
                            Log.w(TAG, "check 1 newLeftPadding=" + newLeftPadding);
                        }
                        // 限制右游标的往右移动不能超过边界
                        if (newLeftPadding > mViewWidth - mLineWidth - CLICK_HORIZONTAL_PADDING) {
                            // Largest allowed position is the starting one, 1080 - 30 - 20 = 1030
                            // in the example.
                            newLeftPadding = mViewWidth - mLineWidth - CLICK_HORIZONTAL_PADDING;
                            Log.w(TAG, "check 2 newLeftPadding=" + newLeftPadding);
                        }
                        // 右侧的新空白 = 原有空白 - 右移动距离
                        float newRightPadding = oldRightLineRightPadding
                                + oldRightLineLeftPadding - newLeftPadding;
                        Log.d(TAG, "move right newLeftPadding=" + newLeftPadding);
                        LayoutParams rightLineParams = (LayoutParams) mRightLineLayout.getLayoutParams();
                        // leftMargin + rightMargin stays constant, so moving from 1030 to 900 with
                        // a right margin of 0 gives 130; the lines and overlay then end 30 + 130 =
                        // 160 px from the right edge, at 920, the right image's inner edge.
                        rightLineParams.leftMargin = (int) newLeftPadding;
                        rightLineParams.rightMargin = (int) newRightPadding;
                        mRightLineLayout.setLayoutParams(rightLineParams);
                        LayoutParams topLineParams = (LayoutParams) mTopLineView.getLayoutParams();
                        topLineParams.rightMargin = (int) (mLineWidth + newRightPadding);
                        mTopLineView.setLayoutParams(topLineParams);
                        LayoutParams bottomLineParams = (LayoutParams) mBottomLineView.getLayoutParams();
                        bottomLineParams.rightMargin = (int) (mLineWidth + newRightPadding);
                        mBottomLineView.setLayoutParams(bottomLineParams);
                        LayoutParams hintViewParams = (LayoutParams) mHintView.getLayoutParams();
                        hintViewParams.rightMargin = (int) (mLineWidth + newRightPadding);
                        mHintView.setLayoutParams(hintViewParams);
                        showSelection(false);
                    }
                }
                // The reference is updated after every move so each event adds only its own delta,
                // including moves cut short at a limit.
                mCurrentSelectPositionX = (int) event.getRawX();
            } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                // The drag ends on ACTION_UP or ACTION_CANCEL; the listener then receives the final selection
                // through showSelection before onVideoSelectionSelected.
                setSelectMode(MODE_IDLE);
                mCurrentSelectPositionX = 0;
                showSelection(true);
                if (mVideoSelectionChangedListener != null) {
                    mVideoSelectionChangedListener.onVideoSelectionSelected();
                }
            }
        }
        return handled;
    }

    private void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * Returns start and end in milliseconds from the handles' inner edges measured along the
     * strip: the left edge is leftMargin into the strip, the right edge leftMargin + padding -
     * mLineWidth. Initially that is 0 and 1030 + 20 - 30 = 1020 px, so a 60000 ms video scrolled
     * to its start yields 0 to about 15000 ms.
     */
    private long[] getSelection() {
        // 选中开始时间, 选择的左游标位置加上实际底部ThumbnailView所处的坐标
        int start = ((FrameLayout.LayoutParams) mLeftLineLayout.getLayoutParams()).leftMargin
                + mThumbnailViewCurrentPositionX;
        int end = ((FrameLayout.LayoutParams) mRightLineLayout.getLayoutParams()).leftMargin
                + CLICK_HORIZONTAL_PADDING - mLineWidth + mThumbnailViewCurrentPositionX;
        long startTime = (long) (mDurationPerPixel * start);
        // The casts truncate, so times round down to whole milliseconds.
        long endTime = (long) (mDurationPerPixel * end);
        return new long[]{startTime, endTime};
    }

    /**
     * 更新选区时长提示并通知监听者
     */
    private void showSelection(boolean immediate) {
        long[] selection = getSelection();
        // Whole seconds at or below one second and one decimal above, e.g. 0.8 s shows as 1s and
        // 3.04 s as 3.0s.
        float duration = (selection[1] - selection[0]) / 1000.0f;
        DecimalFormat decimalFormat = duration <= 1.0 ? new DecimalFormat("##0") : new DecimalFormat("##0.0");
        String time = decimalFormat.format(duration);
        mHintView.setText(time + "s");
        // Runs on every drag step and scroll as well as on release, so listeners receive many
        // calls per gesture.
        if (mVideoSelectionChangedListener != null) {
            mVideoSelectionChangedListener.onVideoSelectionChanged(selection[0], selection[1]);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the current thumbnail provider when the view leaves the window.
        if (mThumbNailViewAdapter != null) {
            mThumbNailViewAdapter.exit();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Unregistering first makes initViews run once; each later layout change would otherwise
        // run it again and add another set of children.
        removeOnLayoutChangeListener(this);
        initViews();
    }

    /**
     * Holds the ImageView that onCreateViewHolder also passes as the item view.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbNailView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies thumbnail bitmaps by position from the provider and registers itself as the
     * provider's completion listener, so a finished fetch rebinds that item.
     */
    public static class ThumbNailViewAdapter extends RecyclerView.Adapter<ViewHolder>
            implements VideoThumbnailProvider.OnFetchThumbnailCompleteListener {

        private VideoThumbnailProvider mVideoThumbnailProvider;
        private int mThumbnailCount;
        private int mPhotoWidth;
        private int mPhotoHeight;

        public ThumbNailViewAdapter(VideoThumbnailProvider videoThumbnailProvider, int thumbnailCount,
                                    int photoWidth, int photoHeight) {
            mVideoThumbnailProvider = videoThumbnailProvider;
            mVideoThumbnailProvider.setFetchThumbnailCompleteListener(this);
            mThumbnailCount = thumbnailCount;
            mPhotoWidth = photoWidth;
            mPhotoHeight = photoHeight;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every item has the same fixed size, so the list is mThumbnailCount times the
            // thumbnail width long.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    mPhotoWidth, mPhotoHeight);
            view.setLayoutParams(params);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.thumbNailView = view;
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Bitmap thumbnail = mVideoThumbnailProvider.getThumbnailByIndex(position);
            // A null result clears the image so a recycled view does not keep an earlier
            // position's frame until onFetchThumbnailComplete rebinds it.
            if (thumbnail != null) {
                holder.thumbNailView.setImageBitmap(thumbnail);
            } else {
                holder.thumbNailView.setImageBitmap(null);
            }
        }

        @Override
        public int getItemCount() {
            return mThumbnailCount;
        }

        @Override
        public void onFetchThumbnailComplete(int index, Bitmap bitmap) {
            Log.d(TAG, "onFetchThumbnailComplete index=" + index);
            // Rebinding calls onBindViewHolder again, which asks the provider for that index.
            notifyItemChanged(index);
        }

        /**
         * The host view calls this before replacing the adapter and when it is detached.
         */
        public void exit() {
            mVideoThumbnailProvider.exit();
        }
    }

    /**
     * onVideoSelectionChanged receives start and end in milliseconds after each update;
     * onVideoSelectionSelected follows once a drag ends.
     */
    public interface OnVideoSelectionChangedListener {

        void onVideoSelectionChanged(long start, long end);

        void onVideoSelectionSelected();
    }

}
