package com.dianping.dpposwed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.BizPersistUtil;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the start and the job tests: the local server, the app's network layer and
 * sign-in SDK pointed at it, and Robolectric driving the app's screens.
 */
public final class AppHost {

    private static AppHost current;

    public final LocalServer server;

    private AppHost(LocalServer server) {
        this.server = server;
    }

    /**
     * Starts a fresh local server and points the mapi mock redirect at it; the host's hook
     * (HostHook) does this before Robolectric creates the application.
     */
    static void launch() throws Exception {
        if (current != null) {
            current.stop();
        }
        LocalServer server = LocalServer.seeded().start();
        NVAppMockManager.instance().setMockUrl(server.url());
        NVAppMockManager.instance().mock(true, false);
        // The push tunnel's server and the device id service are the local server too.
        URL url = new URL(server.url());
        NVGlobal.debugTunnelAddress(url.getHost(), url.getPort());
        OneIdHandler.setServerUrl(server.url() + "/unionid/oneid");
        current = new AppHost(server);
    }

    /** The local server that the app is pointed at, with the sign-in SDK pointed at it too. */
    public static AppHost start() throws Exception {
        // Frames run only when the clock moves, so a frame callback that re-posts itself can't keep
        // the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        if (current == null) {
            launch();
        }
        // Native graphics looks its classes up at the first decode of a file, which fails on an
        // image loader's own thread and aborts the JVM: the host decodes a file once on the main
        // thread first.
        File png = File.createTempFile("host", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(png.getPath());
        png.delete();
        current.pointSignIn();
        return current;
    }

    /** Points the sign-in SDK at the local server: the app switches it back when it comes to the foreground. */
    private void pointSignIn() {
        EPassportSDK.getInstance().setHost(server.url());
    }

    public void stop() {
        NVAppMockManager.instance().mock(false, false);
        NVGlobal.debugTunnelAddress(null, 0);
        server.stop();
        current = null;
    }

    /** Signs the first seeded account in at the local server and stores it as the sign-in SDK does. */
    public void signIn() throws Exception {
        signIn("wedshop", "wed123456");
    }

    /** Signs a seeded account in at the local server and stores it as the sign-in SDK does. */
    public void signIn(String login, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/bizapi/loginv3").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("login=" + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject body = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        BizPersistUtil.saveAccountInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(body.get("data"), User.class));
    }

    /** Opens the screen that a route such as dpwedmer://orderlist?shopid=1001 names, and lets it load. */
    public static <T extends Activity> T open(String uri) throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The intent with the component that its route resolves to. */
    private static Intent resolve(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        resolve(intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        long answered = current.server.answered();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        current.pointSignIn();
        settle();
        // A screen that loads its data asks for it as it starts: on a slow machine, its first
        // request may come only now (a screen that asks for nothing waits a second).
        for (int i = 0; i < 100 && current.server.answered() == answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        untilQuiet();
        return activity;
    }

    /**
     * Runs the main looper while the app's requests to the local server come back: 600 ms of the
     * app's time, then, without moving its clock, for as long as the server is still answering
     * (at most ten seconds more).
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        untilQuiet();
    }

    /** Runs the main looper, without moving the app's clock, while the server is still answering. */
    private static void untilQuiet() throws InterruptedException {
        for (int i = 0; i < 1000 && current != null && current.server.busy(150); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets the app run until it starts another screen, and returns that screen's intent. */
    public static Intent next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen opened");
    }

    /**
     * Lets the app run until it starts the named screen (a class's simple name), and returns its
     * intent; the screens it starts before that, such as the start ad, are passed over.
     */
    public static Intent next(String screen) throws Exception {
        while (true) {
            Intent intent = resolve(next());
            if (intent.getComponent().getClassName().endsWith("." + screen)) {
                return intent;
            }
            System.out.println("also opens " + intent);
        }
    }

    /** Taps the text once it shows on the screen. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text once it shows under root, laid out. */
    public static void tap(View root, String text) throws InterruptedException {
        waitFor(() -> shown(root, text) != null && tappable(shown(root, text)).isLaidOut());
        View view = shown(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        tap(view);
    }

    /**
     * Taps the view as a finger does, once the screen has laid it out, through the nearest view
     * around it that takes taps (a list's row through its list), and lets the app run. A finger
     * can't tap a view that is not shown, has no width or height, or is disabled.
     */
    public static void tap(View view) throws InterruptedException {
        view = tappable(view);
        if (!view.isLaidOut()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.isEnabled()) {
            throw new AssertionError("a finger can't tap " + view + (view.isShown() ? "" : ", not shown")
                    + ", " + view.getWidth() + "x" + view.getHeight() + (view.isEnabled() ? "" : ", disabled"));
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** The view that a tap on the view lands on: the nearest around it that takes taps, or its list's row. */
    public static View tappable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown text view under view with the text, or null. */
    public static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The page that a link names, as the WebView would fetch it: the local server's page at the
     * link's path and query, with the app's cookies, which carry the account's token.
     */
    public static String page(String link) throws Exception {
        URL url = new URL(link);
        URLConnection connection = new URL(current.server.url() + url.getFile()).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(".staging-one.example"));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Taps the link of the web screen's page that starts with prefix, as the WebView hands it to
     * the app, and returns the intent of the screen that it opens.
     */
    public static Intent link(Activity web, String prefix) throws Exception {
        WebView webView = (WebView) view(web, "layout_webview");
        String html = page(shadowOf(webView).getLastLoadedUrl());
        String link = html.substring(html.indexOf("href=\"" + prefix) + 6);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.substring(0, link.indexOf('"')));
        return next();
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The texts of the screen's shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves the screen as target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves the window (a dialog's too) as target/screens/NAME.png. */
    public static void screenshot(View root, String name) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
