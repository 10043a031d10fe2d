package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared navigation of the merchant modules: home, sign-in and sign-out. Sign-out and account
 * switch are broadcast with the actions the application gave to initialize(), so the app's own
 * receiver does the work.
 */
public class IntentUtils {

    private static final String HOME = "dpmer://home";
    private static final String LOGIN = "dpmer://login";
    private static final String WEB = "dpmer://web?url=";

    private static IntentParameter parameter;

    private IntentUtils() {
    }

    public static void initialize(IntentParameter intentParameter) {
        parameter = intentParameter;
    }

    /**
     * Broadcasts the app's sign-out action; nothing happens before initialize().
     */
    public static void logout(Context context) {
        if (parameter != null) {
            send(context, new Intent(parameter.getLogout()));
        }
    }

    /**
     * Broadcasts the app's account-switch action with the token of the account left.
     */
    public static void logoutForSwitchAccount(Context context, String oldToken) {
        if (parameter != null) {
            Intent intent = new Intent(parameter.getSwitchAccount());
            intent.putExtra("token", oldToken);
            send(context, intent);
        }
    }

    /**
     * Kept inside the app (the receiver is the app's own LogoutReceiver).
     */
    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Opens the sign-in of the account service.
     */
    public static void login(Context context) {
        DPApplication.instance().accountService().login(null);
    }

    /**
     * Opens the sign-in page by its url.
     */
    public static void oldlogin(Context context) {
        startActivity(context, LOGIN);
    }

    /**
     * The first page after the splash: home when signed in, else the sign-in.
     */
    public static void launch(Activity activity) {
        if (TextUtils.isEmpty(DPApplication.instance().accountService().edper())) {
            login(activity);
        } else {
            goHome(activity);
        }
    }

    public static void goHome(Context context) {
        startActivity(context, HOME);
    }

    /**
     * Home as the only page of a new task.
     */
    public static void goHomeClearTask(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HOME));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the web page in the app's web screen.
     */
    public static void startZeusActivity(Context context, String url) {
        try {
            startActivity(context, WEB + URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            DSLog.e(e.getMessage());
        }
    }
}
