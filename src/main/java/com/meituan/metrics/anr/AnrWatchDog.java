/*
 * Runs as a daemon thread that checks whether the main thread still answers. Each loop posts
 * ticker when tick is 0, then sleeps for timeout. If ticker has not reset tick by then, the loop
 * builds an AnrEvent from all thread stacks, the trace file AnrFileObserver reported and the
 * Metrics environment, and passes it to the listener. tick, reported and traceFile are volatile
 * because the watchdog, the main thread and the file observer write them. The loop ends on
 * setRunning(false) or an interrupt.
 */
package com.meituan.metrics.anr;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.meituan.metrics.Environment;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a tick to the main thread every interval; a tick still pending after the timeout is an
 * ANR. One ANR is told once, until the main thread answers again.
 */
public class AnrWatchDog extends Thread {
    private static final String ANR_VERSION = "1";

    public interface ANRListener {
        void onAppNotResponding(AnrEvent anrEvent);
    }

    private final long timeout;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once per report into a local, so changing it from another thread is seen at the next
     * stall.
     */
    private volatile ANRListener listener;
    private volatile boolean ignoreDebugger;
    private volatile boolean running = true;
    private volatile long tick;
    private volatile boolean reported;
    private volatile String traceFile;

    /**
     * Runs on the main thread. Clearing tick shows it answered, and clearing reported re-arms
     * reporting for the next stall.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick = 0;
            reported = false;
        }
    };

    public AnrWatchDog(long timeout, Context context) {
        super("metrics-anr-watchdog");
        this.timeout = timeout;
        this.context = context;
        setDaemon(true);
    }

    public void setANRListener(ANRListener listener) {
        this.listener = listener;
    }

    public void setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The system wrote a trace file: an ANR is likely, so the next check reads it.
     */
    void onTraceFileWritten(String path) {
        traceFile = path;
    }

    @Override
    public synchronized void start() {
        // Starting a Thread twice throws IllegalThreadStateException; the state check makes later
        // calls no-ops.
        if (getState() == State.NEW) super.start();
    }

    @Override
    public void run() {
        while (running && !isInterrupted()) {
            // A new ticker is posted only after the previous one ran, so a blocked main thread
            // never collects a queue of tickers.
            boolean post = tick == 0;
            if (post) {
                // Any nonzero value marks a tick as pending; only the comparison with 0 is read.
                tick = timeout;
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                return;
            }
            // With timeout 5000, a ticker posted at 0 ms that has not run by 5000 ms yields one
            // event. Later loops neither post nor report until the main thread runs ticker.
            if (tick != 0 && !reported) {
                // While a debugger is attached or awaited, the stall is marked reported without an
                // event, so a breakpoint pause is not reported as an ANR.
                if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                    reported = true;
                    continue;
                }
                reported = true;
                ANRListener l = listener;
                if (l != null) l.onAppNotResponding(buildEvent());
            }
        }
    }

    private AnrEvent buildEvent() {
        AnrEvent event = new AnrEvent();
        event.setTimestamp(System.currentTimeMillis());
        event.setGuid(UUID.randomUUID().toString());
        event.setAnrVersion(ANR_VERSION);
        Thread main = Looper.getMainLooper().getThread();
        event.setMainThread(stack(main.getStackTrace()));
        StringBuilder others = new StringBuilder();
        // getAllStackTraces also includes this watchdog thread; only the main thread is skipped.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == main) continue;
            others.append(entry.getKey().getName()).append('\n').append(stack(entry.getValue()));
        }
        event.setOtherThread(others.toString());
        event.setActivity(MetricsActivityLifecycleManager.getActions());
        event.setcActivity(MetricsActivityLifecycleManager.currentActivity);
        event.setShortMst("main thread blocked for " + timeout + " ms");
        event.setErrorMsg(event.getShortMst());
        // The trace path is used at most once: it is cleared after reading, so a later event does
        // not attach the same file again.
        event.setTraceFile(readTrace(traceFile));
        traceFile = null;
        Environment environment = Metrics.getEnvironment();
        if (environment != null) {
            event.setCh(environment.getCh());
            event.setCity(environment.getCityId());
            event.setNet(environment.getNet());
            event.setApkHash(environment.getApkHash());
        }
        return event;
    }

    private static String stack(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        // Each frame becomes one line with a four-space indent.
        for (StackTraceElement element : elements) sb.append("    at ").append(element).append('\n');
        return sb.toString();
    }

    /**
     * The first 64 KB of the trace file, or "" when it can't be read.
     */
    private static String readTrace(String path) {
        // With no reported trace, the event gets an empty trace text.
        if (path == null) return "";
        File file = new File(path);
        // A folder path, which AnrFileObserver passes when the event names no file, is read as the
        // traces.txt inside it.
        if (file.isDirectory()) file = new File(file, "traces.txt");
        StringBuilder sb = new StringBuilder();
        // The 64 KB limit is checked before each line is added, so the text can exceed it by one
        // line. A read error keeps whatever was read so far.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null && sb.length() < 64 * 1024) sb.append(line).append('\n');
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
