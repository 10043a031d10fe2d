/*
 * Defines integer verification-type codes and answers three questions about them through static
 * methods that delegate to one instance of a nested holder class. Supported codes map to Chinese
 * display names, while bridge codes map to an empty name and are also copied into the supported
 * map, so isSupportType is true for them as well. CONFIRM_INFOERROR is in neither map, so both
 * checks return false for it and its description is empty. Descriptions are built by prefixing
 * "验证" and joining each code's name with '+'.
 */
package com.meituan.android.yoda.data;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

public final class Types {
    public static final int CONFIRM_PIC = 1;
    public static final int CONFIRM_SMS = 4;
    public static final int CONFIRM_PWD = 18;
    public static final int CONFIRM_VOICE = 40;
    public static final int CONFIRM_SLIDE = 71;
    public static final int CONFIRM_HISTORY_ADDRESS = 79;
    public static final int CONFIRM_COMPLETION_PHONE = 87;
    public static final int CONFIRM_COMPLETION_BIRTHDAY = 89;
    public static final int CONFIRM_TRADE_NUMBER = 90;
    public static final int CONFIRM_MERCHANT_TRADE_NUMBER = 97;
    public static final int CONFIRM_COMPLETION_NAME = 100;
    public static final int CONFIRM_HISTORY_BOUGHT = 69;

    /**
     * These codes count down by one from Integer.MAX_VALUE, far above the ordinary codes.
     */
    public static final int CONFIRM_LIST = 2147483647;
    public static final int CONFIRM_CUSTOMER_SERVICES = 2147483646;
    public static final int CONFIRM_DESCRIPTION = 2147483645;
    public static final int CONFIRM_WEBVIEW = 2147483644;
    public static final int CONFIRM_COUNTRY_CODE = 2147483643;
    public static final int CONFIRM_INFOERROR = 2147483642;

    public static boolean isSupportType(int type) {
        return AllSupportedTypes.getSingleInstance().isSupportType(type);
    }

    public static String getDescription(List<Integer> types) {
        return AllSupportedTypes.getSingleInstance().getDescription(types);
    }

    public static boolean isBridgeType(int type) {
        return AllSupportedTypes.getSingleInstance().isBridgeType(type);
    }

    private static class AllSupportedTypes {
        private static final String EMPTY_DESCRIPTION = "";
        /**
         * Both maps are initialized before the static block runs because they appear earlier in
         * the text, and INSTANCE is created only after the block.
         */
        private static ArrayMap<Integer, String> SUPPORT_TYPES = new ArrayMap<>();
        private static Map<Integer, String> BRIDGE_TYPES = new ArrayMap<>();

        static {
            SUPPORT_TYPES.put(CONFIRM_PIC, "图片");
            SUPPORT_TYPES.put(CONFIRM_SMS, "短信");
            SUPPORT_TYPES.put(CONFIRM_PWD, "支付密码");
            SUPPORT_TYPES.put(CONFIRM_VOICE, "语音");
            SUPPORT_TYPES.put(CONFIRM_SLIDE, "滑块");
            SUPPORT_TYPES.put(CONFIRM_HISTORY_ADDRESS, "历史地理位置");
            SUPPORT_TYPES.put(CONFIRM_COMPLETION_PHONE, "手机号");
            SUPPORT_TYPES.put(CONFIRM_COMPLETION_BIRTHDAY, "生日");
            SUPPORT_TYPES.put(CONFIRM_TRADE_NUMBER, "支付编号");
            // Two codes share this name, so a description cannot tell them apart.
            SUPPORT_TYPES.put(CONFIRM_MERCHANT_TRADE_NUMBER, "支付编号");
            SUPPORT_TYPES.put(CONFIRM_COMPLETION_NAME, "姓名");
            SUPPORT_TYPES.put(CONFIRM_HISTORY_BOUGHT, "历史购买");

            BRIDGE_TYPES.put(CONFIRM_LIST, EMPTY_DESCRIPTION);
            BRIDGE_TYPES.put(CONFIRM_CUSTOMER_SERVICES, EMPTY_DESCRIPTION);
            BRIDGE_TYPES.put(CONFIRM_DESCRIPTION, EMPTY_DESCRIPTION);
            BRIDGE_TYPES.put(CONFIRM_WEBVIEW, EMPTY_DESCRIPTION);
            BRIDGE_TYPES.put(CONFIRM_COUNTRY_CODE, EMPTY_DESCRIPTION);
            // Copying happens after all bridge puts, giving the supported map 17 entries: 12 named
            // codes plus 5 bridge codes.
            SUPPORT_TYPES.putAll(BRIDGE_TYPES);
        }

        private static AllSupportedTypes INSTANCE = new AllSupportedTypes();

        public static AllSupportedTypes getSingleInstance() {
            return INSTANCE;
        }

        boolean isSupportType(int type) {
            // A linear scan that unboxes each key and compares it as an int; the result matches a
            // key lookup.
            for (Map.Entry<Integer, String> entry : SUPPORT_TYPES.entrySet()) {
                if (entry.getKey() == type) {
                    return true;
                }
            }
            return false;
        }

        String getDescription(List<Integer> types) {
            // Example: [4,1] gives "验证短信+图片"; an empty list gives just "验证"; a bridge or unknown
            // code adds an empty name, so [4, CONFIRM_WEBVIEW] gives "验证短信+".
            StringBuilder sb = new StringBuilder("验证");
            for (int i = 0; i < types.size(); i++) {
                if (i == 0) {
                    sb.append(getDescription(types.get(i)));
                } else {
                    sb.append('+').append(getDescription(types.get(i)));
                }
            }
            return sb.toString();
        }

        String getDescription(int type) {
            for (Map.Entry<Integer, String> entry : SUPPORT_TYPES.entrySet()) {
                if (entry.getKey() == type) {
                    return entry.getValue();
                }
            }
            // An unknown code yields an empty string rather than null, so the caller's append
            // never inserts "null".
            return EMPTY_DESCRIPTION;
        }

        boolean isBridgeType(int type) {
            // Only the five bridge codes are checked here, not the wider supported map.
            for (Map.Entry<Integer, String> entry : BRIDGE_TYPES.entrySet()) {
                if (entry.getKey() == type) {
                    return true;
                }
            }
            return false;
        }
    }
}
