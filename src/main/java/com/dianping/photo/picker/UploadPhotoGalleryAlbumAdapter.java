/*
 * Shows the album list from data, a list that is only ever replaced and never changed in place.
 * addAll puts a copy into the volatile pending field, and the overridden notifyDataSetChanged
 * swaps it in just before telling the list. A background addAll therefore changes nothing that
 * getCount or getView see until notify runs. Rows are built in code and reused through a Holder
 * kept in the row's tag.
 */
package com.dianping.photo.picker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.photo.CustomGallery;

import java.util.ArrayList;

/**
 * The album list of the gallery picker: each row shows an album's cover and its name with the
 * photo count. addAll may be called off the main thread; the caller then notifies on the main
 * thread.
 */
public class UploadPhotoGalleryAlbumAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<CustomGallery> data = new ArrayList<>();
    private volatile ArrayList<CustomGallery> pending;

    public UploadPhotoGalleryAlbumAdapter(Context context) {
        this.context = context;
    }

    public void addAll(ArrayList<CustomGallery> files) {
        // A null argument becomes an empty list, so the next notify clears the albums. The copy
        // keeps the caller's later changes to its own list out of the adapter.
        pending = files == null ? new ArrayList<CustomGallery>() : new ArrayList<>(files);
    }

    @Override
    public void notifyDataSetChanged() {
        // The volatile field is read once into a local. pending is not cleared, so a later notify
        // without a new addAll swaps in the same list again.
        ArrayList<CustomGallery> next = pending;
        if (next != null) {
            data = next;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // The cover is a 56dp square, and the image is requested at that same size.
            int size = dp(56);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(5), dp(10), dp(5));
            holder = new Holder();
            holder.cover = new DPNetworkImageView(context);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.cover.setImageSize(size, size);
            row.addView(holder.cover, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.name.setTextColor(0xff333333);
            holder.name.setPadding(dp(12), 0, 0, 0);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        CustomGallery item = getItem(position);
        // The cover comes from the album's sdcardPath and the text from its sdcardName.
        holder.cover.setImage(item.sdcardPath);
        holder.name.setText(item.sdcardName);
        return convertView;
    }

    private int dp(int value) {
        // Converts dp to px, rounded to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5,
        // which is 8.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class Holder {
        DPNetworkImageView cover;
        TextView name;
    }
}
