/*
 * Hosts a KNBWebCompat and passes each fragment lifecycle step to it in order: creation with the
 * fragment's arguments, view creation, activity creation, resume, pause and destroy. Activity
 * results are forwarded as well, so results of screens started from this fragment reach the bridge
 * handlers.
 */
package com.sankuai.meituan.android.knb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing the web page named by its "url" argument in a KNB container.
 */
public class KNBWebFragment extends Fragment {
    protected KNBWebCompat knbWebCompat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The compat is created here, so it exists before onCreateView asks it for the view.
        knbWebCompat = new KNBWebCompat(this);
        knbWebCompat.onCreate(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return knbWebCompat.onCreateView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only once the host activity exists.
        knbWebCompat.onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        knbWebCompat.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        knbWebCompat.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        knbWebCompat.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the compat after the framework's own handling.
        knbWebCompat.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * knbWebCompat is null until onCreate, so calling this earlier throws NullPointerException.
     */
    public KNBWebCompat.WebHandler getWebHandler() {
        return knbWebCompat.getWebHandler();
    }
}
