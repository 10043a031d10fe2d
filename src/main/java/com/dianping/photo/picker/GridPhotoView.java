/*
 * Shows photo file paths in a square-tile grid with a camera tile at position 0, so photo i sits
 * at grid position i + 1. The inner adapter inflates either tile type, tags views with marker
 * objects for recycling, and binds each photo's thumbnail and selection marker. Selection lives in
 * one list shared by getView, the click listeners and getSelectedPhotos. Clicking a thumbnail asks
 * for a preview. Clicking a marker checks that the file exists and is at least 100 pixels each
 * way, then toggles it. Single mode with a maximum of 1 replaces the current pick; other settings
 * refuse picks beyond the maximum. Each change is reported to the listener.
 */
package com.dianping.photo.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.Log;
import com.dianping.util.ViewUtils;
import com.dianping.util.image.ImageUtils;
import com.jla.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GridPhotoView extends GridView {
    /**
     * Held by reference from setPhotos or refresh; adapter position p shows element p - 1.
     */
    private ArrayList<String> mPhotos = new ArrayList<>();
    /**
     * Path to id map whose value is passed with the path when loading each thumbnail.
     */
    private HashMap<String, Integer> mPhotosID = new HashMap<>();
    /**
     * Final so getSelectedPhotos hands out a live list whose contents this view keeps updating.
     */
    private final ArrayList<String> mSelectedPhotos = new ArrayList<>();

    private OnCameraClickListener mCameraClickListener;
    private OnPreviewListener mPreviewListener;
    private OnSelectChangedListener mSelectChangedListener;

    private int mMaxSelectedCount = 9;
    /**
     * MODE_SINGLE alone changes nothing; it replaces the pick only when mMaxSelectedCount is also
     * 1.
     */
    private int mSelectionMode = MODE_DEFAULT;
    private int mColumnCount = 3;

    private GridPhotoAdapter mGridPhotoAdapter;

    public GridPhotoView(Context context) {
        super(context);
        init();
    }

    public GridPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 根据像素来确定列数
        mColumnCount = ViewUtils.getScreenWidthPixels(getContext()) <= 720 ? 3 : 4;
        setNumColumns(mColumnCount);

        mGridPhotoAdapter = new GridPhotoAdapter(getContext());
        setAdapter(mGridPhotoAdapter);

    }

    public void setMaxSelectedCount(int count) {
        mMaxSelectedCount = count;
    }

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }
    public void setCameraClickListener(OnCameraClickListener l) {
        mCameraClickListener = l;
    }

    public void setPreviewListener(OnPreviewListener l) {
        mPreviewListener = l;
    }

    public void setSelectChangedListener(OnSelectChangedListener l) {
        mSelectChangedListener = l;
    }

    public void refresh(ArrayList<String> photos, HashMap<String, Integer> PhotosID) {
        // A null argument keeps the current data, unlike setPhotos, which turns null into an empty
        // list.
        if (photos != null) {
            mPhotos = photos;
        }
        if (PhotosID != null) {
            mPhotosID = PhotosID;
        }
        mGridPhotoAdapter.notifyDataSetChanged();
    }

    public void setPhotos(ArrayList<String> photos) {
        mPhotos = photos;
        if ( mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        mGridPhotoAdapter.notifyDataSetChanged();
    }

    public void setSelectedPhotos(ArrayList<String> photoList) {
        // Copies the input, so later changes to the caller's list do not affect selection; a null
        // list throws NullPointerException.
        ArrayList<String> photos = new ArrayList<>(photoList);
        mSelectedPhotos.clear();
        mSelectedPhotos.addAll(photos);
        mGridPhotoAdapter.notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPhotos() {
        return mSelectedPhotos;
    }

    private class GridPhotoAdapter extends BaseAdapter {

        private static final boolean DEBUG = true;
        private static final String TAG = "GridPhotoAdapter";

        private int imageWidth;
        private int imageHeight;

        /**
         * Marker most recently shown as selected; single mode clears it when another pick replaces
         * it.
         */
        private View mLastSelectedView;

        public GridPhotoAdapter(Context context) {
            int parentWidth = ViewUtils.getScreenWidthPixels(context);
            // Screen width minus 6 dp per column plus 10 dp, split evenly; for example 1080
            // pixels, 4 columns and dip2px(34) = 102 give (1080 - 102) / 4 = 244.
            imageWidth = (parentWidth  - ViewUtils.dip2px(context, GridPhotoView.this.mColumnCount * 6 + 10))
                    / GridPhotoView.this.mColumnCount;
            imageHeight = imageWidth;
        }
        /**
         * 获取对应index的图片的url
         *
         * @param index
         * @return
         */
        private String getPhotoUrlByPosition(int index) {
            return GridPhotoView.this.mPhotos.get(index);
        }

        @Override
        public int getCount() {
            // 为相机预留一个位置
            return GridPhotoView.this.mPhotos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns one of two shared marker objects that also serve as view tags for matching
            // recycled views.
            return position == 0 ? CAMERA_ITEM : IMAGE_ITEM;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View.OnClickListener cameraSelectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single mode the camera tile clears the current pick before opening the
                // camera; otherwise it refuses when the maximum is reached.
                if (mSelectionMode == MODE_SINGLE && mMaxSelectedCount == 1) {
                    if (mLastSelectedView != null) {
                        mLastSelectedView.setSelected(false);
                        mLastSelectedView = null;
                    }
                    mSelectedPhotos.clear();
                } else {
                    if (GridPhotoView.this.mSelectedPhotos.size() >= GridPhotoView.this.mMaxSelectedCount) {
                        Toast.makeText(getContext(), getContext().getString(R.string.toast_photo_meetmax, String.valueOf(GridPhotoView.this.mMaxSelectedCount)),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (GridPhotoView.this.mCameraClickListener != null) {
                    GridPhotoView.this.mCameraClickListener.onCameraClick();
                }
            }
        };

        private View.OnClickListener previewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail carries an ItemInfo tag set in getView.
                Object x = v.getTag();
                if (x instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) v.getTag();
                    if (GridPhotoView.this.mPreviewListener != null) {
                        GridPhotoView.this.mPreviewListener.onPreview(info.index, info.url);
                    }
                }
            }
        };

        private View.OnClickListener selectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object x = v.getTag();
                if (x instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) x;
                    // Rejects a path with no file on disk, such as a photo deleted since the list
                    // was built.
                    if (info.url == null || !new File(info.url).exists()) {
                        Toast.makeText(getContext(), R.string.toast_photo_deleted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int[] imageSize = ImageUtils.getImageSize(info.url);
                    // A null size or a -1 dimension means unreadable; under 100 pixels on either
                    // side means too small. The size checks apply only to two-element results.
                    if (imageSize == null || (imageSize.length == 2 && (imageSize[0] == -1 || imageSize[1] == -1))) {
                        Toast.makeText(getContext(), R.string.toast_photo_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (imageSize != null && imageSize.length == 2 && (imageSize[0] < 100 || imageSize[1] < 100)) {
                        Toast.makeText(getContext(), R.string.toast_photo_toosmall, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ImageView selectedView = (ImageView) v;
                    // The state before the click decides between removing and adding; its inverse
                    // is reported to the listener.
                    boolean isSelected = selectedView.isSelected(); //标记点击之前的选中状态
                    if (isSelected) {
                        selectedView.setSelected(false);
                        GridPhotoView.this.mSelectedPhotos.remove(info.url);
                    } else {
                        // Clearing the previous marker and the list makes the new pick replace the
                        // old one.
                        if (mSelectionMode == MODE_SINGLE && mMaxSelectedCount == 1) {
                            if (mLastSelectedView != null) {
                                mLastSelectedView.setSelected(false);
                            }
                            mSelectedPhotos.clear();
                        } else {
                            // The maximum is checked only when adding, so deselecting always
                            // works.
                            if (GridPhotoView.this.mSelectedPhotos.size() >= GridPhotoView.this.mMaxSelectedCount) {
                                Toast.makeText(getContext(), getContext().getString(R.string.toast_photo_meetmax, String.valueOf(GridPhotoView.this.mMaxSelectedCount)),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        selectedView.setSelected(true);
                        mLastSelectedView = selectedView;
                        // Prevents a path from being stored twice.
                        if (!GridPhotoView.this.mSelectedPhotos.contains(info.url)) {
                            GridPhotoView.this.mSelectedPhotos.add(info.url);
                        }
                    }
                    if (GridPhotoView.this.mSelectChangedListener != null) {
                        // Reports the photo's index in mPhotos, not its grid position, together
                        // with the live selection list.
                        GridPhotoView.this.mSelectChangedListener.onSelectChanged(info.index, !isSelected,
                                GridPhotoView.this.mSelectedPhotos);
                    }
                }
            }
        };

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            Log.d(TAG, TAG + " getView index=" + index);

            Object item = getItem(index);
            View view;
            // Reuses a recycled view only when its tag is the same marker object, so a camera tile
            // is never bound as a photo.
            if (convertView != null && convertView.getTag() == item) {
                view = convertView;
            } else {
                if (item == CAMERA_ITEM) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ugc_photo_camera, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ugc_photo_select_item, parent, false);
                }
                view.setTag(item);
                // Every tile gets the square size computed in the constructor.
                view.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
            }

            if (item == CAMERA_ITEM) {
                View cameraView = view;
                cameraView.setOnClickListener(cameraSelectedListener);
            } else if (item == IMAGE_ITEM) {
                View selectedView = view.findViewById(R.id.photo_select);
                DPNetworkImageView imageView = (DPNetworkImageView) view.findViewById(R.id.photo_view);
                // Position 0 is the camera tile, so the photo index is one less.
                String photoUrl = getPhotoUrlByPosition(index - 1);

                ItemInfo info = new ItemInfo();
                info.url = photoUrl;
                info.selectedView = selectedView;
                info.imageView = imageView;
                info.index = index - 1;
                // Both the thumbnail and the marker carry the ItemInfo, so either click listener
                // can find the path and index.
                imageView.setTag(info);

                imageView.setImageSize(imageWidth, imageHeight);
                imageView.setImage(photoUrl, GridPhotoView.this.mPhotosID.get(photoUrl));
                imageView.setOnClickListener(previewListener);

                selectedView.setVisibility(VISIBLE);
                selectedView.setTag(info);
                selectedView.setOnClickListener(selectedListener);
                // Selection is re-derived from mSelectedPhotos on each bind because views are
                // recycled, and a selected marker becomes mLastSelectedView.
                boolean isSelectView = GridPhotoView.this.mSelectedPhotos.contains(photoUrl);
                if (isSelectView) {
                    selectedView.setSelected(true);
                    mLastSelectedView = selectedView;
                } else {
                    selectedView.setSelected(false);
                }
            }

            return view;
        }
    }

    /**
     * Per-photo data attached as a tag; index is the position in mPhotos.
     */
    private static class ItemInfo {
        public String url;
        public View selectedView;
        public ImageView imageView;
        public int index;
    }

    public interface OnCameraClickListener {
        public void onCameraClick();
    }

    public interface OnPreviewListener {
        public void onPreview(int index, String url);
    }

    public interface OnSelectChangedListener {
        public void onSelectChanged(int index, boolean isSelected, ArrayList<String> selectedPhotos);
    }

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SINGLE = 1;

    /**
     * Sentinel objects compared by identity to tell the camera tile from photo tiles.
     */
    private static final Object CAMERA_ITEM = new Object();
    private static final Object IMAGE_ITEM = new Object();
}
