// Stand-in for the Retrofit-fork loader adapter: runs a Call in a support Loader and hands back its body or its failure.
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

public abstract class CallLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {
    private final Context context;
    private Throwable failure;

    public CallLoaderCallbacks(FragmentActivity activity) {
        this.context = activity;
    }

    public CallLoaderCallbacks(Context context) {
        this.context = context;
    }

    protected abstract Call<D> onCreateCall(int id, Bundle args);

    protected abstract void onSuccess(Loader loader, D data);

    protected abstract void onFailure(Loader loader, Throwable throwable);

    @Override
    public Loader<D> onCreateLoader(final int id, final Bundle args) {
        failure = null;
        return new AsyncTaskLoader<D>(context) {
            private D result;

            @Override
            protected void onStartLoading() {
                if (result != null) {
                    deliverResult(result);
                } else {
                    forceLoad();
                }
            }

            @Override
            public D loadInBackground() {
                try {
                    Response<D> response = onCreateCall(id, args).execute();
                    if (response == null) throw new java.io.IOException("no response");
                    if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                    result = response.body();
                    return result;
                } catch (Throwable t) {
                    failure = t;
                    return null;
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        if (failure != null) {
            onFailure(loader, failure);
        } else {
            onSuccess(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }
}
