package com.dianping.parrot.kit.commons;

import android.content.Context;

/**
 * Keeps the application context for the emotion panel and converts dp to pixels.
 */
public class BellEmotionKit {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx != null ? ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx : null;
        EmojiManager.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static int dip2px(float dp) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        return (int) (dp * density + 0.5f);
    }
}
