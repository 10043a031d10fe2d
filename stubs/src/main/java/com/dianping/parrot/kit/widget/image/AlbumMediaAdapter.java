// Stand-in for the chat kit's image widgets: the image grid of one album with check marks; a tap
// picks or unpicks an image, a long tap reports it as a media click.
package com.dianping.parrot.kit.widget.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.parrot.kit.album.collection.SelectedItemCollection;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.album.entity.Item;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;

public class AlbumMediaAdapter extends RecyclerViewCursorAdapter<AlbumMediaAdapter.MediaViewHolder> {

    private final Context mContext;
    private final SelectedItemCollection mSelectedCollection;
    private final RecyclerView mRecyclerView;
    private CheckStateListener mCheckStateListener;
    private OnMediaClickListener mOnMediaClickListener;

    public AlbumMediaAdapter(Context context, Cursor cursor, SelectedItemCollection selectedCollection,
                             RecyclerView recyclerView) {
        super(cursor);
        mContext = context;
        mSelectedCollection = selectedCollection;
        mRecyclerView = recyclerView;
    }

    public void registerCheckStateListener(CheckStateListener listener) {
        mCheckStateListener = listener;
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        mOnMediaClickListener = listener;
    }

    public void refreshSelection() {
        notifyDataSetChanged();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int span = 3;
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            span = ((GridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount();
        }
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        int size = width / span;
        float density = parent.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView check = new TextView(parent.getContext());
        check.setGravity(Gravity.CENTER);
        check.setTextColor(Color.WHITE);
        int checkSize = (int) (22 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(checkSize, checkSize, Gravity.TOP | Gravity.RIGHT);
        params.topMargin = (int) (4 * density);
        params.rightMargin = (int) (4 * density);
        cell.addView(check, params);
        return new MediaViewHolder(cell, image, check);
    }

    @Override
    protected void onBindViewHolder(final MediaViewHolder holder, Cursor cursor) {
        final Item item = Item.valueOf(cursor);
        IImageLoader loader = BellKit.getInstance().getImageLoader();
        if (loader != null && item.path != null) {
            loader.loadImage(mContext, holder.image, item.path);
        }
        showCheck(holder.check, mSelectedCollection.isSelected(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCollection.isSelected(item)) {
                    mSelectedCollection.remove(item);
                } else {
                    mSelectedCollection.add(item);
                }
                showCheck(holder.check, mSelectedCollection.isSelected(item));
                if (mCheckStateListener != null) {
                    mCheckStateListener.onUpdate();
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnMediaClickListener != null) {
                    mOnMediaClickListener.onMediaClick(null, item, holder.getAdapterPosition());
                }
                return true;
            }
        });
    }

    private static void showCheck(TextView check, boolean selected) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(selected ? 0xFFFF6633 : 0x66000000);
        circle.setStroke(2, Color.WHITE);
        check.setBackgroundDrawable(circle);
        check.setText(selected ? "✓" : "");
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView check;

        MediaViewHolder(View itemView, ImageView image, TextView check) {
            super(itemView);
            this.image = image;
            this.check = check;
        }
    }

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }
}
