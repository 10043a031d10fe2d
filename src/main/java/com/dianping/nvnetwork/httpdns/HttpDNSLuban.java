/*
 * Keeps a process-wide table from lower-cased host name to DNSModel, built from the JSON config
 * stored under "sharkdns". The lazily created single instance applies the current config and
 * registers a change listener when it is constructed, and each later config replaces the whole
 * table. Parsing builds a fresh map and host whitelist, hands the whitelist to HttpDnsUtil, then
 * swaps the map in under the write lock, while getDNSModel reads under the read lock.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ILubanChangeListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HttpDNSLuban {

    private static final String LUBAN_HTTPDNS_KEY = "sharkdns";
    private static volatile HttpDNSLuban httpDNSLuban = null;
    private HashMap<String, DNSModel> dnsModelHashMap =  new HashMap<>();
    private ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
    /**
     * Static and package-visible; it is set from each config's "sni" flag and otherwise keeps its
     * last value.
     */
    static boolean supportSNI = true;
    private volatile boolean isSupportedHttpDNS = false;

    public boolean isSupportedHttpDNS() {
        return isSupportedHttpDNS;
    }


    public static HttpDNSLuban instance() {
        if (httpDNSLuban == null) {
            synchronized (HttpDNSLuban.class) {
                if (httpDNSLuban == null) {
                    httpDNSLuban = new HttpDNSLuban();
                }
            }
        }

        return httpDNSLuban;
    }


    private ILubanChangeListener listener = new ILubanChangeListener() {
        @Override
        public void onChange(String key, JsonObject config) {
            if (config != null) {
                setConfig(config);
            }
        }
    };

    private HttpDNSLuban() {
        registerHttpDNS();
    }

    /**
     * "o2" wins over "o" for the enable flag, and when neither is present HTTP DNS is disabled;
     * "sni" is read on its own. An empty entry array returns early, leaving the whitelist, the
     * table and the enable flag as they were.
     */
    private void setConfig(JsonObject config) {
        HashMap<String, DNSModel> temp = new HashMap<>();
        List<String> whiteHostList = new LinkedList<>();
        Log.d("nvdns", "luban config " + config);
        if (config != null) {
            boolean useHttp2DNS = false;
            if (config.has("o2")) {
                useHttp2DNS = config.get("o2").getAsBoolean();
            } else if (config.has("o")) {
                useHttp2DNS = config.get("o").getAsBoolean();
            }

            if (config.has("sni")) {
                supportSNI = config.get("sni").getAsBoolean();
            }

            if (useHttp2DNS) {
                JsonArray jsonArray = config.get("l").getAsJsonArray();
                if (jsonArray == null || jsonArray.size() == 0) {
                    return;
                }

                isSupportedHttpDNS = true;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    String host = jsonObject.get("h").getAsString();
                    JsonArray ips = jsonObject.getAsJsonArray("l");

                    //记录白名单host（转为小写）
                    if (!TextUtils.isEmpty(host)) {
                        host = host.toLowerCase();
                        whiteHostList.add(host);
                    }

                    // A host without IPs is still whitelisted but gets no table entry: an entry
                    // "A.com" with no IPs and an entry "b.com" with one IP whitelist both a.com
                    // and b.com but map only b.com.
                    if (ips == null || ips.size() <= 0) {
                        continue;
                    }
                    List<String> temIps = new LinkedList<>();
                    for (int j = 0; j < ips.size(); j++) {
                        String ip = ips.get(j).getAsString();
                        temIps.add(ip);
                    }

                    // A repeated host overwrites the earlier entry, since put replaces by key.
                    if (!temIps.isEmpty() && !TextUtils.isEmpty(host)) {
                        DNSModel dnsModel = new DNSModel();
                        dnsModel.setHost(host);
                        dnsModel.setIp(temIps);
                        if (dnsModel.isValid()) {
                            temp.put(host,dnsModel);
                        }
                    }
                }
            } else {
                isSupportedHttpDNS = false;
            }
        } else {
            isSupportedHttpDNS = false;
        }

        // A disabled config reaches here with empty collections, so it clears both the whitelist
        // and the table.
        HttpDnsUtil.setHttpDnsWhiteHostList(whiteHostList);
        inflate(temp);
    }

    /**
     * Keys are stored lower-cased, so only a lower-cased host can match; an absent host gives
     * null.
     */
    public DNSModel getDNSModel(String host) {
        try {
            readLock.lock();
            return dnsModelHashMap.get(host);
        } finally {
            readLock.unlock();
        }
    }

    private void inflate(Map<String, DNSModel> dnsModels) {
        try {
            writeLock.lock();
            dnsModelHashMap.clear();
            dnsModelHashMap.putAll(dnsModels);
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * With no config source HTTP DNS stays off and nothing is registered; otherwise the listener
     * is registered before the current value is read and applied.
     */
    private void registerHttpDNS() {
        if (NVLinker.getLuban() == null) {
            isSupportedHttpDNS = false;
            return;
        }

        NVLinker.registerLubanCallback(LUBAN_HTTPDNS_KEY, listener);

        JsonObject jsonObject = NVLinker.getLuban().get(LUBAN_HTTPDNS_KEY);
        if (jsonObject != null) {
            setConfig(jsonObject);
        }
    }
}
