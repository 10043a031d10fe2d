/*
 * Sets up the statistics SDK for the app. init gives the SDK an environment object that reads
 * channel, location, DPID, user and city on demand, and a network handler that fetches the union
 * id through the app's mapi service. init also registers activity lifecycle callbacks that call
 * DTAnalytics on resume and pause. It pushes the current DPID into the SDK and registers a
 * DpIdManager listener to keep it updated. One shared instance comes from getInstance, and its
 * mUnionidRequest field allows only one union id request at a time.
 */
package com.dianping.app;

import android.app.Activity;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.diting.DTAnalytics;
import com.dianping.model.Location;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;
import com.meituan.android.common.unionid.AbsNetworkHandler;

import java.util.Map;

/**
 * 统计能力统一处理
 */
public class StatisticManager {

    /**
     * Non-null while a union id request is in flight; sendRequest ignores new calls until one of
     * the request callbacks clears it.
     */
    private MApiRequest mUnionidRequest;

    private static StatisticManager instance;

    /**
     * Creates the instance lazily, checking again inside the class lock so two threads racing on
     * the first call create only one.
     */
    public static StatisticManager getInstance() {
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) {
                    instance = new StatisticManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private StatisticManager() {
    }

    /**
     * 返回当前的unionid
     *
     * @return 当前的unionid
     */
    public String getUnionId() {
        return Statistics.getUnionId();
    }


    public boolean isEmptyOfUnionId() {
        return TextUtils.isEmpty(Statistics.getUnionId());
    }

    /**
     * 设置指定的DPID
     *
     * @param dpId 指定的DPID
     */
    public void setDPID(String dpId) {
        // SDK exceptions are printed and swallowed, so a failed DPID update does not reach callers
        // such as the change listener registered in init.
        try {
            Statistics.setDPID(dpId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化统计sdk
     *
     * @param application 全局的application
     */
    public void init(final DPApplication application) {

        // With a null application nothing is initialised or registered.
        if (application == null) {
            return;
        }

        /**
         * 初始化统计sdk，提供环境信息及unionid的网络请求
         */
        Statistics.init(DPApplication.instance(), new AbsEnvironment() {
            @Override
            public String getAppName() {
                return null;
            }

            @Override
            public String getCh() {
                // Concatenating with "" turns whatever Environment.source() returns into a string.
                return Environment.source() + "";
            }

            @Override
            public String getLch() {
                return null;
            }

            @Override
            public String getLat() {
                Location location = getLocation();
                // Without a present location, latitude and likewise longitude are reported as the
                // string "0.0".
                if (!location.isPresent) {
                    return "0.0";
                }
                return Double.toString(location.latitude());
            }

            @Override
            public String getLng() {
                Location location = getLocation();
                if (!location.isPresent) {
                    return "0.0";
                }
                return Double.toString(location.longitude());
            }

            @Override
            public String getPushId() {
                return null;
            }

            @Override
            public String getSubcid() {
                return null;
            }

            @Override
            public String getImsi() {
                return null;
            }

            @Override
            public String getDPID() {
                return DpIdManager.getInstance().getDpid();
            }

            @Override
            public String getUid() {
                // The account id is turned into a string by concatenation, with no check that a
                // user is logged in.
                return DPApplication.instance().accountService().id() + "";
            }

            @Override
            public String getLoginType() {
                return null;
            }

            @Override
            public String getCityId() {
                return DPApplication.instance().city().id() + "";
            }

            @Override
            public String getMno() {
                return null;
            }

            @Override
            public String getPs() {
                // Reports "1" when notifications are enabled and "0" otherwise.
                return JlaPermissionHelper.areNotificationsEnabled() ? "1" : "0"; // 用于输出打开通知栏值
            }

            @Override
            public String getLocalSource() {
                return Environment.localSource(); // 在离线渠道包
            }

            // Falls back to new Location(false) when the location service or its location is null,
            // or decoding throws, so getLat and getLng can always test isPresent.
            private Location getLocation() {
                Location location = new Location(false);
                try {
                    if (application.locationService() != null && application.locationService().location() != null) {
                        location = application.locationService().location().decodeToObject(Location.DECODER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return location;
            }
        }, new AbsNetworkHandler() {
            @Override
            public void sendRequest(String s, Map<String, ? extends Object> map, final INetworkCallback iNetworkCallback) {
                // A call that arrives while a request is pending returns without ever invoking the
                // callback.
                if (mUnionidRequest != null) {
                    return;
                }
                // Without a "data" entry nothing is sent and the callback is not invoked.
                if (map == null || map.get("data") == null) {
                    return;
                }
                String url = "http://mapi.dianping.com/mapi/framework/getunionid.bin";
                // The map's unionid and data entries are posted as the form fields "unionid" and
                // "deviceinfo".
                mUnionidRequest = BasicMApiRequest.mapiPost(url, "unionid", map.get("unionid").toString(), "deviceinfo", map.get("data").toString());

                DPApplication.instance().mapiService().exec(mUnionidRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest request, MApiResponse response) {
                        // Cleared first so the next sendRequest can start a new request.
                        mUnionidRequest = null;
                        // The SDK receives the result's toString; a missing response or result is
                        // reported as success with an empty string.
                        if (response != null && response.result() != null) {
                            iNetworkCallback.success(response.result().toString());
                        } else {
                            iNetworkCallback.success("");
                        }

                    }

                    @Override
                    public void onRequestFailed(MApiRequest request, MApiResponse response) {
                        mUnionidRequest = null;
                        // A failure also goes through success with an empty string, so the SDK
                        // sees it the same way as an empty result; only the log line tells the two
                        // apart.
                        iNetworkCallback.success("");
                        Log.i("mapi_unionid", "getunionid.bin fail!");
                    }
                });
            }
        });

        // 自动统计页面的生命周期
        application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                //统一使用DT接口
                DTAnalytics.autoPV(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DTAnalytics.autoPD(activity);
            }
        });

        // 将当前的dpid设置到Statistics中
        String dpid = DpIdManager.getInstance().getDpid();
        // Only a non-empty DPID is pushed; otherwise the SDK keeps its DPID until the listener
        // below reports a non-empty one.
        if (!TextUtils.isEmpty(dpid)) {
            setDPID(dpid);
        }
        // DPID发生改变时，会回调到这里
        DpIdManager.getInstance().registerChangeListener(new DpIdManager.DpIdChangeListener() {
            @Override
            public void onChange(String newDpId, String oldDpId) {
                // 更新数据
                if (!TextUtils.isEmpty(newDpId)) {
                    setDPID(newDpId);
                }
            }
        });
    }
}
