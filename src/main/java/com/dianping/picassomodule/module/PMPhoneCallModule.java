/*
 * Dials a phone number passed in from script. dial first normalizes the number with
 * dealSpecialTel. Numbers that hasExtraPhoneNo flags as "400"/"800" numbers with extension digits
 * are called directly through callPhoneDirectly, which needs the CALL_PHONE permission. All other
 * numbers open the dialer with ACTION_DIAL, which needs no permission.
 */
package com.dianping.picassomodule.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.R;
import com.dianping.util.PermissionCheckHelper;

import org.json.JSONObject;

@PCSBModule(name = "modulePhoneCall", stringify = true)
public class PMPhoneCallModule {
    private static String SPECIAL_400 = "400";
    private static String SPECIAL_800 = "800";

    @PCSBMethod
    public void dial(final PCSHost host, final JSONObject jsonObject, PCSCallback callback) {
        ((PCSHostWrapper)host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // An empty or missing "number" does nothing.
                if (!TextUtils.isEmpty(jsonObject.optString("number"))) {
                    String phoneNo = dealSpecialTel(jsonObject.optString("number"));
                    if (hasExtraPhoneNo(phoneNo)) {
                        callPhoneDirectly(host.getContext(), phoneNo);
                    } else {
                        String url = "tel:" + phoneNo;
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        host.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Rewrites a flagged number so its first ten digits are followed by two pauses and the rest.
     * For example, "400-123-4567,89" loses its dashes and commas to become "400123456789", which
     * is split into "4001234567" and "89" and rejoined as "4001234567,,89". Unflagged numbers are
     * returned unchanged.
     */
    private static String dealSpecialTel(String phone) {
        if (hasExtraPhoneNo(phone)) {
            String temPhone = phone;
            // 将800 400特殊号码中的"-" ","去掉
            temPhone = temPhone.replace("-", "").replace(",", "");
            // 拨打800 400号码格式为: 800  400 3636 ,,   8  -  自动拨号格式为:    8004003636   -   之后所有非数字字符之后都延迟发送
            // 拆出800 400 后面的号码
            String preStr = temPhone.substring(0, 10);
            String lastStr = temPhone.substring(10);  // 目前暂时只考虑有一个分机号的情况,不会有两个分机号的情况
            lastStr = ",," + lastStr;
            temPhone = preStr + lastStr;
            phone = temPhone;
        }
        return phone;
    }

    /**
     * 直接呼叫电话，未授权时先申请拨号权限
     */
    public static void callPhoneDirectly(final Context context, final String phoneNo) {
        if (TextUtils.isEmpty(phoneNo) || context == null) {
            return;
        }

        // When the permission is missing, a request is made with code 222. The call happens in the
        // callback only if that same code comes back and the first result is granted; a denial
        // places no call.
        if (PermissionCheckHelper.instance().isPermissionGranted(context, Manifest.permission.CALL_PHONE)) {
            takeActionCall(context, phoneNo);
        } else {
            PermissionCheckHelper.instance().requestPermissions(context, 222, new String[]{Manifest.permission.CALL_PHONE}, new String[]{context.getResources().getString(R.string.pm_call_permission_failed)}, new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if (requestCode == 222 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takeActionCall(context, phoneNo);
                    }
                }
            });
        }
    }

    /**
     * Places the call with ACTION_CALL. Any exception from startActivity is printed and swallowed,
     * so the caller gets no failure signal.
     */
    private static void takeActionCall(Context context, String phoneNo) {
        if (TextUtils.isEmpty(phoneNo) || context == null) {
            return;
        }

        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNo));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A number counts as special only if, after removing "-" and ",", it is longer than ten
     * characters and starts with "400" or "800". For example, "800-123-4567" strips to exactly ten
     * characters and is not special. Null or empty input returns false.
     */
    public static boolean hasExtraPhoneNo(String phoneNo) {
        boolean isSpeialTel = false;

        if (!TextUtils.isEmpty(phoneNo)) {
            String temPhone = phoneNo;
            // 将800 400特殊号码中的"-" ","去掉
            temPhone = temPhone.replace("-", "").replace(",", "");

            // 判断是否为800 400 特殊号码
            if(temPhone.length() > 10 && (temPhone.startsWith(SPECIAL_400) || temPhone.startsWith(SPECIAL_800))) {
                isSpeialTel = true;
            }
        }

        return isSpeialTel;
    }
}
