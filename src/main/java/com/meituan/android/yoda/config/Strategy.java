/*
 * Decides from numeric status codes whether the verification flow should end and still fire the
 * custom callback, by checking two fixed code tables. CODES_CLOSE_UI applies to every request.
 * CODES_CLOSE_SINGLE applies only when per-request data from Global.query exists and its category
 * is not "GROUP". Two small predicates also test a status for STATE_NORMAL and an error for one
 * fixed code.
 */
package com.meituan.android.yoda.config;

import com.meituan.android.yoda.data.Global;

public final class Strategy {

    public static final int STATE_NORMAL = 0;

    private static final int[] CODES_CLOSE_UI = {
            121001,
            121002,
            121003,
            121004,
            121005,
            121006,
            121007,
            121018,
            121044,
            121045,
            121049,
            121070,
            121071,
            121099,
            121000,
    };

    private static final int[] CODES_CLOSE_SINGLE = {
            121009,
            121010,
            121011,
            121036,
            121040,
            121042,
            121043,
            121046,
            121050,
            121051,
            121052,
            121053,
            121055,
            121056,
            121057,
            121058,
            121061,
            121064,
            121065,
            121066,
            121067,
    };

    /**
     * 在Code中定义的状态码中，是否不填验证码，也要调用定制回调
     */
    public static boolean shouldFinishProcessAndCallback(int statusCode) {
        // Linear scan. A code in either table yields true, so the order of the two loops does not
        // change the result.
        for (int noNeedCallback : CODES_CLOSE_UI) {
            if (noNeedCallback == statusCode) {
                return true;
            }
        }

        for (int noNeedCallback : CODES_CLOSE_SINGLE) {
            if (noNeedCallback == statusCode) {
                return true;
            }
        }

        // Codes in neither table, such as 121008, fall through to false.
        return false;
    }


    /**
     * 在Code中定义的状态码中，是否不填验证码，也要调用定制回调
     * 按照验证因子类别分类
     */
    public static boolean shouldFinishProcessAndCallback(int statusCode, String requestCode) {
        // A code in CODES_CLOSE_UI returns true before any per-request lookup is made.
        for (int noNeedCallback : CODES_CLOSE_UI) {
            if (noNeedCallback == statusCode) {
                return true;
            }
        }
        // If the query result or its yodaResult.data is null, CODES_CLOSE_SINGLE is skipped and
        // the method returns false.
        if (null != Global.query(requestCode) && null != Global.query(requestCode).yodaResult.data) {
            String category = (String) Global.query(requestCode).yodaResult.data.get("category");
            // equals is called on the literal, so a missing category is not "GROUP". For example,
            // 121009 gives false for a "GROUP" request and true for any other category.
            if ("GROUP".equals(category)) {
                // 组合验证
                return false;
            }
            for (int noNeedCallback : CODES_CLOSE_SINGLE) {
                if (noNeedCallback == statusCode) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean noNeedConfirm(int status) {
        return status == STATE_NORMAL;
    }

    public static boolean isInternalError(com.meituan.android.yoda.retrofit.Error error) {
        // A null error yields false rather than throwing.
        return error != null && error.code == 1210000;
    }

}
