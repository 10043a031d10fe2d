package com.meituan.android.mtplayer.proxy;

import com.meituan.android.mtplayer.utils.PlayerLogcat;
import com.meituan.android.mtplayer.utils.Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerCacheProxy {
    private static final String LOCAL_IP_ADDRESS = "127.0.0.1";
    private static final String TAG = PlayerCacheProxy.class.getSimpleName();

    private ServerSocket localServer = null;
    private PlayerCacheDownloadThread downloadThread = null;
    /**
     * Holds the newest connection and is replaced on each accept.
     */
    private Proxy proxy = null;

    // 媒体地址
    private String mUrl;
    // 缓存地址
    private String mBufferPath;
    // 缓存大小(不大于0时缓存全部数据)
    private int mBufferSize;
    // 本地服务器端口
    private int localPort;
    // 服务器地址
    private String localHost;
    private String remoteHost;
    /**
     * Set to -1 when the resolved URL has no explicit port, and passed to ProxyHttpParser in that
     * form.
     */
    private int remotePort;
    // 请求的URL地址(302之后)
    private String mServerUrl;

    /**
     * Set by stopProxy and read by the accept loop; closing localServer is what releases a blocked
     * accept.
     */
    private boolean isProxyStopped = false;

    public PlayerCacheProxy(String url, String bufferPath, int bufferSize){
        try{
            mUrl = url;
            mBufferPath = bufferPath;
            mBufferSize = bufferSize;

            localHost = LOCAL_IP_ADDRESS;
            // Port 0 lets the system pick a free port, and the backlog of 1 queues one pending
            // connection; any failure marks the proxy stopped, so isEnable returns false and
            // getLocalURL falls back to mUrl.
            localServer = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            localPort = localServer.getLocalPort();
            new Thread() {
                @Override
                public void run() {
                    startProxy();
                }
            }.start();
        }
        catch (Exception e){
            PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
            stopProxy();
        }
    }

    public void shutdown(){
        stopDownload();
        stopProxy();
    }

    /**
     * Free space must be strictly greater than mBufferSize: 50 MB free with a 10 MB buffer passes,
     * and with a buffer of 0 any positive free space passes.
     */
    public boolean isEnable(){
        boolean ret = true;
        // 代理服务是否可用
        ret = ret && !isProxyStopped;
        // 磁盘空间是否足够
        if (ret){
            long freeSize = ProxyUtil.getAvailableSize(mBufferPath);
            ret = freeSize > mBufferSize;
            PlayerLogcat.i(TAG, "available size:" + freeSize);
        }
        return ret;
    }

    public void startDownload() {
        if (isEnable()){
            File file = new File(mBufferPath);
            // A download starts when the file is missing, the size is unlimited or the file is
            // short; a 1 MB buffer with a 512 KB file resumes from 512 KB. Any earlier thread is
            // asked to stop first.
            if (!file.exists() || (mBufferSize <= 0 || file.length() < mBufferSize)){
                stopDownload();
                downloadThread = new PlayerCacheDownloadThread(mUrl, mBufferPath, mBufferSize);
                downloadThread.startThread();
                PlayerLogcat.i(TAG, "startDownload:" + mBufferPath);
            }
            else {
                PlayerLogcat.i(TAG, "cache exists:" + mBufferPath + " size:" + file.length());
            }
        }
    }

    /**
     * Does not wait for the thread to exit; it ends after its current read.
     */
    public void stopDownload(){
        if (downloadThread != null){
            if (downloadThread.isDownloading()){
                downloadThread.stopThread();
            }
        }
    }

    public String getLocalURL(){
        String url;

        if (!isEnable()){
            url = mUrl;
        }
        else {
            mServerUrl = ProxyUtil.getRedirectUrl(mUrl);

            URI originalURI = URI.create(mServerUrl);
            remoteHost = originalURI.getHost();
            if (originalURI.getPort() != -1) {
                remotePort = originalURI.getPort();
                url = mServerUrl.replaceFirst(Pattern.quote(remoteHost + ":" + originalURI.getPort()), Matcher.quoteReplacement(localHost + ":" + localPort));
            }
            else{
                remotePort = -1;
                url = mServerUrl.replaceFirst(Pattern.quote(remoteHost), Matcher.quoteReplacement(localHost + ":" + localPort));
            }

            // 不支持HTTPS
            if (url.startsWith("https://")){
                // The local socket speaks plain HTTP, so the player must use the http scheme.
                url = url.replace("https://", "http://");
            }
        }

        return url;
    }

    private void startProxy(){
        isProxyStopped = false;
        // stopProxy closes localServer, which makes accept throw; the exception is logged and the
        // loop condition then ends the loop.
        while (!isProxyStopped && !localServer.isClosed()){
            PlayerLogcat.i(TAG, "........ready to start proxy........");
            try {
                Socket socket = localServer.accept();
                if (proxy != null){
                    proxy.closeSockets();
                }

                PlayerLogcat.i(TAG, "........proxy started........");
                proxy = new Proxy(socket);
                final Proxy current = proxy;
                // current.run() serves this connection on its own thread while this thread waits
                // for the next one. The next connection closes the current proxy's sockets, which
                // ends that blocking run. Only the newest player connection is served.
                new Thread(){
                    public void run(){
                        current.run();
                    }
                }.start();
            }
            catch (Exception e){
                PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
            }

            if (isProxyStopped){
                PlayerLogcat.i(TAG, "........proxy stopped........");
            }
        }
    }

    private void stopProxy() {
        isProxyStopped = true;
        if (localServer != null) {
            try {
                localServer.close();
            } catch (IOException e) {
                PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
            }
        }
    }

    // 代理类
    private class Proxy {
        private Socket sckPlayer = null;
        private HttpURLConnection connServer = null;

        public Proxy(Socket socket){
            sckPlayer = socket;
        }

        /**
         * Closing the player socket from another thread makes a blocked read throw, which ends
         * that Proxy's run; fields are nulled so a second call does nothing.
         */
        public  void closeSockets() throws IOException {
            if (sckPlayer != null){
                sckPlayer.close();
                sckPlayer = null;
            }

            if (connServer != null) {
                connServer.disconnect();
                connServer = null;
            }
        }

        public void run(){
            // Each read is parsed on its own; a read with no request line or header is dropped and
            // the next read tried.
            byte[] req = new byte[28 * 1024];
            byte[] rsp = new byte[58 * 1024];
            boolean sendResponseHeader = false;

            try{
                PlayerLogcat.i(TAG, "<---------------------------->");

                ProxyHttpParser httpParser = new ProxyHttpParser(remoteHost, remotePort, localHost, localPort);
                ProxyUtil proxyUtil = new ProxyUtil(sckPlayer, mServerUrl);

                ProxyHttpParser.ProxyRequest proxyRequest = null;
                while (true){
                    // Receive request from MediaPlayer
                    int bytesRead = sckPlayer.getInputStream().read(req);
                    // MediaPlayer senses disconnection and no more data need to send
                    if (bytesRead == -1) {
                          break;
                    }

                    // Get the request
                    proxyRequest = httpParser.getProxyRequest(req, bytesRead);

                    if (proxyRequest == null || proxyRequest.requestLine == null || proxyRequest.requestLine.length <= 0
                            || proxyRequest.header == null || proxyRequest.header.length <= 0) {
                        continue;
                    }
                    break;
                }

                if (proxyRequest != null){
                    // First attempt to connecting server use original header
                    connServer = proxyUtil.sendToServer(ProxyHttpParser.decodeHeader(new String(proxyRequest.header)));
                    // If the server can't be reached, cached bytes from rangePosition are sent
                    // with their own header. The request is then re-sent from the new position:
                    // with range 0 and 300000 cached bytes, the new Range starts at 300000. If
                    // nothing was sent, the original request is retried.
                    try{
                        connServer.connect();
                    } catch (Exception e){
                        if (new File(mBufferPath).exists()){
                            PlayerLogcat.i(TAG, "-------->尝试发送预加载到MediaPlayer");
                            int SentBufferSize = proxyUtil.sendBufferToMP(mBufferPath, proxyRequest.rangePosition, true);
                            if (SentBufferSize > 0){
                                sendResponseHeader = true;
                                int newRange = (int) (SentBufferSize + proxyRequest.rangePosition);
                                String newRequestStr = ProxyHttpParser.modifyRequestRange(new String(proxyRequest.header), newRange);
                                PlayerLogcat.i(TAG, "-------->成功发送预加载到MediaPlayer，重新发送请求到服务器");
                                connServer = proxyUtil.sendToServer(ProxyHttpParser.decodeHeader(newRequestStr));
                            }
                            else{
                                connServer = proxyUtil.sendToServer(ProxyHttpParser.decodeHeader(new String(proxyRequest.header)));
                            }
                        }
                    }

                    while (true){
                        // Read from server
                        int bytesRead = connServer.getInputStream().read(rsp);
                        if (bytesRead == -1) {
                              break;
                        }

                        // Only the first server read is parsed. The player gets headers rebuilt
                        // from getHeaderFields rather than the raw bytes, and later reads are
                        // forwarded unchanged.
                        if (!sendResponseHeader) {
                            ProxyHttpParser.ProxyResponse proxyResponse = httpParser.getProxyResponse(rsp, bytesRead);
                            if (proxyResponse != null) {
                                proxyUtil.sendToMP(ProxyHttpParser.encodeHeader(connServer.getHeaderFields()).getBytes());
                                sendResponseHeader = true;
                                if (new File(mBufferPath).exists()){
                                    PlayerLogcat.i(TAG, "-------->尝试发送预加载到MediaPlayer");
                                    // After the cached bytes go out, the server connection is
                                    // replaced by one starting where the cache ended. continue
                                    // drops the rest of this read, and header sending is already
                                    // marked done.
                                    int SentBufferSize = proxyUtil.sendBufferToMP(mBufferPath, proxyRequest.rangePosition, false);
                                    if (SentBufferSize > 0){
                                        int newRange = (int) (SentBufferSize + proxyRequest.rangePosition);
                                        String newRequestStr = ProxyHttpParser.modifyRequestRange(new String(proxyRequest.header), newRange);
                                        PlayerLogcat.i(TAG, "-------->成功发送预加载到MediaPlayer，重新发送请求到服务器");
                                        connServer.disconnect();
                                        connServer = proxyUtil.sendToServer(ProxyHttpParser.decodeHeader(newRequestStr));
                                        continue;
                                    }
                                }
                                // Body bytes that came in the same read as the header; they are
                                // forwarded only when no cached data was sent.
                                if (proxyResponse.other != null) {
                                    proxyUtil.sendToMP(proxyResponse.other);
                                }
                            }
                        } else {
                            // Just send buffer to the MediaPlayer
                            proxyUtil.sendToMP(rsp, bytesRead);
                        }
                    }
                }

                // Also called in finally; the nulled fields make the second call a no-op.
                closeSockets();
            }
            catch (Exception e){
                PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
            }
            finally {
                try {
                    closeSockets();
                } catch (IOException e) {
                    PlayerLogcat.e(TAG, Util.getExceptionMessage(e));
                }
            }
        }
    }
}
