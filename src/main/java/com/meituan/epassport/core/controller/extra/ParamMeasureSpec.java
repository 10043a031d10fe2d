/*
 * Packs login-screen options into one int mode and reads them back. Bits 0 to 3 control visible
 * views, bits 4 and 5 the login type, and bits 10 to 13 part-type source, dynamic source,
 * add-account and waimai login. Bits 21 to 23 hold an index into PART_TYPE_ARRAY. The produce
 * methods build a mode from the theme in BizThemeManager or from fixed values, the is and get
 * methods test single bits, and DefaultPagerAdapter reads them to choose pages and fill login
 * info.
 */
package com.meituan.epassport.core.controller.extra;

import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

public class ParamMeasureSpec {
    // 通用SDK传参
    public static final String KEY_IS_WAIMAI_LOGIN = "isWaiMaiLogin";


    public static final int MODE_VIEW_TENANT = 1;
    public static final int MODE_VIEW_REMEMBER_PASSWORD = 1 << 1;
    public static final int MODE_VIEW_REGION = 1 << 2;
    public static final int MODE_VIEW_WAIMAI_SIGN_UP = 1 << 3;
    /**
     * 48 is binary 110000, the two login-type bits 4 and 5 that getLoginType interprets.
     */
    public static final int MODE_VIEW_LOGIN_TYPE = 48;


    /**
     * Both names share bit 10: produceLoginMode sets it as the global flag and isLocalPartType
     * tests it, so a set bit means the part type comes from the global account parameters.
     */
    public static final int MODE_GLOBAL_PART_TYPE = 1024;
    public static final int MODE_VALUE_PART_TYPE = 1024;


    public static final int MODE_VALUE_WAIMAI_LOGIN = 8192;
    public static final int MODE_VALUE_DYNAMIC_SOURCE = 2048;
    public static final int MODE_VALUE_ADD_ACCOUNT = 4096;
    /**
     * Mask for bits 21 to 23 (7 shifted left by 21), read by getPartTypeIndex.
     */
    public static final int VALUE_PART_TYPE_INDEX = 14680064;
    public static final int[] PART_TYPE_ARRAY = new int[]{0, 1, 10, 11, 12, 13, 103};


    public static boolean isTenantVisible(int mode) {
        return (mode & MODE_VIEW_TENANT) != 0;
    }


    public static boolean isRegionVisible(int mode) {
        return (mode & MODE_VIEW_REGION) != 0;
    }

    public static boolean isWaimaiSignUpVisible(int mode) {
        return (mode & MODE_VIEW_WAIMAI_SIGN_UP) != 0;
    }


    public static boolean isWaimaiLogin(int mode) {
        return (mode & MODE_VALUE_WAIMAI_LOGIN) != 0;
    }


    /**
     * Inverted test: true when bit 10 is clear.
     */
    public static boolean isLocalPartType(int mode) {
        return (mode & MODE_VALUE_PART_TYPE) == 0;
    }

    public static boolean isNeedDynamicSource(int mode) {
        return (mode & MODE_VALUE_DYNAMIC_SOURCE) != 0;
    }

    public static boolean isNeedAddAccount(int mode) {
        return (mode & MODE_VALUE_ADD_ACCOUNT) != 0;
    }


    public static EPassportTheme.LoginType getLoginType(int mode) {
        EPassportTheme.LoginType type;
        final int loginTypeValue = mode & MODE_VIEW_LOGIN_TYPE;
        // After masking, only 0, 16, 32 or 48 are possible. Example: mode 1045 masks to 16, giving
        // MOBILE.
        switch (loginTypeValue) {
            case 0b00000000:
                type = EPassportTheme.LoginType.ACCOUNT;
                break;
            case 0b00010000:
                type = EPassportTheme.LoginType.MOBILE;
                break;
            case 0b00100000:
                type = EPassportTheme.LoginType.ACCOUNT_MOBILE;
                break;
            case 0b00110000:
                type = EPassportTheme.LoginType.MOBILE_ACCOUNT;
                break;
            default:
                type = EPassportTheme.LoginType.ACCOUNT_MOBILE;
                break;
        }

        return type;
    }


    public static int addLoginType(int mode) {
        int result;
        final EPassportTheme.LoginType type = BizThemeManager.THEME.getLoginType();
        switch (type) {
            case ACCOUNT:
                // ACCOUNT clears both type bits; the other cases OR their pattern into the mode
                // without clearing first, which matches getLoginType when both bits start clear,
                // as they do in produceLoginMode.
                result = ~MODE_VIEW_LOGIN_TYPE & mode;
                break;
            case MOBILE:
                result = 0b00010000 | mode;
                break;
            case ACCOUNT_MOBILE:
                result = 0b00100000 | mode;
                break;
            case MOBILE_ACCOUNT:
                result = 0b00110000 | mode;
                break;
            default:
                result = 0b00100000 | mode;
                break;
        }

        return result;
    }


    /**
     * 与{@link ParamMeasureSpec#PART_TYPE_ARRAY}相对应
     */
    public static int getPartTypeIndex(int mode) {
        // Example: a mode containing 2 << 21 yields index 2, and PART_TYPE_ARRAY[2] is 10.
        return (VALUE_PART_TYPE_INDEX & mode) >> 21;
    }

    public static int produceLoginMode() {
        int result = 0;

        if (BizThemeManager.THEME.isShowTenant()) {
            result |= ParamMeasureSpec.MODE_VIEW_TENANT;
        }
        if (BizThemeManager.THEME.isShowRegionCode()) {
            result |= ParamMeasureSpec.MODE_VIEW_REGION;
        }
        if (BizThemeManager.THEME.isShowKeepPwd()) {
            result |= ParamMeasureSpec.MODE_VIEW_REMEMBER_PASSWORD;
        }
        if (BizThemeManager.THEME.isShowWaimaiSignUpTxt()) {
            result |= ParamMeasureSpec.MODE_VIEW_WAIMAI_SIGN_UP;
        }

        // Always set, so modes built here take the part type from the global params. Example: a
        // theme showing tenant and region with MOBILE login gives 1 | 4 | 1024 | 16 = 1045.
        result |= ParamMeasureSpec.MODE_GLOBAL_PART_TYPE;

        result = addLoginType(result);

        return result;
    }

    public static int produceWaimaiVerficationMode() {
        int result = 0;

        if (BizThemeManager.THEME.isShowRegionCode()) {
            result |= ParamMeasureSpec.MODE_VIEW_REGION;
        }
        // Bit 10 is left clear, so isLocalPartType is true and the login info gets part type 0.
        result |= ParamMeasureSpec.MODE_VALUE_DYNAMIC_SOURCE;
        result |= ParamMeasureSpec.MODE_VALUE_WAIMAI_LOGIN;
        // Selects ACCOUNT_MOBILE; without the region bit the whole mode is 2048 + 8192 + 32 =
        // 10272.
        result |= 0b00100000;

        return result;
    }
}
