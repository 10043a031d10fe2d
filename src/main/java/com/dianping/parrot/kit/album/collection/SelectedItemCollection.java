package com.dianping.parrot.kit.album.collection;

import android.content.Context;
import android.os.Bundle;

import com.dianping.parrot.kit.album.SelectionConfig;
import com.dianping.parrot.kit.album.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The images picked in the album, in the order they were picked; kept across a restart of the
 * activity through its saved state.
 */
public class SelectedItemCollection {

    public static final String STATE_SELECTION = "state_selection";

    private final Context mContext;
    private Set<Item> mItems;

    public SelectedItemCollection(Context context) {
        mContext = context;
    }

    public void onCreate(Bundle bundle) {
        if (bundle == null) {
            mItems = new LinkedHashSet<>();
        } else {
            List<Item> saved = bundle.getParcelableArrayList(STATE_SELECTION);
            mItems = saved != null ? new LinkedHashSet<>(saved) : new LinkedHashSet<Item>();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(mItems));
    }

    /**
     * False when the item is already picked or the limit (SelectionConfig.maxSelectable, none when
     * 0) is reached.
     */
    public boolean add(Item item) {
        if (maxSelectableReached()) {
            return false;
        }
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    public boolean maxSelectableReached() {
        int max = SelectionConfig.getInstance().maxSelectable;
        return max > 0 && mItems.size() >= max;
    }

    public List<Item> asList() {
        return new ArrayList<>(mItems);
    }

    public int count() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems == null || mItems.isEmpty();
    }

    public void clear() {
        mItems.clear();
    }
}
