/*
 * Pager adapter that collects the image messages of the open chat and serves one PhotoShowFragment
 * per image. The constructor reads the message list from the session listener registered for the
 * current chat activity and filters it to ImageMessage entries. It then reports the count and the
 * start index to ShowLargeImageActivity, in that order, because setPos formats the counter with
 * the count. getItem turns each message into a PhotoInfo and passes it to the fragment under the
 * "photo" key.
 */
package com.sankuai.xm.ui.photo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.photo.ShowLargeImageActivity;
import com.sankuai.xm.ui.photo.bean.PhotoInfo;
import com.sankuai.xm.ui.photo.fragment.PhotoShowFragment;
import com.sankuai.xm.ui.service.ISessionFragmentListener;
import com.sankuai.xm.ui.session.SessionCenter;

import java.util.ArrayList;
import java.util.List;

public class LargeImageAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "LargeImageAdapter";

    protected LayoutInflater mInflater;
    ArrayList<ImageMessage> messages = new ArrayList<>();

    private ShowLargeImageActivity context;

    public LargeImageAdapter(FragmentManager fm, ShowLargeImageActivity context, String uuid) {
        super(fm);
        this.context = context;
        ISessionFragmentListener sessionListener = ListenerManager.getInstance().getISessionFragmentListener(SessionCenter.getInstance().getChatActivityID());
        if (sessionListener == null) {
            // Without a session listener the list stays empty, getCount returns 0 and the counter
            // is never set.
            return;
        }
        List<IMMessage> allMsg = sessionListener.getMsgLists();
        // Used when no image matches uuid, which opens the pager on the first image.
        int position = 0;
        if(allMsg != null) {
            for (IMMessage message : allMsg) {
                if(message instanceof ImageMessage) {
                    if(message.getMsgUuid().equals(uuid)) {
                        // The index is taken in the filtered list before adding. For [text, image
                        // A, text, image B] and B's uuid, position is 1; if several images match,
                        // the last one wins.
                        position = messages.size();
                    }
                    messages.add((ImageMessage) message);
                }
            }

            context.setPicAllNum(messages.size());
            context.setPos(position);
        }
    }

    public void setData(List<ImageMessage> data, int type) {
        messages.clear();
        // Replaces the whole list; the counter and the position in the activity are not updated
        // here.
        messages.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ImageMessage imageMsg = messages.get(position);
        PhotoInfo photo = messageToPhotoInfo(imageMsg);
        Bundle b = new Bundle();
        b.putParcelable("photo", photo);
        // A new fragment is built each time; with POSITION_NONE the old instances are destroyed
        // and recreated rather than reused.
        Fragment f = new PhotoShowFragment();
        f.setArguments(b);
        return f;
    }

    private PhotoInfo messageToPhotoInfo(ImageMessage imageMessage) {
        PhotoInfo mPhotoInfo = new PhotoInfo();
        mPhotoInfo.setMsgUUid(imageMessage.getMsgUuid());
        mPhotoInfo.setCategory(imageMessage.getCategory());
        mPhotoInfo.setNormalUrl(imageMessage.getNormalUrl());
        mPhotoInfo.setThumbnailUrl(imageMessage.getThumbnailUrl());
        mPhotoInfo.setOriginUrl(imageMessage.getOriginUrl());
        mPhotoInfo.setType(imageMessage.getType());
        mPhotoInfo.setPath(imageMessage.getPath());
        return mPhotoInfo;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    /**
     * 每次数据变化时重建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
