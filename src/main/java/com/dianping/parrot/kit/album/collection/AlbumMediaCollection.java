/*
 * Loads the media cursor for one album through the support LoaderManager and passes each result or
 * reset to a single callback. onCreate must run before load, because load uses the loader manager
 * and the callbacks read the weak context. Each album gets its own loader id, and a new load
 * destroys the loaders held under other ids.
 */
package com.dianping.parrot.kit.album.collection;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.album.loader.AlbumMediaLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 2;
    private static final String ARGS_ALBUM = "args_album";
    /**
     * The context is held weakly so this collection does not keep a finished activity alive. Once
     * it is cleared, every callback returns without doing anything.
     */
    private WeakReference<Context> mContext;
    private LoaderManager mLoaderManager;
    private AlbumMediaCallbacks mCallbacks;

    /**
     * These are the loader ids passed to initLoader, kept so that earlier loaders can be destroyed
     * on the next load and in onDestroy.
     */
    List<Integer> ids = new ArrayList<>();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }

        CursorLoader cursorLoader = null;
        // If the bundle has no album, the method returns null and no query runs.
        Album album = args.getParcelable(ARGS_ALBUM);
        if (album != null) {
            cursorLoader = AlbumMediaLoader.newInstance(context, album);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (mCallbacks != null) {
            mCallbacks.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (mCallbacks != null) {
            mCallbacks.onAlbumMediaReset();
        }
    }

    public void onCreate(@NonNull FragmentActivity context, @NonNull AlbumMediaCollection.AlbumMediaCallbacks callbacks) {
        mContext = new WeakReference<Context>(context);
        mLoaderManager = context.getSupportLoaderManager();
        mCallbacks = callbacks;
    }

    public void onDestroy() {
        for (int id : ids) {
            mLoaderManager.destroyLoader(id);
        }
        mCallbacks = null;
    }

    public void load(@Nullable Album target) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, target);
        // The album's hash code is the loader id, so asking for the same album again keeps its
        // loader, and initLoader reuses it instead of querying again. A null album falls back to
        // id 2.
        int id = target == null ? LOADER_ID : target.hashCode();
        for (int old : ids) {
            if (old != id) {
                mLoaderManager.destroyLoader(old);
            }
        }
        ids.add(id);
        mLoaderManager.initLoader(id, args, this);
    }

    public interface AlbumMediaCallbacks {
        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }
}
