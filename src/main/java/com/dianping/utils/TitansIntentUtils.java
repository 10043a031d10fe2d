package com.dianping.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.app.JLAIntentUtils;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.util.DPUrl;

public class TitansIntentUtils {

    // dealWithIntent修改schema
    public static final String Titans_SCHEMA = "dpmer://web";

    public static void startActivity(Context context, String actionUrl) {
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(actionUrl)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
        }
    }

    public static void startActivity(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        try {
            // MerchantActivity callers skip both rewrites. For everyone else the local rewrite
            // runs first and JLAIntentUtils sees its result.
            if (!(context instanceof MerchantActivity)) {
                dealWithIntent(intent);
                JLAIntentUtils.dealWithIntent(intent);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            MeituanHelper meituanHelper = new MeituanHelper();
            meituanHelper.checkoutScheme(intent.getScheme(), context);
        } catch (Exception e) {
            DSLog.e(e.toString());
        }
    }

    /**
     * Does nothing when the fragment or intent is null. The result comes back to the fragment, and
     * no scheme rewriting is applied here.
     */
    public static void startActivityFromFragment(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null && intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }

    }

    public static void startActivityForResult(Activity activity, String urlSchema, int requestCode) {

        // Unlike the Context overload, an empty or null urlSchema is not filtered out before
        // parsing.
        startActivityForResult(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(urlSchema)), requestCode);

    }

    public static void startActivityForResult(Activity activity, DPUrl dpUrl, int requestCode) {
        // dpUrl must be non-null, because getIntent is called on it directly.
        startActivityForResult(activity, dpUrl.getIntent(), requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        try {
            if (!(activity instanceof MerchantActivity)) {
                dealWithIntent(intent);
                JLAIntentUtils.dealWithIntent(intent);
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            MeituanHelper meituanHelper = new MeituanHelper();
            meituanHelper.checkoutScheme(intent.getScheme(), activity);
        } catch (Exception e) {
            DSLog.e(e.toString());
        }

    }


    public static void dealWithIntent(Intent intent) {
        try {
            if (intent != null) {
                String dataStr;
                Uri data = intent.getData();
                if (data != null) {
                    String scheme = data.getScheme();
                    if (!TextUtils.isEmpty(scheme)) {
                        if (!intent.getBooleanExtra("download", false) && scheme.startsWith("http")) {
                            intent.setData(Uri.parse(Titans_SCHEMA));
                            intent.putExtra("url", data.toString());
                        } else if ("dpmerchant".equals(scheme)) {
                            dataStr = data.toString().replace("dpmerchant://", "dpmer://");
                            intent.setData(Uri.parse(dataStr));
                        }
                        // Checks the scheme after the rewrite above, so web redirects and
                        // converted dpmerchant links are both tied to this app's package.
                        if ("dpmer".equals(intent.getScheme())) {
                            intent.setPackage(MerBaseApplication.instance().getPackageName());
                        }
                    }
                }
                DSLog.i(intent.toUri(Intent.URI_INTENT_SCHEME));
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }
}
