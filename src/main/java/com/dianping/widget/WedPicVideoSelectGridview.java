/*
 * Shows a list of PictureItem entries in a four-column grid, where each cell is an add-photo icon,
 * an add-video icon, or a photo or video thumbnail. The inner adapter reads mPhotos directly, so
 * refresh swaps in a new list and redraws the grid. Each click is passed to an optional listener
 * together with that same list, and the click does nothing while its listener is unset. Cell width
 * and height are worked out once, when init builds the adapter.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.andriod_wedmer_home.R;
import com.dianping.app.Environment;
import com.dianping.base.widget.MeasuredGridView;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.Log;
import com.dianping.util.ViewUtils;
import com.dianping.utils.PictureItem;

import java.util.ArrayList;
import java.util.List;

public class WedPicVideoSelectGridview extends MeasuredGridView {


	/**
	 * 图片相册项
	 */
	private static final int ADD_IMG_ITEM = 0;
	/**
	 * 视频相册项
	 */
	private static final int ADD_VIDEO_ITEM = 1;
	/**
	 * 图片或者视频展示项
	 */
	private static final int IMAGE_ITEM = 2;
	
	
	/**
	 * Shared by the grid and its adapter; refresh stores the caller's list itself, so the caller's
	 * later edits appear on the next notify.
	 */
	private List<PictureItem> mPhotos = new ArrayList<PictureItem>();	
	private OnPictureClickListener onPictureClickListener;
	
	private OnVideoClickListener onVideoClickListener;
	
	private OnPreviewListener onPreviewListener;
	
	private OnDeletedListener onDeletedListener;
	
	//gridview列数
	private int mColumnCount = 4;
	//适配器
	private GridPhotoAdapter mGridPhotoAdapter;
	
	public WedPicVideoSelectGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public WedPicVideoSelectGridview(Context context) {
		super(context);
		init();
	}
	
	public void setOnPictureClickListener(OnPictureClickListener listener) {
		onPictureClickListener = listener;
	}
	
	public void setOnVideoClickListener(OnVideoClickListener listener) {
		onVideoClickListener = listener;
	}
	
	public void setOnPreviewListener(OnPreviewListener listener){
		onPreviewListener = listener;
	}
	
	public void setOnDeletedListener(OnDeletedListener listener) {
		onDeletedListener = listener;
	}
	
	/**
	 * The adapter constructor sizes cells from mColumnCount, so the column count must be fixed
	 * before the adapter is created here.
	 */
	private void init() {
		 setNumColumns(mColumnCount);
		 mGridPhotoAdapter = new GridPhotoAdapter(getContext());
		 setAdapter(mGridPhotoAdapter);
	}
	
	/**
	 * A null list keeps the current items but still redraws the grid.
	 */
	public void refresh(List<PictureItem> pictureItem) {
		if(pictureItem != null) {
			mPhotos = pictureItem;
		}
		mGridPhotoAdapter.notifyDataSetChanged();
	}
	
	
	private class GridPhotoAdapter extends BaseAdapter {
		
		private int imageWidth;
		private int imageHeight;
		
		public GridPhotoAdapter(Context context) {
			int windowsWidth = ViewUtils.getScreenWidthPixels(context);
			
			// Subtracts 4 * columns + 20 dp of spacing, then divides the rest evenly. With 4
			// columns that is 36 dp; if dip2px turns it into 108 px on a 1080 px screen, each cell
			// is (1080 - 108) / 4 = 243 px square. Integer division drops any remainder.
			imageWidth = (windowsWidth - ViewUtils.dip2px(context, 4 * mColumnCount + 5 * 4)) / mColumnCount;
			imageHeight = imageWidth;
		}
		
		private String getPhotoUrlByPosition(int position) {
			return mPhotos.get(position).url;
		}
		
		private boolean getTypeByPosition(int position) {
			return mPhotos.get(position).isVideo;
		}
		
		private String getBigPicAlertByPosition(int position) {
			return mPhotos.get(position).bigPicalert;
		}
		
		private Bitmap getVideoThumbByPosition(int position) {
			return mPhotos.get(position).videoThumb;
		}
		
		/**
		 * The image view's tag holds its position, set in getView. This parse has no guard, unlike
		 * the delete handler's.
		 */
		private View.OnClickListener previewListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(onPreviewListener != null) {
					onPreviewListener.onPreview(Integer.parseInt(String.valueOf(tag)), mPhotos);
				}
			}
		};
		
		private View.OnClickListener pictureClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onPictureClickListener != null) {
					onPictureClickListener.onPictureClick(mPhotos);
				}
			}
		};

		private View.OnClickListener videoClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onVideoClickListener != null) {
					onVideoClickListener.onVideoClick(mPhotos);
				}
			}
		};
		
		/**
		 * A tag that cannot be parsed is silently ignored, and so is a negative position.
		 */
		private View.OnClickListener deleteClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				try {
					int position = Integer.valueOf(String.valueOf(tag)); 
					if(onDeletedListener != null && position >= 0) {
						onDeletedListener.onDeleted(position, mPhotos);
					}
				} catch (Exception e) {
				}
			}
		};
		
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			// The photo-icon flag is checked first, so an item with both icon flags is treated as
			// the add-photo item.
			return mPhotos.get(position).isPictureSelectIcon ?
					ADD_IMG_ITEM : (mPhotos.get(position).isVideoSelectIcon ?
					ADD_VIDEO_ITEM : IMAGE_ITEM);
		}
		
		@Override
		public int getViewTypeCount() {
			// Must match the three type constants 0 to 2. The list then only recycles a view into
			// a cell of the same type, which keeps the holder casts in getView valid.
			return 3;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private int getImageResId(int position) {
			return mPhotos.get(position).resId;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);
			if(Environment.isDebug()){
				 Log.d("current position:" + position + " current viewtype:" + type);
			}
			// Click listeners for the two icon cells are set only on inflation. That works because
			// a recycled view always keeps its type and so its handler.
			if(type == ADD_IMG_ITEM) {
				PictureSelectViewHolder imgSelectViewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_add_photo_video_icon, parent, false);
					imgSelectViewHolder		 = new PictureSelectViewHolder();
					imgSelectViewHolder.iconImageView =  (DPNetworkImageView)convertView.findViewById(R.id.add_icon_view);
					imgSelectViewHolder.iconImageView.setImageSize(imageWidth, imageHeight);
					convertView.setTag(imgSelectViewHolder);
					//添加监听
					convertView.setOnClickListener(pictureClickListener);
				} else {
					imgSelectViewHolder = (PictureSelectViewHolder)convertView.getTag();
				}
				imgSelectViewHolder.iconImageView.setImageResource(getImageResId(position));
			} else if(type == ADD_VIDEO_ITEM) {
				VideoSelectViewHolder videoSelectViewHolder = null; 
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_add_photo_video_icon, parent, false);
					videoSelectViewHolder = new VideoSelectViewHolder();
					videoSelectViewHolder.iconImageView =  (DPNetworkImageView)convertView.findViewById(R.id.add_icon_view);
					videoSelectViewHolder.iconImageView.setImageSize(imageWidth, imageHeight);
					convertView.setTag(videoSelectViewHolder);
					//添加监听
					convertView.setOnClickListener(videoClickListener);
				} else {
					videoSelectViewHolder = (VideoSelectViewHolder)convertView.getTag();
				}
				videoSelectViewHolder.iconImageView.setImageResource(getImageResId(position));
			} else {
				ItemViewHolder itemViewHolder = null;		
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_moments_picture_item, null, false);
					itemViewHolder = new ItemViewHolder();
					itemViewHolder.imageView = (DPNetworkImageView) convertView.findViewById(R.id.moment_picture);
					itemViewHolder.imageView.setImageSize(imageWidth, imageHeight);
					itemViewHolder.videoFlagView = (ImageView) convertView.findViewById(R.id.video_play_view);
					itemViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.picture_delete);
					itemViewHolder.alertTextView = (TextView) convertView.findViewById(R.id.moment_picture_alert);
					convertView.setTag(itemViewHolder);
				} else {
					itemViewHolder = (ItemViewHolder) convertView.getTag();
				}
				
				//check if need the delete marker
				if(checkNeedDelete(position)) {
					itemViewHolder.deleteView.setVisibility(View.VISIBLE);
					itemViewHolder.deleteView.setTag(Integer.valueOf(position));
					itemViewHolder.deleteView.setOnClickListener(deleteClickListener);
				} else
					itemViewHolder.deleteView.setVisibility(View.GONE);
				
				// The video branch clears the click listener and the alert text so that a recycled
				// picture cell keeps no preview action or text.
				if(getTypeByPosition(position)) {
					itemViewHolder.videoFlagView.setVisibility(View.VISIBLE);
					itemViewHolder.imageView.setImageBitmap(getVideoThumbByPosition(position));
					itemViewHolder.imageView.setOnClickListener(null);
					itemViewHolder.alertTextView.setText("");
				} else {
					itemViewHolder.videoFlagView.setVisibility(View.GONE);
					itemViewHolder.imageView.setImage(getPhotoUrlByPosition(position));
					// previewListener reads this position back to tell the preview callback which
					// item was tapped.
					itemViewHolder.imageView.setTag(position);
					itemViewHolder.imageView.setOnClickListener(previewListener);
					itemViewHolder.alertTextView.setText(getBigPicAlertByPosition(position));
				}
			}
			return convertView;
		}
		
		//check if need show delete flag
		private boolean checkNeedDelete(int position) {
			boolean ret = false;
			if (null != mPhotos 
				&& 0 != mPhotos.size() 
				&& mPhotos.size() > position) {
				PictureItem temp = mPhotos.get(position);
				if(temp.showDelete) ret = true;
			}
			
			return ret;
		}
		/**
		 * Holders are stored as view tags so recycled cells skip findViewById; each type has its
		 * own class for the casts in getView.
		 */
		class VideoSelectViewHolder {
			DPNetworkImageView iconImageView;
		}
		
		class PictureSelectViewHolder {
			DPNetworkImageView iconImageView;
		}
		
		class ItemViewHolder{
			DPNetworkImageView imageView;
			ImageView videoFlagView;
			ImageView deleteView;
			TextView alertTextView;
		}
	}
	
		/**
	 * 图片预览事件
	 */
	 public static interface OnPreviewListener {
		 /**
		  * index is the tapped cell's position in pictures, which also holds the icon items.
		  */
		 public void onPreview(int index, List<PictureItem> pictures);
	 }

	
	/**
	 * 图片删除事件
	 */
	 public static interface OnDeletedListener {
		 public void onDeleted(int index, List<PictureItem> pictures);
	 }
	
	/**
	 * 添加图片相册点击事件
	 */
	public static interface OnPictureClickListener {
		public void onPictureClick(List<PictureItem> pictures);
	}
	
	/**
	 * 添加视频相册点击事件
	 */
	public static interface OnVideoClickListener {
		public void onVideoClick(List<PictureItem> pictures);
	}
}
