/*
 * Holds shared registries of UI listeners and callbacks for the chat UI, reached through one
 * lazily created instance. Screens register a listener under a string key and remove it by the
 * same key, while other code fetches one by key or iterates a whole map. Click listeners and UI
 * info providers are keyed by a short app id, and UI info callbacks by session id plus type.
 * Single-slot fields (delete-all, portrait, menu provider, search listener) are replaced by each
 * set call. String-keyed registries combine ConcurrentHashMap with the instance monitor, UI info
 * providers use a private lock, and the SparseArrays and single-slot fields use no lock.
 */
package com.sankuai.xm.ui.chatbridge;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.action.actionInterface.RightImgClickListener;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.DownloadUIListener;
import com.sankuai.xm.ui.service.IRosterListFragmentListener;
import com.sankuai.xm.ui.service.ISearchListener;
import com.sankuai.xm.ui.service.ISessionFragmentListener;
import com.sankuai.xm.ui.service.ISessionListFragmentListener;
import com.sankuai.xm.ui.service.UpdatePortraitCallback;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * im的回调处理类型 IM  Call back dispose listeners
 */
public class ListenerManager {

    /**
     * Volatile so that a thread reading a non-null value in getInstance sees a fully constructed
     * manager under the double-checked locking below.
     */
    private static volatile ListenerManager mManager;



    /**
     * Single slot: each setDeleteAllChatCallback call replaces the previous callback, and the
     * getter returns null until one is set.
     */
    private Callback<Void> mDeleteAllChatCallback;

    private ConcurrentHashMap<String, IRosterListFragmentListener> mIRosterListFragmentListeners;

    private ConcurrentHashMap<String, DownloadUIListener> downloadUIListeners;
    /**
     * Keyed by chat key; the register, remove and get methods for this map skip null or empty keys
     * instead of touching it.
     */
    private ConcurrentHashMap<String, ISessionFragmentListener> mSessionFragmentListeners;

    /**
     * Handed out live by getISessionListFragmentListeners; ConcurrentHashMap forbids null keys and
     * values, so registering either throws NullPointerException.
     */
    private ConcurrentHashMap<String, ISessionListFragmentListener> mISessionListFragmentListeners;


    /**
     * Keyed by app id; the short is widened to int for SparseArray, and get yields null for an app
     * with no listener.
     */
    private SparseArray<RightImgClickListener> mRightImgClickListeners;

    private SparseArray<AvatarClickListener> mAvatarClickListeners;

    private IMKit.MenuProvider mMenuProvider;

    private ISearchListener mISearchListener;



    private ListenerManager() {
        downloadUIListeners = new ConcurrentHashMap<>();
        mSessionFragmentListeners = new ConcurrentHashMap<>();
        mIRosterListFragmentListeners = new ConcurrentHashMap<>();
        mISessionListFragmentListeners = new ConcurrentHashMap<>();
        mRightImgClickListeners = new SparseArray<>();
        mAvatarClickListeners = new SparseArray<>();
    }

    /**
     * The outer null check skips the class lock once the instance exists; the inner check stops
     * two racing threads from each creating one.
     */
    public static ListenerManager getInstance() {
        if (mManager == null) {
            synchronized (ListenerManager.class) {
                if (mManager == null) {
                    mManager = new ListenerManager();
                }
            }
        }
        return mManager;
    }


    public Callback<Void> getDeleteAllChatCallback() {
        return mDeleteAllChatCallback;
    }

    public void setDeleteAllChatCallback(Callback<Void> mDeleteAllChatCallback) {
        this.mDeleteAllChatCallback = mDeleteAllChatCallback;
    }

    public RightImgClickListener getRightImgClickListener(short appId) {
        return mRightImgClickListeners.get(appId);
    }

    /**
     * Putting a second listener for the same app id replaces the first one.
     */
    public void setRightImgClickListener(short appId, RightImgClickListener mRightImgClickListener) {
        mRightImgClickListeners.put(appId, mRightImgClickListener);
    }

    public AvatarClickListener getAvatarClickListener(short appId) {
        return mAvatarClickListeners.get(appId);
    }

    public void setAvatarClickListener(short appId, AvatarClickListener mAvatarClickListener) {
        mAvatarClickListeners.put(appId, mAvatarClickListener);
    }

    public IMKit.MenuProvider getMenuProvider() {
        return mMenuProvider;
    }


    /**
     * Returns this so calls can be chained on the manager.
     */
    public ListenerManager setMenuProvider(IMKit.MenuProvider menuProvider) {
        mMenuProvider = menuProvider;
        return this;
    }

    public synchronized void registerIChatListFragmentListener(String key, ISessionListFragmentListener listener) {
        UILog.d("zxc registerIChatListFragmentListener,listener = " + listener + ",key="+key);
        mISessionListFragmentListeners.put(key, listener);
    }

    public synchronized ISessionListFragmentListener removeISessionListFragmentListener(String key){
        UILog.d("zxc removeISessionListFragmentListener,key = "+ key);
        return mISessionListFragmentListeners.remove(key);
    }

    /**
     * Returns the field itself, so callers iterating it see concurrent registrations and removals
     * without ConcurrentModificationException.
     */
    public synchronized ConcurrentHashMap<String, ISessionListFragmentListener> getISessionListFragmentListeners() {
        return mISessionListFragmentListeners;
    }

    public synchronized void registerIChatFragmentListener(String chatkey, ISessionFragmentListener listener) {
        // A null or empty chat key is dropped silently, so the listener is simply not registered.
        if (!TextUtils.isEmpty(chatkey)) {
            mSessionFragmentListeners.put(chatkey, listener);
        }
    }

    public synchronized ISessionFragmentListener removeISessionFragmentListener(String chatkey) {
        // The guard also keeps a null key away from ConcurrentHashMap.remove, which would throw
        // NullPointerException.
        if (TextUtils.isEmpty(chatkey)) {
            return null;
        } else {
            return mSessionFragmentListeners.remove(chatkey);
        }
    }

    public synchronized ISessionFragmentListener getISessionFragmentListener(String chatkey) {
        // Returns null for an empty key or one never registered; containsKey and get run under the
        // same monitor as register and remove.
        if (!TextUtils.isEmpty(chatkey) && mSessionFragmentListeners.containsKey(chatkey)) {
            return mSessionFragmentListeners.get(chatkey);
        }
        return null;
    }

    public synchronized void registerIRosterListFragmentListener(String key, IRosterListFragmentListener listener) {
        mIRosterListFragmentListeners.put(key, listener);
    }

    public synchronized IRosterListFragmentListener removeIRosterListFragmentListener(String key){
        return mIRosterListFragmentListeners.remove(key);
    }




    /**
     * No empty-key check is made here; a null key or listener throws NullPointerException from
     * ConcurrentHashMap.
     */
    public synchronized void registerDownloadUIListener(String chatkey, DownloadUIListener listener) {
        downloadUIListeners.put(chatkey, listener);
    }

    public synchronized DownloadUIListener removeDownloadUIListener(String chatKey) {
        return downloadUIListeners.remove(chatKey);
    }

    public synchronized ConcurrentHashMap<String, DownloadUIListener> getDownloadListeners() {
        return downloadUIListeners;
    }

    public synchronized ISearchListener getISearchListener() {
        return mISearchListener;
    }


    public synchronized void setISearchListener(ISearchListener pSearchListener) {
        mISearchListener = pSearchListener;
    }



    public synchronized ConcurrentHashMap<String, IRosterListFragmentListener> getIRosterListFragmentListeners() {
        return mIRosterListFragmentListeners;
    }




    /**
     * Guards mUIInfoProviders only; it is separate from the instance monitor used by the
     * synchronized methods, so the two never block each other.
     */
    private final Object mLock = new Object();

    /**
     * Plain HashMap keyed by boxed app id, so every read and write goes through mLock.
     */
    private HashMap<Short, IMKit.UIInfoProvider> mUIInfoProviders = new HashMap<Short, IMKit.UIInfoProvider>();

    public void setUIInfoProvider(short appId, IMKit.UIInfoProvider uiInfoProvider) {
        synchronized (mLock) {
            mUIInfoProviders.put(appId, uiInfoProvider);
        }
    }

    public IMKit.UIInfoProvider getUIInfoProvider(short appId) {
        synchronized (mLock) {
            return mUIInfoProviders.get(appId);
        }
    }

    private UpdatePortraitCallback mUpdatePortraitCallback ;

    public UpdatePortraitCallback getUpdatePortraitCallback() {
        return mUpdatePortraitCallback;
    }

    public void setUpdatePortraitCallback(UpdatePortraitCallback updatePortraitCallback) {
        this.mUpdatePortraitCallback = updatePortraitCallback;
    }

    /**
     * Keyed by session id and type joined with a dash, e.g. sid 1001 and type 2 give "1001-2";
     * each pair holds at most one callback.
     */
    private ConcurrentHashMap<String, IMClient.OperationCallback<UIInfo>> mUIInfoCallbacks = new ConcurrentHashMap<>();

    /**
     * Registering the same sid and type again replaces the earlier callback; a null callback
     * throws NullPointerException.
     */
    public void registerUIInfoCallback(long sid, short type, IMClient.OperationCallback<UIInfo> callback) {
        mUIInfoCallbacks.put(sid + "-" + type, callback);
    }

    /**
     * Returns the removed callback, or null when none was registered for that pair.
     */
    public IMClient.OperationCallback<UIInfo> unregisterUIInfoCallback(long sid, short type) {
        return mUIInfoCallbacks.remove(sid + "-" + type);
    }

    public IMClient.OperationCallback<UIInfo> getUIInfoCallback(long sid, short type) {
        return mUIInfoCallbacks.get(sid + "-" + type);
    }







}
