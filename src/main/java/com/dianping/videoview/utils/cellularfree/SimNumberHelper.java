/*
 * Reads the IMSI of the SIM used for mobile data through reflective calls on TelephonyManager and
 * SubscriptionManager. It checks that IMSI's country and network codes against CU_MCC and CU_MNC,
 * and also finds a local IPv4 address. Lookup failures are mostly caught and turned into the
 * INVALID marker, or into an empty string for the IP, instead of being passed to callers. getIMSI
 * tries up to two SIM slots and prefers the one matching the default data subscription.
 */
package com.dianping.videoview.utils.cellularfree;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Description 根据IMSI获取是否属于某一个运营商
 */
public class SimNumberHelper {

    public static final String INVALID = "invalid";
    /**
     * Compared with the two characters that follow the three-character country code.
     */
    private static final String[] CU_MNC = new String[]{"01", "06", "09"};
    private static final String CU_MCC = "460";

    public static boolean isCUCard(String imsi) {
        // Both the country code and the network code are compared.
        return !imsi.equals(INVALID) && imsi.startsWith(CU_MCC) && Arrays.asList(CU_MNC).contains(getMNC(imsi));
    }

    public static String getMNC(Context context) {
        String IMSI = getIMSI(context);
        // substring(3, 5) takes the two digits right after the three-digit country code.
        return IMSI.equals(INVALID) ? INVALID : IMSI.substring(3, 5);
    }

    public static String getMNC(String IMSI) {
        // Unlike the Context overload, this one also maps null or empty input to INVALID.
        return TextUtils.isEmpty(IMSI) || IMSI.equals(INVALID) ? INVALID : IMSI.substring(3, 5);
    }

    /**
     * 检索IMSI
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        String IMSI = INVALID;

        // Below API 22 no lookup is attempted, so INVALID is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IMSI = getIMSI1(context);
        }

        return IMSI;
    }


    /**
     * 检索IMSI
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static String getIMSI1(Context context) {
        String IMSI = INVALID;
        // Walks slots 0 and 1 and stops at the slot whose subId equals the default data
        // subscription; if neither matches, slot 1's IMSI is returned.
        for (int slotId = 0; slotId < 2; slotId++) {
            try {
                int subId = getSubId(context, slotId);
                IMSI = (String) SimNumberHelper.getSimInfoByMethod(context, "getSubscriberId", subId);

                // If the default data id comes back null, this cast throws and the loop breaks,
                // keeping the IMSI just read for this slot.
                int dataId = (int) getDefaultDataSubId(context);
                if (dataId == subId) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        }
        return IMSI;
    }

    /**
     * 获取方法中参数的参数类型
     *
     * @param methodName
     * @return
     */
    public static Class[] getMethodParamTypes(String methodName) {
        Class[] argsClass = null;
        try {
            // Stops at the first overload with at least one parameter; if only no-argument
            // overloads exist, the last one's empty type array is returned, and null if the name
            // is absent.
            Method[] methods = TelephonyManager.class.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (methodName.equals(m.getName())) {
                    argsClass = m.getParameterTypes();
                    if (argsClass.length < 1)
                        continue;
                    else
                        break;
                }
            }
        } catch (Exception e) {
        }

        return argsClass;
    }

    /**
     * 使用反射，根据TelephonyManager的方法获取双卡信息
     *
     * @param methodName
     * @return value
     */
    public static Object getSimInfoByMethod(Context context, String methodName, int subId) {
        Object value = null;
        try {
            TelephonyManager mTelephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));

            Method m = mTelephonyManager.getClass().getMethod(methodName,
                    getMethodParamTypes(methodName));

            m.setAccessible(true);

            // subId is passed as the only argument, so an overload of any other arity throws here
            // and the result becomes INVALID.
            value = m.invoke(mTelephonyManager, subId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result and any failure both become the INVALID string, so callers never receive
        // null.
        if (value == null) {
            value = INVALID;
        }
        return value;
    }

    /**
     * 使用反射，获取默认数据卡卡槽
     *
     * @param context
     * @return value
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static Object getDefaultDataSubId(Context context) {
        Object value = null;
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // On API 22 and 23 the default data subscription comes from a reflective call to
        // getDefaultDataSubId; from N on, the public static method is used. The value stays null
        // if reflection fails.
        if (Build.VERSION_CODES.LOLLIPOP_MR1 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Class cls = Class.forName(subscriptionManager.getClass().getName());
                Method methondeb = cls.getMethod("getDefaultDataSubId");
                value = methondeb.invoke(subscriptionManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            value = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return value;
    }

    /**
     * 使用反射，获取数据卡卡槽信息
     *
     * @param context
     * @param slot
     * @return subid
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static int getSubId(Context context, int slot) {

        // Stays 0 when reflection fails or the returned array is null or empty, since those throw
        // inside the try.
        int subid = 0;
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {

            Class cls = Class.forName(subscriptionManager.getClass().getName());
            Method methondeb = cls.getMethod("getSubId", int.class);
            int[] subIds = (int[]) methondeb.invoke(subscriptionManager, slot);
            // Only the first subscription id reported for the slot is used.
            subid = subIds[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subid;
    }


    /**
     * 列举出所有的网络接口，遍历每个接口绑定的InetAddress：
     * 如果是一个有效的IPv4地址(不是localhost)，将它保存到一个字符串
     */
    public static String getLocalIp() {
        // Each match overwrites the last, so the final non-loopback IPv4 address across all
        // interfaces wins; the result stays empty when none exists or on SocketException.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // 不返回本地地址并确认是IPv4
                    if (ip instanceof Inet4Address && !ip.isLoopbackAddress()) {
                        ipaddress = ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ipaddress;
    }

}
