/*
 * Shows a three-column grid of one album's media and lets the user preview the items picked or
 * send them as image messages. The picks live in a SelectedItemCollection owned by the host
 * activity. In onActivityCreated the fragment binds to the host, clears that selection, starts the
 * album loader and installs an adapter with no cursor yet. The first album delivered to
 * onAlbumLoad then drives the media loader, and its cursor is pushed into the adapter. Tapping the
 * title opens AlbumFragment, which calls setAlbum to switch albums. Send and cancel both dismiss
 * the dialog.
 */
package com.dianping.parrot.kit.album.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.album.collection.AlbumCollection;
import com.dianping.parrot.kit.album.collection.AlbumMediaCollection;
import com.dianping.parrot.kit.album.collection.SelectedItemCollection;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.album.entity.Item;
import com.dianping.parrot.kit.album.widget.MediaGridInset;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslate;
import com.dianping.parrot.kit.widget.fragment.PreviewImageFragment;
import com.dianping.parrot.kit.widget.image.AlbumMediaAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Dialog fragment that displays the media of an album
 * and supports selecting, previewing and sending them.
 */
public class MediaSelectionFragment extends DialogFragment
        implements AlbumMediaCollection.AlbumMediaCallbacks, AlbumMediaAdapter.CheckStateListener,
        AlbumMediaAdapter.OnMediaClickListener, AlbumCollection.AlbumCallbacks {

    /**
     * onMediaClick reads the album from this fragment's arguments under this key.
     */
    public static final String EXTRA_ALBUM = "extra_album";

    private static String TAG = MediaSelectionFragment.class.getSimpleName();

    private AlbumCollection albumCollection = new AlbumCollection();
    private AlbumMediaCollection mAlbumMediaCollection = new AlbumMediaCollection();
    private RecyclerView mRecyclerView;

    private TextView tvSend;

    private AlbumMediaAdapter.OnMediaClickListener mOnMediaClickListener;
    private SelectionProvider mSelectionProvider;
    private AlbumMediaAdapter mAdapter;

    private TextView tvTitle, tvPreview;

    /**
     * AlbumFragment calls this after the user picks an album. The load destroys the loaders of
     * other albums, and the new cursor arrives in onAlbumMediaLoad.
     */
    public void setAlbum(Album album) {
        tvTitle.setText(album.getDisplayName());
        mAlbumMediaCollection.load(album);
    }

    /**
     * The host must implement SelectionProvider or this throws. The media click listener is
     * optional and stays null when the host does not implement it.
     */
    public void onAttachData(Context context){
        if (!(context instanceof SelectionProvider)) {
            throw new IllegalStateException("Context must implement SelectionProvider.");
        }
        mSelectionProvider = (SelectionProvider) context;

        if (context instanceof AlbumMediaAdapter.OnMediaClickListener) {
            mOnMediaClickListener = (AlbumMediaAdapter.OnMediaClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置弹出动画
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_left_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_chatinput_album, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        View layout = view.findViewById(R.id.sendLayout);
        // The send bar in the layout shared with AlbumFragment is made visible only for this
        // dialog.
        layout.setVisibility(View.VISIBLE);
        tvSend = (TextView) view.findViewById(R.id.tvSend);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvPreview = (TextView) view.findViewById(R.id.tvAlbum);

        // 发送按钮
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前attach的activity
                if (getActivity() != null && getActivity() instanceof IView) {
                    // Messages are built and sent only when the host activity implements IView.
                    // The dialog is dismissed in either case.
                    IChatPresenter presenter = ((IView) getActivity()).getPresenter();
                    Vector<BaseMessage> baseMessages = new Vector<>();
                    BaseMessage baseMessage;

                    //获取选中图片
                    List<Item> selected = mSelectionProvider.provideSelectedItemCollection().asList();

                    for (Item item : selected) {
                        try {
                            // Width and height are stored as strings and parsed here. If parsing
                            // or translation throws, the catch builds the message again at 0 by 0,
                            // so the item still goes in the batch. For example, a width that is
                            // not a number is sent as a 0 by 0 image.
                            baseMessage = ImageMessageTranslate.getInstance().translate(item.path, Integer.parseInt(item.getWidth()), Integer.parseInt(item.getHeight()));
                            baseMessages.add(baseMessage);
                            Log.e(TAG, item.path);
                        } catch (Exception ee) {
                            //兼容有些崩溃异常
                            Log.e(TAG, item.toString() + " send exception");
                            baseMessage = ImageMessageTranslate.getInstance().translate(item.path, 0, 0);
                            baseMessages.add(baseMessage);
                        }
                    }

                    //批量消息发送
                    presenter.sendMessages(baseMessages);
                }
                dismissFragment();
            }
        });

        tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> photoPathList = new ArrayList<>();
                List<Item> selected = mSelectionProvider.provideSelectedItemCollection().asList();
                for (Item item : selected) {
                    photoPathList.add(item.path);
                }

                int size = photoPathList.size();
                // With nothing selected, no preview opens; onUpdate also disables this button in
                // that case.
                if (size != 0) {
                    PreviewImageFragment previewImageFragment = new PreviewImageFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("has_cancel_button", true);
                    args.putStringArrayList("image_list", photoPathList);
                    // The preview receives the selected paths and starts at index 0, the first
                    // selected image, with a cancel button shown.
                    args.putInt("current_image_index", 0);
                    previewImageFragment.setArguments(args);
                    previewImageFragment.show(getFragmentManager().beginTransaction(), "image_preview");
                }
            }
        });

        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumFragment albumFragment = new AlbumFragment();
                // AlbumFragment finds this fragment in the activity's fragment manager by the tag
                // "media". Switching albums therefore works only if this dialog was shown under
                // that tag.
                albumFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "album");
            }
        });

    }

    public void dismissFragment() {
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding has to come first, because clearing the selection and building the adapter below
        // both go through mSelectionProvider.
        onAttachData(getActivity());

        mRecyclerView.setHasFixedSize(true);
        // The span count of 3 is fixed here and also passed to MediaGridInset, so the spacing
        // matches the columns. SelectionConfig.spanCount is not read.
        int spanCount = 3;
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        int spacing = BellEmotionKit.dip2px(4);
        mRecyclerView.addItemDecoration(new MediaGridInset(spanCount, spacing, false));
        mAlbumMediaCollection.onCreate(getActivity(), this);
        albumCollection.onCreate(getActivity(), this);


        // Clearing the host's selection here means each new dialog starts with nothing selected.
        mSelectionProvider.provideSelectedItemCollection().clear();

        albumCollection.loadAlbums();

        // The adapter starts with no cursor; onAlbumMediaLoad supplies one once the first album's
        // media have loaded.
        mAdapter = new AlbumMediaAdapter(getActivity(), null,
                mSelectionProvider.provideSelectedItemCollection(), mRecyclerView);
        mAdapter.registerCheckStateListener(this);
        mAdapter.registerOnMediaClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This destroys every media loader this fragment started and drops the callback, so a late
        // cursor does not reach the released views.
        mAlbumMediaCollection.onDestroy();
    }

    public void refreshMediaGrid() {
        mAdapter.notifyDataSetChanged();
    }

    public void refreshSelection() {
        mAdapter.refreshSelection();
    }

    public interface SelectionProvider {
        SelectedItemCollection provideSelectedItemCollection();
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onAlbumMediaReset() {
        // On a loader reset, the grid drops its cursor so it no longer reads rows from it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onUpdate() {
        // notify bottom toolbar that check state changed.
        if (mSelectionProvider.provideSelectedItemCollection().isEmpty()) {
            tvSend.setEnabled(false);
            tvPreview.setEnabled(false);
        } else {
            tvSend.setEnabled(true);
            tvPreview.setEnabled(true);
        }

    }

    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        if (mOnMediaClickListener != null) {
            // The album passed on comes from the fragment arguments under EXTRA_ALBUM, not from
            // the album parameter the adapter supplied.
            mOnMediaClickListener.onMediaClick((Album) getArguments().getParcelable(EXTRA_ALBUM), item, adapterPosition);
        }
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        //onCreate时取第一个album为默认
        cursor.moveToFirst();
        // Album.valueOf reads the row the cursor is on, which is why the cursor is moved to the
        // first row beforehand.
        Album album = Album.valueOf(cursor);
        tvTitle.setText(album.getDisplayName());
        mAlbumMediaCollection.load(album);
    }

    @Override
    public void onAlbumReset() {
    }
}
