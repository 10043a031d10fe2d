/*
 * Lays several list adapters, and fixed views wrapped in a private adapter, end to end behind one
 * BaseAdapter. Each position-based call walks the pieces in order, subtracting each piece's count
 * until the position falls inside one, and then asks that piece. View types are renumbered by
 * adding up the type counts of the pieces before it, so pieces never share a recycled view. One
 * observer registered on every piece passes its changes on to this adapter's own observers.
 */
package com.dianping.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows several list adapters (and single views) one after another in one list. Positions run
 * through the pieces in the order they were added; view types are numbered piece by piece.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * getPieces() hands out this list itself, not a copy.
     */
    protected final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

    /**
     * Shared by all pieces, so a change in any one makes the list re-read the whole merged count
     * and positions.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        addViews(Collections.singletonList(view), enabled);
    }

    public void addViews(List<View> views, boolean enabled) {
        // The views are copied into a new list, so later changes to the caller's list do not show.
        addAdapter(new ViewsAdapter(new ArrayList<View>(views), enabled));
    }

    public List<ListAdapter> getPieces() {
        return pieces;
    }

    /**
     * Summed again on every call, so a piece whose count changes is reflected at once.
     */
    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getCount();
        }
        return total;
    }

    /**
     * Example: pieces of 3 and 2 items, position 4: 4 is not below 3, so it becomes 1 and the
     * second piece's item 1 is returned; past the end gives null.
     */
    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    /**
     * Never below one, which a list needs even when there are no pieces.
     */
    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    /**
     * Example: a first piece with 3 items and 2 types, then a piece with 1 type; position 4 is
     * item 1 of the second piece, and its type 0 becomes 2 + 0 = 2. Negative types such as
     * IGNORE_ITEM_VIEW_TYPE are passed through unshifted.
     */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Enabled state differs between pieces, so the list must ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    /**
     * The convertView the list offers comes from the same merged type, which only this piece
     * produces, so the piece can reuse it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    /** The piece that holds the given position, or null. */
    public ListAdapter getAdapter(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece;
            }
            position -= size;
        }
        return null;
    }

    /**
     * Its items are the views themselves; IGNORE_ITEM_VIEW_TYPE keeps the list from recycling
     * them, and the inherited single view type still adds one to the offset in getItemViewType.
     */
    private static class ViewsAdapter extends BaseAdapter {
        private final List<View> views;
        private final boolean enabled;

        ViewsAdapter(List<View> views, boolean enabled) {
            this.views = views;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position inside this piece, so ids repeat across pieces.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return enabled;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }
    }
}
