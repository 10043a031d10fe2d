// Stand-in for the shark tunnel's connection race: dials every address and keeps the first that connects.
package com.dianping.nvnetwork.tunnel2;

import com.dianping.nvnetwork.tunnel.FetchIPListManager;

import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ConnectRacingTask<T extends BaseTunnelConnection> implements BaseTunnelConnection.ConnectListener<T> {

    public interface RacingConnectListener<T> {
        void connected(T connection, int elapseTime);

        void complete(int elapseTime);

        void failed(Object error);
    }

    protected RacingConnectListener<T> listener;
    protected long startTime;
    /**
     * How many connections the race keeps.
     */
    protected int size = 1;

    private final FetchIPListManager.IPServersModel ipServersModel;
    private final AtomicInteger racingConnectionThreads = new AtomicInteger();
    private final List<T> racingConnections = new CopyOnWriteArrayList<>();
    private int fastestConnCount;
    private boolean start;

    public ConnectRacingTask(FetchIPListManager.IPServersModel ipServersModel) {
        this.ipServersModel = ipServersModel;
    }

    protected abstract T newConnection(SocketAddress socketAddress);

    protected abstract int defaultTimeout();

    public synchronized void startConnectRacing(RacingConnectListener<T> listener) {
        if (start) {
            return;
        }
        start = true;
        this.listener = listener;
        startTime = System.currentTimeMillis();
        if (ipServersModel == null || ipServersModel.ipList.isEmpty()) {
            listener.failed("no tunnel address");
            return;
        }
        for (SocketAddress address : ipServersModel.ipList) {
            T connection = newConnection(address);
            racingConnectionThreads.incrementAndGet();
            addRacingConnection(connection);
            connection.connect(defaultTimeout(), this);
        }
    }

    @Override
    public synchronized void connectSuccess(T connection, int elapseTime) {
        racingConnections.remove(connection);
        racingConnectionThreads.decrementAndGet();
        if (fastestConnCount < size) {
            fastestConnCount++;
            listener.connected(connection, elapseTime);
        } else {
            connection.closeConnection();
        }
        checkComplete(null);
    }

    @Override
    public synchronized void connectFailed(T connection, int elapseTime, Object error) {
        racingConnections.remove(connection);
        racingConnectionThreads.decrementAndGet();
        checkComplete(error);
    }

    private void checkComplete(Object error) {
        if (racingConnectionThreads.get() == 0 && listener != null) {
            if (fastestConnCount > 0) {
                listener.complete((int) (System.currentTimeMillis() - startTime));
            } else {
                listener.failed(error);
            }
        }
    }

    protected void addRacingConnection(T connection) {
        racingConnections.add(connection);
    }

    protected int getRacingConnectionCount() {
        return racingConnections.size();
    }

    protected AtomicInteger getRacingConnectionThreads() {
        return racingConnectionThreads;
    }

    protected int getFastestConnCount() {
        return fastestConnCount;
    }

    protected boolean isStart() {
        return start;
    }

    protected void setStart(boolean start) {
        this.start = start;
    }
}
