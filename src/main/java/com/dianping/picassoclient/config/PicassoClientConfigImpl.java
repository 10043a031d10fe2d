/*
 * Supplies Picasso client settings: a degrade switch, a bundle count, and an interval stored in
 * minutes but returned in milliseconds. The constructor seeds these from a locally cached config.
 * requestConfig fetches a newer config over HTTP at most once every ten minutes.
 * updateConfigWithModel merges that config into the fields and writes the merged result to the
 * same cache key, so the next construction starts from it. The fetch is asynchronous, so updates
 * arrive on the OkHttp callback thread after requestConfig has returned.
 */
package com.dianping.picassoclient.config;

import android.content.Context;
import android.util.Base64;

import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.picassoclient.model.PicassoClientConfig;
import com.dianping.picassoclient.monitor.CatMonitorService;
import com.dianping.picassoclient.monitor.Monitor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 配置拉取默认配置，如果本地有缓存，则用本地缓存初始化
 */

public class PicassoClientConfigImpl implements IPicassoClientConfig {

    private static final String CACHE_CATEGORY = "PicassoConfig";
    private static final String CACHE_KEY = "PicassoConfigKey";
    static String CONFIG_URL = "http://config.example/v1/mss_placeholder/picasso/client.config";
    /**
     * Zero until the first requestConfig; it is set before the call is sent, so a failed fetch
     * also starts the ten-minute wait.
     */
    long lastRequestTime;

    private int bundle = 10;
    private int interval = 5; //这个默认值使用分钟
    private boolean degradeSwitch = false;

    private Monitor monitor;

    private OkHttpClient okHttp = new OkHttpClient();

    public PicassoClientConfigImpl(Context context) {
        monitor = CatMonitorService.instance(context);
        // 本地退级配置
        byte[] current = DPCache.getInstance().getBytes(CACHE_KEY, CACHE_CATEGORY, 31539600000L);
        // With no cached bytes, the field defaults stay: bundle 10, interval 5, switch off.
        if(current != null && current.length > 0) {
            PicassoClientConfig config = null;
            try {
                DPObject dpObject = DPObject.createObject(current, 0, current.length);
                config = dpObject.decodeToObject(PicassoClientConfig.DECODER);
            } catch (Exception e) {
                // A cached entry that fails to decode becomes a new config object, and its values
                // then go through the same zero checks below.
                config = new PicassoClientConfig();
            }
            this.degradeSwitch = config.degradeswitch;
            // Zero counts as unset: a cached interval of 0 becomes 5, and a bundle of 0 becomes
            // 10.
            this.interval = config.interval == 0 ? 5 : config.interval;
            this.bundle = config.bundle == 0 ? 10 : config.bundle;
        }
    }

    @Override
    public int bundle() {
        return bundle;
    }

    @Override
    public int interval() {
        // Converts minutes to milliseconds; the default of 5 gives 300000.
        return interval * 60 * 1000; // 本地使用毫秒;
    }

    @Override
    public boolean degradeSwitch() {
        return degradeSwitch;
    }

    /**
     * 从服务器端拉取最新的配置
     * 防爆，上次调用至少10分钟以后
     */
    @Override
    public void requestConfig() {
        // For example, a call 9 minutes after the last one (540000 ms, under 600000) returns
        // without sending a request.
        if (lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime < 1000 * 60 * 10) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();

        Request request = new Request.Builder().url(CONFIG_URL).build();
        final long startTime = System.currentTimeMillis();
        okHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NovaCodeLog.i(PicassoClientConfigImpl.class, "配置接口请求失败: onFailure");
                monitor.doMonitor("picassoclientconfig", 0, 0, 0L);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long costTime = System.currentTimeMillis() - startTime;
                // OkHttp also calls onResponse for non-2xx codes, so the status is recorded and
                // decoding is still attempted; any exception while decoding leaves the current
                // settings unchanged.
                String result = (response.body()!=null?response.body().string():null);
                monitor.doMonitor("picassoclientconfig", (int) costTime, response.code(), response.body()!=null?response.body().contentLength():0L);
                try {
                    // The response is Base64 text of encrypted bytes, which is decoded, then
                    // decrypted, then parsed into a config.
                    byte[] encodedData = Base64.decode(result, Base64.DEFAULT);
                    byte[] currentData = MapiProtocol.decrypt(encodedData);
                    DPObject dpObject = new DPObject(currentData, 0, currentData.length);
                    PicassoClientConfig config = dpObject.decodeToObject(PicassoClientConfig.DECODER);
                    updateConfigWithModel(config);
                } catch (Exception e) {
                    NovaCodeLog.i(PicassoClientConfigImpl.class, "配置接口请求失败: onResponse " + result);
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 拉取到新的配置后，更新配置
     */
    void updateConfigWithModel(PicassoClientConfig model) {
        PicassoClientConfig config = new PicassoClientConfig();

        // The switch always takes the server value, including false.
        if (degradeSwitch != model.degradeswitch) {
            NovaCodeLog.i(PicassoClientConfigImpl.class, "修改降级配置, old: " + degradeSwitch + ", new:" + model.degradeswitch);
            degradeSwitch = model.degradeswitch;
        }
        config.degradeswitch = degradeSwitch;

        // Bundle and interval change only on positive values; for example, a model bundle of 0
        // keeps the current 10, and 10 is what gets cached.
        if (model.bundle > 0 && bundle != model.bundle) {
            NovaCodeLog.i(PicassoClientConfigImpl.class, "修改聚合个数配置, old: " + bundle + ", new:" + model.bundle);
            bundle = model.bundle;
        }
        config.bundle = bundle;

        //默认5分钟
        if (model.interval > 0 && interval != model.interval) {
            NovaCodeLog.i(PicassoClientConfigImpl.class, "修改聚合时间配置, old: " + interval + ", new:" + model.interval);
            interval = model.interval;
        }
        config.interval = interval;

        // The cache stores the merged values rather than the raw model, so a zero bundle or
        // interval from the server never reaches it.
        DPCache.getInstance().put(CACHE_KEY, CACHE_CATEGORY, config.toDPObject().toByteArray(), 31539600000L);
    }
}
