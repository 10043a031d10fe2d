package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;

import java.util.Random;

/**
 * Reports are silently dropped while IMBaseEnvironment has no monitorService. The timestamp is
 * taken at call time and the network type comes from getNetworkType.
 */
public class MonitorUtils {

    private static final Random RANDOM = new Random();

    /**
     * 以100%采样进行monitor上报.
     * @param name     serviceType eg:ImageLoader.Success
     * @param reqState 业务状态eg:这个状态应该是一个 http status, 如果没有错误返回200, 错误码可以自定义. 必须是int类型, 不能为负数.
     * @param upStream 上行流量
     * @param downStream 下行流量
     * @param responseTime Data
     */
    public static void monitor(String name, int reqState, int upStream, int downStream, int responseTime) {
        // Reports every call, with no sampling.
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            IMBaseEnvironment.getInstance().monitorService.pv(System.currentTimeMillis(), name, getNetworkType(), 0,
                    reqState, upStream, downStream, responseTime);
        }
    }

    /**
     * 以设定的采样率进行monitor上报.
     * @param name     serviceType eg:ImageLoader.Success
     * @param reqState 业务状态eg:这个状态应该是一个 http status, 如果没有错误返回200, 错误码可以自定义. 必须是int类型, 不能为负数.
     * @param upStream 上行流量
     * @param downStream 下行流量
     * @param responseTime Data
     * @param sampling 采样比，eg，1代表1/1全采样, 5代表1/5采样
     */
    public static void monitorInSampling(String name, int reqState, int upStream, int downStream, int responseTime, int sampling) {
        // Sampling is left to pv3, which gets the raw ratio, e.g. 5 for one in five.
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            IMBaseEnvironment.getInstance().monitorService.pv3(System.currentTimeMillis(), name, getNetworkType(), 0, reqState, upStream, downStream, responseTime, null, sampling);
        }
    }

    /**
     * 按指定的采样率monitor上报
     * @param name     serviceType
     * @param reqState 业务状态
     * @param upStream 上行流量
     * @param downStream 下行流量
     * @param responseTime Data
     * @param samplingNumerator 采样比分子，eg，分母为10时，1代表1/10采样, 5代表5/10采样
     * @param samplingDenominator 采样比分母(1/50为1/50采样, 50/50为100%采样)
     */
    public static void monitorInCustomSampling(String name, int reqState, int upStream, int downStream, int responseTime,
                                               int samplingNumerator, int samplingDenominator) {
        //采样
        if(IMBaseEnvironment.getInstance().monitorService != null
                && RANDOM.nextInt(samplingDenominator) < samplingNumerator) {
            // Reached with probability numerator/denominator, since nextInt(d) yields 0..d-1. For
            // example, 1 and 50 report about 2% of calls, and a numerator >= denominator reports
            // all. nextInt throws for a denominator <= 0, but it only runs when a monitorService
            // exists.
            IMBaseEnvironment.getInstance().monitorService.pv(System.currentTimeMillis(), name, getNetworkType(), 0,
                    reqState, upStream, downStream, responseTime);
        }
    }

    /**
     * 带有extra信息的monitor上报
     * @param name     serviceType eg:ImageLoader.Success
     * @param reqState 业务状态eg:这个状态应该是一个 http status, 如果没有错误返回200, 错误码可以自定义. 必须是int类型, 不能为负数.
     * @param upStream 上行流量
     * @param downStream 下行流量
     * @param responseTime Data
     * @param extra Extra info
     */
    public static void monitorWithExtra(String name, int reqState, int upStream, int downStream, int responseTime, String extra) {
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            IMBaseEnvironment.getInstance().monitorService.pv4(System.currentTimeMillis(), name, getNetworkType(), 0, reqState, upStream, downStream, responseTime, null, extra);
        }
    }

    /**
     * Returns 0 when no networkInfoHelper is set.
     */
    public static int getNetworkType(){
        return IMBaseEnvironment.getInstance().networkInfoHelper == null
                ? 0
                : IMBaseEnvironment.getInstance().networkInfoHelper.getNetworkType();
    }

}
