/*
 * onCreate must run first, since it keeps the activity weakly, along with its LoaderManager and
 * the callbacks. loadAlbums starts or reattaches the single loader. The loader callbacks forward
 * results only while the activity is reachable and callbacks are set. The selected album position
 * survives recreation through the saved-state methods. onDestroy destroys the loader and drops the
 * callbacks, so late results go nowhere.
 */
package com.dianping.parrot.kit.album.collection;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dianping.parrot.kit.album.loader.AlbumLoader;

import java.lang.ref.WeakReference;

/**
 * Loads the device's albums through the activity's LoaderManager and hands the cursor on.
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    /**
     * Weak so that this object does not keep the activity alive. Once the reference clears, the
     * loader callbacks below do nothing.
     */
    private WeakReference<Context> mContext;
    private LoaderManager mLoaderManager;
    private AlbumCallbacks mCallbacks;
    private int mCurrentSelection;

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        mContext = new WeakReference<Context>(activity);
        mLoaderManager = activity.getSupportLoaderManager();
        mCallbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // With no saved state, the selection keeps its current value, which is 0 on a fresh
        // instance.
        if (savedInstanceState != null) {
            mCurrentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, mCurrentSelection);
    }

    public void onDestroy() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(LOADER_ID);
        }
        mCallbacks = null;
    }

    public void loadAlbums() {
        // initLoader reuses a live loader with this id and redelivers its last cursor instead of
        // starting a new query.
        mLoaderManager.initLoader(LOADER_ID, null, this);
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        mCurrentSelection = currentSelection;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        // Returns null when the activity has already been collected.
        return context == null ? null : AlbumLoader.newInstance(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mContext.get() != null && mCallbacks != null) {
            mCallbacks.onAlbumLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mContext.get() != null && mCallbacks != null) {
            mCallbacks.onAlbumReset();
        }
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }
}
