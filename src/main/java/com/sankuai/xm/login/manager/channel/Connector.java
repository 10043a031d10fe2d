/*
 * Sets up the long connection by sitting between the socket queue and the real link handler. start
 * closes old links and, on an IO thread, makes sure the IPSelector has candidates (in memory, then
 * stored locally, then fetched remotely) before the first tryNext. Each trial link is kept in
 * mTryingLinkId; its disconnect ranks the address down and tries the next one, while its connect
 * ranks the address up, makes it mConnectedLinkId and ends the walk. mRunning gates both paths, so
 * after stop, a late connect is closed and a disconnect of a closed link goes to the handler.
 */
package com.sankuai.xm.login.manager.channel;

import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.IPSelector;
import com.sankuai.xm.login.net.INetLinkHandler;
import com.sankuai.xm.login.net.SocketQueue;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the long connection: walks the server addresses of the IPSelector (stored ones first,
 * else those loaded from the LVS and the fallback list), one TCP link at a time, until one
 * connects. The callback hears of each address tried and of the end (reason 1: no address
 * left). Once connected, the link's events go to the handler.
 */
public class Connector implements INetLinkHandler {

    public interface Callback {
        void onStart();

        void onAddressStart(Address address);

        void onAddressStop(Address address, boolean result);

        void onStop(boolean result, int reason);
    }

    public static final int REASON_NONE = 0;
    public static final int REASON_NO_ADDRESS = 1;

    private final INetLinkHandler mHandler;
    private final Callback mCallback;
    /**
     * Each link id created maps to the address it tried; getAddress reads it and both link
     * callbacks use it to rank the address.
     */
    private final Map<Integer, Address> mLinkAddresses = new HashMap<>();
    /**
     * -1 means no link; at most one trial link and one connected link are tracked at a time.
     */
    private int mTryingLinkId = -1;
    private int mConnectedLinkId = -1;
    /**
     * True from start until a link connects, the addresses run out or stop is called.
     */
    private boolean mRunning;

    public Connector(INetLinkHandler handler, Callback callback) {
        mHandler = handler;
        mCallback = callback;
    }

    /**
     * Starts walking the addresses; false when there is no IPSelector to take them from.
     */
    public synchronized boolean start() {
        final IPSelector selector = IPSelector.getInstance();
        if (selector == null) {
            return false;
        }
        // Old links are closed first, so an event of an earlier attempt no longer matches a
        // tracked id.
        stopLinks();
        mRunning = true;
        mCallback.onStart();
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread; the remote load is tried only when neither memory
                // nor local storage has candidates.
                if (!selector.hasAddressCandidates() && !selector.loadLocalAddressCandidates()) {
                    selector.loadRemoteAddressCandidates();
                }
                selector.clearAddressCandidatesMark();
                tryNext();
            }
        });
        return true;
    }

    public synchronized void stop() {
        mRunning = false;
        stopLinks();
    }

    private void stopLinks() {
        if (mTryingLinkId != -1) {
            SocketQueue.getInstance().close(mTryingLinkId);
            mTryingLinkId = -1;
        }
        if (mConnectedLinkId != -1) {
            SocketQueue.getInstance().close(mConnectedLinkId);
            mConnectedLinkId = -1;
        }
    }

    public synchronized Address getAddress(int linkId) {
        return mLinkAddresses.get(linkId);
    }

    public void notifyStateChange(int state) {
        IPSelector selector = IPSelector.getInstance();
        if (selector != null) {
            selector.notifyStateChange(state);
        }
    }

    private synchronized void tryNext() {
        // After stop this returns at once, so a disconnect arriving later starts no new link.
        if (!mRunning) {
            return;
        }
        IPSelector selector = IPSelector.getInstance();
        IPSelector.MarkedAddress next = selector == null ? null : selector.getNextAvailableAddressCandidate(true);
        // Running out of candidates is the only path that ends the walk with onStop(false,
        // REASON_NO_ADDRESS).
        if (next == null || next.getAddress() == null) {
            LoginLog.w("Connector::tryNext => no address left");
            mRunning = false;
            mCallback.onStop(false, REASON_NO_ADDRESS);
            return;
        }
        Address address = next.getAddress();
        mCallback.onAddressStart(address);
        // The link reports to this object first; its id is recorded before connect so that an
        // early callback can already match it.
        int linkId = SocketQueue.getInstance().create(true, this);
        mTryingLinkId = linkId;
        mLinkAddresses.put(linkId, address);
        SocketQueue.getInstance().connect(linkId, address.getIpString(), address.getPort());
    }

    @Override
    public void onConnected(int id) {
        Address address;
        synchronized (this) {
            // A late connect of a link that is no longer the trial, or one that comes after stop,
            // is closed and not reported.
            if (id != mTryingLinkId || !mRunning) {
                SocketQueue.getInstance().close(id);
                return;
            }
            mTryingLinkId = -1;
            mConnectedLinkId = id;
            // Clearing mRunning ends the walk, so a later tryNext returns at once.
            mRunning = false;
            address = mLinkAddresses.get(id);
        }
        IPSelector selector = IPSelector.getInstance();
        if (selector != null && address != null) {
            selector.updateAddressCandidateRank(address, true);
            selector.reportIPSelectorAddress(address, false);
        }
        mCallback.onAddressStop(address, true);
        mCallback.onStop(true, REASON_NONE);
        // The real handler hears of the link only after the callback has been told the walk
        // succeeded.
        mHandler.onConnected(id);
    }

    @Override
    public void onDisconnected(int id, int reason) {
        boolean trying;
        Address address;
        synchronized (this) {
            // A link that is tracked as neither trial nor connected, e.g. one already closed by
            // stopLinks, counts as not trying, and its disconnect goes to the handler.
            trying = id == mTryingLinkId;
            address = mLinkAddresses.get(id);
            if (trying) {
                mTryingLinkId = -1;
            } else if (id == mConnectedLinkId) {
                mConnectedLinkId = -1;
            }
        }
        // A failed trial ranks its address down, reports it, and moves on; tryNext ends the walk
        // if stop came in between.
        if (trying) {
            IPSelector selector = IPSelector.getInstance();
            if (selector != null && address != null) {
                selector.updateAddressCandidateRank(address, false);
                selector.reportIPSelectorAddress(address, true);
            }
            mCallback.onAddressStop(address, false);
            tryNext();
        } else {
            mHandler.onDisconnected(id, reason);
        }
    }

    @Override
    public void onData(int id, ByteBuffer data) {
        // Data and timeouts of every link, trial or connected, are forwarded without checks.
        mHandler.onData(id, data);
    }

    @Override
    public void onTimeout(int id, int type) {
        mHandler.onTimeout(id, type);
    }
}
