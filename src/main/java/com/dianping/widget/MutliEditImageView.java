/*
 * Lays out a list of PictureItem entries as a vertical stack of rows, each row holding up to
 * MAX_PER_ROW_COUNT equally sized cells inflated from a layout, with an optional alert text and
 * delete button per cell. setList stores the list and, once a width is known, derives the cell
 * size and layout params before rebuilding every child view in initView. Until then, onMeasure
 * picks up the measured width and calls setList again. Taps on an image or its delete button are
 * forwarded with the item's position to the two OnItemClickListener fields.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.andriod_wedmer_home.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.ViewUtils;
import com.dianping.utils.PictureItem;

import java.util.Collections;
import java.util.List;

public class MutliEditImageView extends LinearLayout {

  /**
   * Static, so the first width measured by any instance is shared by all instances; 0 means no
   * width is known yet, and initView then shows only an empty placeholder.
   */
  public static int MAX_WIDTH = 0;

  public OnItemClickListener mOnItemClickListener;
  public OnItemClickListener onImageDeleteOnClickListener;
  /**
   * Synchronized wrapper around the list passed to setList; createImageView indexes into it by
   * position.
   */
  public List<PictureItem> imagesList;

  //行布局参数
  public LinearLayout.LayoutParams rowPara;
  // 单张图片参数
  public LinearLayout.LayoutParams onePicPara;
  //多张图片时除第一列，宽高布局参数
  public LinearLayout.LayoutParams morePara;
  //多张图片时第一列，宽高布局参数
  public LinearLayout.LayoutParams moreParaColumnFirst;

  // 多照片时每张照片的宽和高
  public int pxMoreWandH = 0;

  // 每张照片的边距
  private int pxImagePadding = ViewUtils.dip2px(getContext(), 3);

  //每行显示的最大数量
  public int MAX_PER_ROW_COUNT = 4;

  public MutliEditImageView(Context context) {
    super(context);
  }

  public MutliEditImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 设置监听事件
   */
  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }

  public void setOnItemDeleteClickListener(OnItemClickListener onItemDeleteClickListener) {
    onImageDeleteOnClickListener = onItemDeleteClickListener;
  }

  /**
   * 填充数据
   */
  public void setList(List<PictureItem> lists) throws IllegalArgumentException {
    if (lists == null){
      throw new IllegalArgumentException("imageList is null...");
    }
    // Collections.synchronizedList returns a view backed by the caller's list, so changes made
    // through the caller's reference show up on the next rebuild.
    imagesList = Collections.synchronizedList(lists);
    if (MAX_WIDTH > 0) {
      // Cell width leaves room for MAX_PER_ROW_COUNT - 1 gaps of pxImagePadding; with MAX_WIDTH
      // 1000, padding 9 and 4 per row, (1000 - 27) / 4 gives 243 by integer division.
      pxMoreWandH = (MAX_WIDTH - pxImagePadding * (MAX_PER_ROW_COUNT - 1)) / MAX_PER_ROW_COUNT;
      initImageLayoutParams();
    }
    // Runs even while MAX_WIDTH is still 0, in which case initView only adds a placeholder until
    // onMeasure supplies a width.
    initView();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only the first measure pass with a usable width does any work: it stores the width and
    // rebuilds the rows for a list set earlier, because setList skipped the size calculation while
    // MAX_WIDTH was 0.
    if (MAX_WIDTH == 0){
      int width = measureWidth(widthMeasureSpec);
      if (width > 0){
        MAX_WIDTH = width;
        if (imagesList != null && imagesList.size() > 0){
          setList(imagesList);
        }
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private int measureWidth(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    // EXACTLY and AT_MOST specs give the spec size; UNSPECIFIED returns 0 and leaves MAX_WIDTH at
    // 0.
    if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
      result = specSize;
    }
    return result;
  }

  /**
   * Builds the shared layout params from pxMoreWandH, so it must run after that value is computed
   * and before createImageView uses the params.
   */
  private void initImageLayoutParams() {
    onePicPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Cells are pxMoreWandH wide and 18dp taller than wide. Only non-first columns get a left
    // margin of pxImagePadding, so a full row takes MAX_PER_ROW_COUNT widths plus
    // MAX_PER_ROW_COUNT - 1 gaps, matching the width formula in setList.
    moreParaColumnFirst =
        new LinearLayout.LayoutParams(pxMoreWandH, pxMoreWandH + ViewUtils.dip2px(getContext(), 18));
    morePara =
        new LinearLayout.LayoutParams(pxMoreWandH, pxMoreWandH + ViewUtils.dip2px(getContext(), 18));
    morePara.setMargins(pxImagePadding, 0, 0, 0);
    rowPara = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
  }

  private void initView() {
    setOrientation(LinearLayout.VERTICAL);
    removeAllViews();
    if (MAX_WIDTH == 0) {
      // An empty View stands in until the width is known.
      addView(new View(getContext()));
      return;
    }

    if (imagesList == null || imagesList.size() == 0) {
      return;
    }

    // A single item still goes through createImageView, so it gets the same cell params as
    // position 0 of a grid.
    if (imagesList.size() == 1) {
      addView(createImageView(0));
    } else {
      // The row count is the ceiling of count over MAX_PER_ROW_COUNT: 6 items with 4 per row give
      // 6 / 4 = 1, plus 1 for the remainder, so 2 rows.
      int allCount = imagesList.size();
      // 计算多少行
      int rowCount = allCount / MAX_PER_ROW_COUNT
          + (allCount % MAX_PER_ROW_COUNT > 0 ? 1 : 0);

      for (int rowCursor = 0; rowCursor < rowCount; ++rowCursor) {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(rowPara);
        // Rows after the first get a top gap equal to the horizontal gap between cells.
        if (rowCursor != 0) {
          rowLayout.setPadding(0, pxImagePadding, 0, 0);
        }
        // 每行需要展示几列
        int columnCount = (allCount % MAX_PER_ROW_COUNT == 0 ? MAX_PER_ROW_COUNT : allCount
            % MAX_PER_ROW_COUNT);
        // Every row but the last is full; the last takes the remainder, or a full row when the
        // count divides evenly, so 6 items give rows of 4 and 2.
        if (rowCursor != rowCount - 1)
          columnCount = MAX_PER_ROW_COUNT;

        addView(rowLayout);

        // Positions run row by row, so the cell at row r and column c shows item r *
        // MAX_PER_ROW_COUNT + c.
        int rowOffset = rowCursor * MAX_PER_ROW_COUNT;

        for (int columnCursor = 0; columnCursor < columnCount; ++columnCursor) {
          int position = columnCursor + rowOffset;
          rowLayout.addView(createImageView(position));
        }
      }
    }
  }

  /**
   * Inflates one cell for the item at position and wires its image, alert text and delete button;
   * position must be a valid index into imagesList.
   */
  public View createImageView(int position) {
    View view =
        LayoutInflater.from(getContext()).inflate(R.layout.wedmer_layout_moments_picture_item, null, false);
    PictureItem pictureItem = imagesList.get(position);
    DPNetworkImageView imageView = (DPNetworkImageView) view.findViewById(R.id.moment_picture);
    LinearLayout picturePanel = (LinearLayout) view.findViewById(R.id.picture_pannel);
    ImageView deleteView = (ImageView) view.findViewById(R.id.picture_delete);
    TextView textView = (TextView) view.findViewById(R.id.moment_picture_alert);
    imageView.setImageSize(pxMoreWandH, pxMoreWandH);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // Position modulo the row size picks the first-column params, which have no left margin, for
    // positions 0, 4, 8 and so on with 4 per row.
    picturePanel.setLayoutParams(position%MAX_PER_ROW_COUNT==0?moreParaColumnFirst:morePara);
    imageView.setId(pictureItem.hashCode());
    // Each listener captures the position at build time; initView rebuilds every cell, so
    // positions stay in step with the list after each setList.
    imageView.setOnClickListener(new ImageOnClickListener(position));
    if (!TextUtils.isEmpty(pictureItem.url)) {
      // An item with an alert shows the loading placeholder instead of loading its URL; items
      // without a URL fall back to their resource id.
      if (!TextUtils.isEmpty(pictureItem.bigPicalert)){
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_loading));
      }else{
        imageView.setImage(pictureItem.url);
      }
    } else {
      imageView.setImageResource(pictureItem.resId);
    }

    deleteView.setOnClickListener(new OnImageDeleteOnClickListener(position));

    // The alert text is only ever made visible here, never hidden, so its default visibility comes
    // from the inflated layout.
    if (!TextUtils.isEmpty(pictureItem.bigPicalert)){
      textView.setVisibility(VISIBLE);
      textView.setText(pictureItem.bigPicalert);
    }

    if (pictureItem.showDelete){
      deleteView.setVisibility(View.VISIBLE);
    }else{
      deleteView.setVisibility(View.GONE);
    }
    return view;
  }

  /**
   * Forwards image taps to mOnItemClickListener with the position captured when the cell was
   * built.
   */
  public class ImageOnClickListener implements View.OnClickListener {

    private int position;

    public ImageOnClickListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View view) {
      if (mOnItemClickListener != null) {
        mOnItemClickListener.onItemClick(view, position);
      }
    }
  }

  /**
   * Same as ImageOnClickListener, but for the delete button, reporting to
   * onImageDeleteOnClickListener.
   */
  public class OnImageDeleteOnClickListener implements View.OnClickListener{
    private int position;

    public OnImageDeleteOnClickListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View view) {
      if (onImageDeleteOnClickListener != null){
        onImageDeleteOnClickListener.onItemClick(view,position);
      }
    }
  }

  /**
   * 照片点击事件接口
   */
  public interface OnItemClickListener {

    /**
     * 回传item view 参数和位置
     */
    void onItemClick(View view, int position);

  }

}
