/*
 * Shows a picture grid with one more cell than data holds: position 0 is the camera tile and
 * position n maps to data index n - 1. Two view types keep the camera tile from being recycled as
 * a picture cell. Selection is stored on the CustomGallery items themselves, and changeSelection
 * flips it and updates the tapped cell's checkbox directly, without a full notify.
 */
package com.dianping.photo.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.photo.CustomGallery;
import com.jla.photo.R;

import java.util.ArrayList;

/**
 * The picture grid of the gallery picker. Position 0 is the camera tile; position n shows the
 * album's picture n - 1 with a check mark when it is selected.
 */
public class UploadPhotoGalleryAlbumPictureAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<CustomGallery> data = new ArrayList<>();

    public UploadPhotoGalleryAlbumPictureAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list itself (the activity caches it per album), so selections stay on its items.
     */
    public void addAll(ArrayList<CustomGallery> files) {
        // null becomes an empty list, which leaves only the camera tile.
        data = files == null ? new ArrayList<CustomGallery>() : files;
    }

    @Override
    public int getCount() {
        // The extra cell is the camera tile, so an empty album still has a count of 1.
        return data.size() + 1;
    }

    /**
     * The picture at grid position (1-based; 0 is the camera tile).
     */
    @Override
    public CustomGallery getItem(int position) {
        // Position 0 yields null, so every caller must handle null. A position past the end throws
        // from the list.
        return position == 0 ? null : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * How the selected count changes if position is tapped: +1 to select (or take a photo), -1 to
     * unselect.
     */
    public int meetMax(int position) {
        CustomGallery item = getItem(position);
        // For example, a selected picture gives -1, while position 0 (null item) and any
        // unselected picture give +1.
        return item != null && item.isSeleted ? -1 : 1;
    }

    public void changeSelection(int position, View v) {
        CustomGallery item = getItem(position);
        // The camera tile has nothing to toggle.
        if (item == null) {
            return;
        }
        item.isSeleted = !item.isSeleted;
        if (item.imageData != null) {
            // The flag is mirrored as 1 or 0 into the photo's ShopImageData, so the selection
            // travels with the parcelable data.
            item.imageData.isSeleted = item.isSeleted ? 1 : 0;
        }
        // With no view, or a view without a Holder such as the camera tile, only the data changes;
        // the checkbox catches up on the next getView.
        Holder holder = v == null ? null : (Holder) v.getTag();
        if (holder != null) {
            holder.check.setChecked(item.isSeleted);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the camera and 1 for pictures, so a recycled convertView always matches its
        // branch and the picture branch's getTag cast finds a Holder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell's side is a third of the grid's width. Before layout the parent's width is 0, so
        // the screen width is used instead: a 1080 px screen gives 360.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : context.getResources().getDisplayMetrics().widthPixels / 3;
        if (position == 0) {
            if (convertView == null) {
                ImageView camera = new ImageView(context);
                camera.setScaleType(ImageView.ScaleType.CENTER);
                camera.setImageResource(R.drawable.ugc_photo_camera);
                camera.setBackgroundColor(0xffe5e5e5);
                camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                // A recycled camera tile keeps the size it was first built with.
                convertView = camera;
            }
            return convertView;
        }
        Holder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            holder = new Holder();
            holder.image = new DPNetworkImageView(context);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setImageSize(size, size);
            cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.check = new CheckBox(context);
            // The checkbox is neither clickable nor focusable, so taps reach the grid's item click
            // and the check changes only through changeSelection or binding.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            cell.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        CustomGallery item = getItem(position);
        holder.image.setImage(item.sdcardPath);
        // Set on every bind because a recycled cell still shows the previous item's check state.
        holder.check.setChecked(item.isSeleted);
        return convertView;
    }

    static class Holder {
        DPNetworkImageView image;
        CheckBox check;
    }
}
