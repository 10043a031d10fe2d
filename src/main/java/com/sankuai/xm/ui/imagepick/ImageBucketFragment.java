/*
 * Builds the image picker's folder list. onCreateView makes a plain ListView whose adapter reads
 * mBuckets, onActivityCreated fills mBuckets from queryBuckets and refreshes that adapter, and
 * onItemClick passes the tapped bucket to the hosting activity. The order matters:
 * onActivityCreated notifies the mAdapter made in onCreateView, which the fragment lifecycle runs
 * first.
 */
package com.sankuai.xm.ui.imagepick;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of image folders (MediaStore buckets) of the image picker, newest folder first. A click
 * opens the folder's grid through ImagePickActivity.openBucket with "bucketId" and "bucketName".
 */
public class ImageBucketFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Shared by the adapter and onItemClick, so a list position always indexes the same Bucket
     * that row shows.
     */
    private final List<Bucket> mBuckets = new ArrayList<>();
    private BaseAdapter mAdapter;

    /**
     * One image folder: its MediaStore bucket id, name and number of images.
     */
    static class Bucket {
        String id;
        String name;
        int count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new BucketAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps a second onActivityCreated from listing each folder twice.
        mBuckets.clear();
        mBuckets.addAll(queryBuckets(getActivity().getContentResolver()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Groups the images of the media store by bucket, in the order of each bucket's newest image.
     */
    static List<Bucket> queryBuckets(ContentResolver resolver) {
        // LinkedHashMap keeps buckets in the order they are first seen; with rows sorted newest
        // first, that is the order of each bucket's newest image.
        Map<String, Bucket> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Only the bucket columns are fetched, so index 0 below is the bucket id and index 1 its
        // display name.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // Rows without a bucket id are skipped and counted in no folder.
                if (id == null) {
                    continue;
                }
                Bucket bucket = buckets.get(id);
                if (bucket == null) {
                    bucket = new Bucket();
                    bucket.id = id;
                    // The name is taken from the bucket's first, newest row.
                    bucket.name = cursor.getString(1);
                    buckets.put(id, bucket);
                }
                // Example: rows Screenshots, Camera, Camera, Screenshots, Camera (newest first)
                // give [Screenshots (2), Camera (3)].
                bucket.count++;
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(buckets.values());
    }

    /**
     * The host must be an ImagePickActivity, or the cast below throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bucket bucket = mBuckets.get(position);
        Bundle arg = new Bundle();
        arg.putString("bucketId", bucket.id);
        arg.putString("bucketName", bucket.name);
        ((ImagePickActivity) getActivity()).openBucket(arg);
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBuckets.size();
        }

        @Override
        public Object getItem(int position) {
            return mBuckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only its text is replaced below; a new row gets
            // its padding, size and colour once.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                // Converts 15 dp to pixels for the screen, e.g. 30 px at a density of 2.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parent.getResources().getDisplayMetrics());
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(16);
                textView.setTextColor(Color.parseColor("#333333"));
            }
            Bucket bucket = mBuckets.get(position);
            // Shows the folder name with its image count, e.g. "Camera (3)".
            textView.setText(bucket.name + " (" + bucket.count + ")");
            return textView;
        }
    }
}
