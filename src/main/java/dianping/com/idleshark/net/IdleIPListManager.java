/*
 * Keeps the server addresses a tunnel connects to, drawn from a cache filled by a remote
 * load-balance endpoint or from two built-in fallback lists. newInstance builds one shared
 * instance, resets the fallback lists and then loads the cache from a Base64 string in
 * SharedPreferences; if nothing is stored, it starts a network fetch instead. fetchIPListFromNet
 * runs on an io scheduler, decrypts the AES/CBC reply, splits it on '|', fills the cache and
 * stores it. getTunnelIPList gives callers up to ten addresses tagged with their source, and
 * handlerFail2Connect reads that tag to drop the cache or prune fallback entries. The synchronized
 * methods lock on the instance, and that lock guards the lists and flags.
 */
package dianping.com.idleshark.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;

import dianping.com.idleshark.encrypt.tool.Log;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IdleIPListManager {

    private static final String TAG="IdleIPListManager";
    private static final String VERSION="2";
    private static final String PLATFORM="2";

    /**
     * Caps the fallback addresses that getLocalIPList returns at six in total, with the BJ list
     * taken first.
     */
    private static final int MAX_LOCAL_NUMBER=6;
    /**
     * Caps the addresses copied into a model by getTunnelIPList, whatever the size of the source
     * list.
     */
    private static final int MAX_NUMBER=10;
    private static final List<SocketAddress> DEFAULT_TCP_SERVERS_SH;

    /**
     * These values go into IPServersModel.cacheType so that handlerFail2Connect can tell which
     * list a failed model came from.
     */
    public static final int CACHE_FLAG=1;
    public static final int LOCAL_FLAG=2;
    public static final int ORDERED_FLAG=3;

    private static final String Dedug_Ip="192.168.217.46";
    private static final String Pro_IP="203.0.113.16";
    private static final String Beta_IP="192.168.217.46";
    private static final String IP="192.168.217.46";
    private static final int Dedug_Port=8000;
    private static final int Port=443;
    private static final int Pro_Port2=443;
    /**
     * The cache from the network or from preferences. Whenever it is non-empty, getTunnelIPList
     * uses it ahead of both fallback lists.
     */
    private List<SocketAddress> cacheTcpIPList= Collections.synchronizedList(new LinkedList<SocketAddress>());
    private List<SocketAddress> localIPList_SH= Collections.synchronizedList(new LinkedList<SocketAddress>());
    private  List<SocketAddress> localIPList_BJ= Collections.synchronizedList(new LinkedList<SocketAddress>());
    private ConcurrentHashMap<String,IsolationIP> isolationIPs=new ConcurrentHashMap<>();
    private static final Random rnd;
    final Random random=new Random();
    private static final String IP_LIST_NAME="idle_ip_list_name";
    private static IdleIPListManager idleIPListManager;
    private static final String IP_LIST_KEY="idle_ip_list_key_v2";
    private Context context;
    /**
     * Set before a fetch is posted and cleared at the end of the background work, so a call made
     * while a fetch is pending is dropped.
     */
    private boolean isNetRequest;
    /**
     * Set while a cache refill is queued or running, so a second refill requested meanwhile is
     * ignored.
     */
    private boolean isInflate=false;
    /**
     * Time of the last successful fetch, or 0 before any success. fetchIPListFromNet measures its
     * wait from this value.
     */
    private long lastResponseTime=0;
    List<SocketAddress> tempArray=new LinkedList<>();
    /**
     * Passed as the wait after a cached address fails, so refetches come at most once per 30
     * seconds after a success.
     */
    private static final int MAX_INTERVAL_TIME=30000;
    private static final int MAX_RANDOM_TIME=2000;

    static {
        String[] list2=new String[]{"203.0.113.18"};
        ArrayList<SocketAddress> servers=new ArrayList<>(list2.length);
        for (String ip:list2){
            servers.add(new InetSocketAddress(ip,Port));
        }
        DEFAULT_TCP_SERVERS_SH=servers;
        // A single time-seeded Random shared by every shuffle, including the one in the second
        // static block.
        rnd = new Random(System.currentTimeMillis());
        Collections.shuffle(DEFAULT_TCP_SERVERS_SH,rnd);
    }

    private IdleIPListManager(Context context) {
        SocketAddress tempSocket=new InetSocketAddress(IP,Dedug_Port);
        tempArray.add(tempSocket);
        this.context=context;

    }

    private static final List<SocketAddress> DEFAULT_TCP_SERVERS_BJ;

    static {
        String[] bjList=new String[]{"203.0.113.137"};
        ArrayList<SocketAddress> servers=new ArrayList<>(bjList.length);
        for (String ip:bjList){
            servers.add(new InetSocketAddress(ip,Port));
        }

        DEFAULT_TCP_SERVERS_BJ=servers;
        Collections.shuffle(DEFAULT_TCP_SERVERS_BJ,rnd);
    }


    /**
     * Only the first call creates the instance, so any later context is ignored. The static field
     * must be assigned before restoreLocalIPList runs, because that method reads it.
     */
    public static synchronized IdleIPListManager newInstance(Context context){
        if(idleIPListManager==null){
            idleIPListManager=new IdleIPListManager(context);
            idleIPListManager.restoreLocalIPList();
            idleIPListManager.readIPListFromLocal();
        }

        return  idleIPListManager;

    }

    /**
     * Joins the entries with '|' (for example {"a","b"} becomes "a|b"), Base64-encodes the result
     * and saves it with apply, which writes asynchronously. Null or empty input leaves the stored
     * value unchanged.
     */
    private synchronized void writeIPList2Local(String[] ipList){
        if (context==null || ipList==null || ipList.length<=0){
            return;
        }

        SharedPreferences preferences=context.getSharedPreferences(IP_LIST_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        StringBuilder stringBuilder=new StringBuilder();

        for(int i=0;i<ipList.length;i++){
            stringBuilder.append(ipList[i]);
            if (i!=ipList.length-1){
                stringBuilder.append("|");
            }
        }

        String back=stringBuilder.toString();
        // Uses the platform default charset, the same one new String(byte[]) uses when
        // readIPListFromLocal decodes it.
        back= Base64.encodeToString(back.getBytes(),Base64.DEFAULT);
        editor.putString(IP_LIST_KEY,back);
        editor.apply();
    }

    private synchronized void clearCacheData(){
        cacheTcpIPList.clear();
    }

    /**
     * With CACHE_FLAG the whole cache is dropped, so the next getTunnelIPList falls back to the
     * local lists while a throttled refetch runs. With LOCAL_FLAG only the failed addresses leave
     * the lists that held them. Once both lists are empty, getTunnelIPList refills them from the
     * defaults.
     */
    public synchronized void handlerFail2Connect(FetchIPListManager.IPServersModel model){
        if (model.cacheType==CACHE_FLAG){
            clearCacheData();
            fetchIPListFromNet(MAX_INTERVAL_TIME);
        }else if(model.cacheType==LOCAL_FLAG){
            List<SocketAddress> tempSH=new LinkedList<>();
            List<SocketAddress> tempBJ=new LinkedList<>();
            List<SocketAddress> tempNet=new LinkedList<>();

            // Matches are collected first and removed afterwards with removeAll, so neither
            // synchronized list is changed while it is being read.
            for (SocketAddress temp:model.ipList){
                if (localIPList_SH.contains(temp)){
                    tempSH.add(temp);
                }

                if (localIPList_BJ.contains(temp)){
                    tempBJ.add(temp);
                }

            }

            if (!tempBJ.isEmpty()){
                localIPList_BJ.removeAll(tempBJ);
            }

            if (!tempSH.isEmpty()){
                localIPList_SH.removeAll(tempSH);
            }



        }
    }

    /**
     * Does nothing if the cache already holds addresses, so a network result that arrived first is
     * never overwritten by older stored data.
     */
    private synchronized void readIPListFromLocal(){
        if (context==null || !cacheTcpIPList.isEmpty()){
            return;
        }

        SharedPreferences preferences=context.getSharedPreferences(IP_LIST_NAME,Context.MODE_PRIVATE);
        String back=preferences.getString(IP_LIST_KEY,"");
        if (!TextUtils.isEmpty(back)){
            byte[] temp=Base64.decode(back,Base64.DEFAULT);
            // The pipe is escaped because split takes a regex, and a bare '|' there would mean
            // alternation.
            String[] ipList=new String(temp).split("\\|");
            if(ipList.length<=0){
                return;
            }
            inflateCacheIPList(ipList);
        }else {
            // Gives a value from 1 to 2000. It is used as the throttle interval counted from
            // lastResponseTime.
            int time=random.nextInt(MAX_RANDOM_TIME)+1;
            fetchIPListFromNet(time);
        }
    }

    /**
     * Replaces both fallback lists with fresh shuffled copies of the defaults. It is called at
     * startup, after a failed fetch and when both lists have been emptied.
     */
    private synchronized void restoreLocalIPList(){

            idleIPListManager.localIPList_SH.clear();
            idleIPListManager.localIPList_SH.addAll(DEFAULT_TCP_SERVERS_SH);
            Collections.shuffle(idleIPListManager.localIPList_SH,rnd);

            localIPList_BJ.clear();
            localIPList_BJ.addAll(DEFAULT_TCP_SERVERS_BJ);
            Collections.shuffle(localIPList_BJ, rnd);


    }

    /**
     * The InetSocketAddress constructor tries to resolve the host, so when called on the main
     * looper the refill runs on a new thread; on any other thread it runs inline.
     */
    private synchronized void inflateCacheIPList(final String[] item){
        if (!isInflate){
            isInflate=true;
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    // The worker takes the instance lock, so it waits until the synchronized
                    // caller that started it has returned.
                    synchronized (IdleIPListManager.this) {
                    // Entries from the previous list are discarded before the new ones are added.
                    // Empty tokens, such as those from a doubled '|', are skipped.
                    cacheTcpIPList.clear();
                    for (String ip:item){
                        if (!TextUtils.isEmpty(ip)){
                            cacheTcpIPList.add(new InetSocketAddress(ip,Port));
                        }
                    }
                    Collections.shuffle(cacheTcpIPList,rnd);
                    isInflate=false;
                    }
                }
            };

            if (Looper.myLooper()== Looper.getMainLooper()){
                new Thread(runnable).start();
            }else {
                runnable.run();
            }

        }


    }


    /**
     * Only one fetch can be pending at a time. The body runs on an io thread, and its result is
     * applied through handlerLoadBalanceResponse instead of being emitted.
     */
    public synchronized void fetchIPListFromNet(final int time){
        if (isNetRequest) {
            return;
        }

        isNetRequest=true;
        Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                // Returns without signalling the subscriber but clears the flag, so a later call
                // can try again once the network layer is initialised.
                if (!NVGlobal.isInit()){
                    isNetRequest=false;
                    return;
                }

                long currentTime=System.currentTimeMillis();
                // The sleep happens only if the last success was less than time ms ago. For
                // example, a success at 100000, time 30000 and now 110000 gives a sleep of 20000
                // ms.
                if ((lastResponseTime + time) > currentTime) {
                    int tempInterval= (int) (lastResponseTime + time - currentTime);
                    if (tempInterval>0){
                        try {
                            Thread.sleep(tempInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                NVGlobalConfig config=NVGlobalConfig.instance();
                // Only the default tunnel is tried. The loop stops at the first response that
                // handlerLoadBalanceResponse accepts.
                int[] tunnels=new int[]{config.getDefaultTunnel()};
                boolean isSuccess=false;
                for(int tunnel:tunnels){
                    long start=System.currentTimeMillis();
                    Request request=buildRequest();
                    Response httpResponse=doGetConfig(request,tunnel);
                    String command=NVGlobal.monitorService().getCommand(request.url());
                    // Reports the request to the monitor with its status, body length, elapsed
                    // milliseconds, server ip and source.
                    NVGlobal.monitorService().pv4(0L,command,0,tunnel,httpResponse.statusCode(),0,httpResponse.result()!=null ? httpResponse.result().length:0,(int)(System.currentTimeMillis()-start),httpResponse.ip,String.valueOf(httpResponse.source),33);

                    if (handlerLoadBalanceResponse(httpResponse)){
                        subscriber.onCompleted();
                        isSuccess=true;
                        break;
                    }

                }

                // On failure the fallback lists are reset to the defaults. On success the
                // completion time becomes the base for the next throttle.
                if (!isSuccess){
                    restoreLocalIPList();
                }else{
                    lastResponseTime=System.currentTimeMillis();
                }
                isNetRequest=false;

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();

    }

    /**
     * Returns true only when the body decrypts to non-empty UTF-8 text. An exception from
     * decryption or decoding is caught, and the method then returns false.
     */
    private boolean handlerLoadBalanceResponse(Response response){
        boolean isOk=false;
        try {
            if (response.result()!=null && response.isSuccess()){
                byte[] back=decrypt(response.result());
                String temp=new String(back,"UTF-8");

                if (temp.length()>0){
                    String[] ipList=temp.split("\\|");
                    if (ipList.length>0){
                        inflateCacheIPList(ipList);
                        if(context!=null){
                        }

                        writeIPList2Local(ipList);
                    }

                    isOk=true;
                }

                Log.d("idle_ip :"+temp);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOk;
    }

    private static final byte[] aesKey="AES_KEY_16_BYTES".getBytes();
    private static final byte[] aesIv="AES_IV_16_BYTES_".getBytes();

    /**
     * Returned both when the request errors and when it emits no response, so callers always get a
     * Response object.
     */
    private Response defaultErrorResp=new Response.Builder().statusCode(-170).error("inner error 06").build();

    /**
     * Blocks the calling io thread until the first response arrives or the fallback is returned.
     */
    private Response doGetConfig(Request request,int tunnel){
        return RxForkHttpService.instance(NVGlobal.context()).exec(request,tunnel)
                .onErrorReturn(new Func1<Throwable,Response>() {
                    @Override
                    public Response call(Throwable throwable) {
                        return defaultErrorResp;
                    }
                }).toBlocking().firstOrDefault(defaultErrorResp);

    }

    /**
     * Builds a form-encoded POST carrying the app id, version, platform and unionid, with failover
     * enabled for POST.
     */
    private Request buildRequest() {
        String url= String.format("https://lb.example/api/shark2/loadbalance");
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "" + NVGlobal.appId());
        params.put("v", VERSION);
        params.put("p", PLATFORM);
        params.put("u", NVGlobal.unionid());
        Request request = new Request.Builder()
                .method("POST")
                .isFailOver(true)
                .isPostFailOver(true)
                .url(url)
                .params(params)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .build();

        return request;
    }

    /**
     * With the cache non-empty, the result is its first ten entries tagged CACHE_FLAG. Otherwise
     * the result is up to six fallback addresses tagged LOCAL_FLAG. If even those are empty,
     * cacheType keeps its default value.
     */
    public synchronized FetchIPListManager.IPServersModel getTunnelIPList(){
        FetchIPListManager.IPServersModel model=new FetchIPListManager.IPServersModel();
        List<SocketAddress> temp;

        if (!cacheTcpIPList.isEmpty()){
            model.cacheType=CACHE_FLAG;
            temp=cacheTcpIPList;

        }else {
            if (localIPList_SH.isEmpty() && localIPList_BJ.isEmpty()){
                restoreLocalIPList();
            }

            temp=getLocalIPList();
            if (!temp.isEmpty()){
                model.cacheType=LOCAL_FLAG;
            }

        }

        for (int i=0;i<temp.size();i++){
            if (i==MAX_NUMBER){
                break;
            }

            model.ipList.add(temp.get(i));
        }

        return model;
    }

    /**
     * Unlike getTunnelIPList, this returns the whole cache without the ten-entry cap. When the
     * cache is empty, it parses the stored string into the result and leaves the cache untouched.
     */
    public synchronized FetchIPListManager.IPServersModel getLoadbalanceList(){
        FetchIPListManager.IPServersModel model=new FetchIPListManager.IPServersModel();;
        if(!cacheTcpIPList.isEmpty()){
            model.ipList.addAll(cacheTcpIPList);
        }else {
            if (context==null || !cacheTcpIPList.isEmpty()){
                return model;
            }

            SharedPreferences preferences=context.getSharedPreferences(IP_LIST_NAME,Context.MODE_PRIVATE);
            String back=preferences.getString(IP_LIST_KEY,"");
            if (!TextUtils.isEmpty(back)){
                byte[] t=Base64.decode(back,Base64.DEFAULT);
                String[] ipList=new String(t).split("\\|");
                if(ipList.length<=0){
                    return model;
                }

                for (String s:ipList){
                    model.ipList.add(new InetSocketAddress(s,Port));
                }
            }
        }

        return model;
    }

    final Pattern pattern=Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");

    private boolean isBoolIp(String ipAddress){
        Matcher matcher=pattern.matcher(ipAddress);
        return matcher.matches();
    }


    /**
     * Takes up to two BJ entries, then fills the rest of the six slots from SH. For example, with
     * 3 BJ and 10 SH entries, leftNum is 4 and the result has 2 + 4 = 6 addresses.
     */
    private synchronized List<SocketAddress> getLocalIPList(){
        List<SocketAddress> temp=new LinkedList<>();
        if (!localIPList_BJ.isEmpty()){
            for (int i=0;i<localIPList_BJ.size();i++){
                temp.add(localIPList_BJ.get(i));
                // at most two BJ addresses
                if (i==1){
                    break;
                }
            }
        }

        int leftNum=MAX_LOCAL_NUMBER-temp.size();
        if (!localIPList_SH.isEmpty()){
            for (int i=0;i<localIPList_SH.size();i++){
                temp.add(localIPList_SH.get(i));
                // leftNum is always at least four here, because the BJ loop adds two entries at
                // most.
                if (i==leftNum-1){
                    break;
                }
            }
        }
        return temp;
    }




    /**
     * With NoPadding, the input length must be a multiple of 16; otherwise doFinal throws, and
     * handlerLoadBalanceResponse catches that.
     */
    public byte[] convert(byte[] src) throws Exception{
        // 两个参数,第一个为私钥字节数组, 第二个为加密方式 AES或者DES
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        // 实例化加密类，参数为加密方式，要写全
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // 初始化，参数为(解密模式,key,iv)
        IvParameterSpec iv = new IvParameterSpec(aesIv);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // 执行解密并返回
        return cipher.doFinal(src);

    }

    /**
     * Strips the trailing zero bytes left by zero-padding. A 20-byte text in a 32-byte block loses
     * 12 zeros, and output made only of zeros becomes an empty array.
     */
    public byte[] decrypt( byte[] content) throws Exception {
        byte[] decrypt = convert(content);
        int count = 0;
        for(int i=decrypt.length-1;i>=0;i--) {
            if(decrypt[i] == 0) {
                count++;
            } else {
                break;
            }
        }

        if(count > 0){
            byte[] b = new byte[decrypt.length-count];
            System.arraycopy(decrypt, 0, b, 0, b.length);
            return b;
        }
        return decrypt;
    }


    /**
     * Keeps the first report for each ip, with that report's time and network type; repeat reports
     * are ignored.
     */
    public void addIsolationIP(String ip){
        Log.d("add isolation ip:"+ip);
        if(!isolationIPs.containsKey(ip)){
            IsolationIP errorIp=new IsolationIP(ip,System.currentTimeMillis());
            isolationIPs.put(ip,errorIp);
        }
    }

    /**
     * Holds a reported ip together with the time it was reported and the network type read from
     * NVGlobal at construction.
     */
    private class IsolationIP{
        String ip;
        long time;
        int network;
        public IsolationIP(String ip, long time) {
            this.ip = ip;
            this.time = time;
            this.network= NVGlobal.networHelper().getNetworkType();
        }
    }

}
