/*
 * A dialog that lists the albums and hands the one the user taps to the open media grid. Its
 * AlbumCollection is created and restored in onCreate and asked to load in onCreateView. The
 * cursor then arrives in onAlbumLoad, which builds the list adapter. A tap on an album dismisses
 * the dialog and passes the album to the fragment tagged "media"; cancel only dismisses.
 */
package com.dianping.parrot.kit.album.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.album.collection.AlbumCollection;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.widget.image.AlbumAdapter;

public class AlbumFragment extends DialogFragment implements AlbumCollection.AlbumCallbacks, View.OnClickListener, AlbumAdapter.OnItemClickListener {

    RecyclerView rcAlbum;
    AlbumAdapter albumAdapter;

    private final AlbumCollection albumCollection = new AlbumCollection();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_camera_jump);
        albumCollection.onCreate(getActivity(), this);
        // Restoring right after onCreate lets the collection pick up state that
        // onSaveInstanceState wrote before a recreation.
        albumCollection.onRestoreInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_chatinput_album, container, false);
        rcAlbum = (RecyclerView) root.findViewById(R.id.recycler);
        root.findViewById(R.id.tvCancel).setOnClickListener(this);
        // This dialog inflates the same layout as the media grid and hides the imArr view, which
        // it does not use.
        root.findViewById(R.id.imArr).setVisibility(View.GONE);
        rcAlbum.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rcAlbum.setHasFixedSize(true);
        albumCollection.loadAlbums();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        albumCollection.onSaveInstanceState(outState);
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        // A new adapter is built for each cursor delivered, rather than swapping the cursor on an
        // existing adapter.
        albumAdapter = new AlbumAdapter(getActivity(), cursor, BellKit.getInstance().getImageLoader());
        albumAdapter.setOnItemClickListener(this);
        rcAlbum.setAdapter(albumAdapter);
    }

    @Override
    public void onAlbumReset() {

    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void onItemClick(View view, Album album) {
        this.dismiss();
        // The grid is looked up by the tag "media". If no fragment has that tag, the chosen album
        // is dropped after the dialog closes.
        MediaSelectionFragment mediaSelectionFragment = (MediaSelectionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("media");
        if (mediaSelectionFragment != null) {
            mediaSelectionFragment.setAlbum(album);
        }
    }


}
