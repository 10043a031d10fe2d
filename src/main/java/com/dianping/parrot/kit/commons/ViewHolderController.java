package com.dianping.parrot.kit.commons;

import android.util.SparseArray;

/**
 * Keeps what message rows hold per adapter position, dropped when a row leaves the window and
 * all at once when the adapter leaves its list.
 */
public class ViewHolderController {

    private final SparseArray<Object> holders = new SparseArray<>();

    private static class Holder {
        private static final ViewHolderController instance = new ViewHolderController();
    }

    public static ViewHolderController getInstance() {
        return Holder.instance;
    }

    public synchronized void remove(int position) {
        holders.remove(position);
    }

    public synchronized void release() {
        holders.clear();
    }
}
