package com.dianping.picasso;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unit conversion, asset reading and colour checks shared by the Picasso views and hosts.
 */
public class PicassoUtils {

    private static final String TAG = "PicassoUtils";

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    /** In compat mode sizes are scaled to a 375dp-wide screen instead of by density. */
    public static int dip2px(Context context, int dp, boolean compat) {
        if (!compat) {
            return dip2px(context, dp);
        }
        return (int) (dp * context.getResources().getDisplayMetrics().widthPixels / 375f + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The text of an asset, or "" if it can't be read. */
    public static String getFromAssets(Context context, String fileName) {
        String text = readAssetFile(context, fileName);
        return text == null ? "" : text;
    }

    /** The texts of the assets joined with new lines; unreadable ones are left out. */
    public static String getFromAssets(Context context, String[] fileNames) {
        StringBuilder sb = new StringBuilder();
        for (String fileName : fileNames) {
            String text = readAssetFile(context, fileName);
            if (text != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(text);
            }
        }
        return sb.toString();
    }

    /** The text of an asset, or null if it can't be read. */
    public static String readAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "asset not readable: " + fileName);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing left to read.
                }
            }
        }
    }

    public static boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Paints a group model's children into view, reusing the child views it already has in order
     * and removing the rest.
     */
    public static void reUseViewTree(GroupModel model, PicassoGroupView view, PicassoView picassoView) {
        PicassoModel[] subviews = model.subviews == null ? new PicassoModel[0] : model.subviews;
        for (int i = 0; i < subviews.length; i++) {
            View child = i < view.getChildCount() ? view.getChildAt(i) : null;
            View painted = picassoView.paintModel(subviews[i], child, view);
            if (painted != child) {
                if (child != null) {
                    view.removeViewAt(i);
                }
                view.addView(painted, i);
            }
        }
        while (view.getChildCount() > subviews.length) {
            view.removeViewAt(view.getChildCount() - 1);
        }
    }

    /** Logs a script exception and returns its report as JSON text. */
    public static String reportException(Exception e, String content, String alias, JSONObject info) {
        JSONObject report = new JSONObject();
        try {
            report.put("alias", alias);
            report.put("exception", String.valueOf(e));
            report.put("info", info);
            report.put("contentLength", content == null ? 0 : content.length());
        } catch (JSONException je) {
            // Only strings and objects are put.
        }
        Log.e(TAG, report.toString(), e);
        return report.toString();
    }
}
