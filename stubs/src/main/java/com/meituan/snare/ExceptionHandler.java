// Stand-in for the snare crash SDK's handler: turns a crash into ReportData for its reporter when its strategy agrees.
package com.meituan.snare;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class ExceptionHandler {
    private final Context context;
    private final Reporter reporter;
    private final Strategy strategy;
    private final String name;

    private ExceptionHandler(Builder builder) {
        this.context = builder.context;
        this.reporter = builder.reporter;
        this.strategy = builder.strategy;
        this.name = builder.name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    /**
     * Returns whether the crash was reported.
     */
    public boolean handle(int exceptionType, Thread thread, Throwable throwable) {
        if (strategy != null && !strategy.needReport(exceptionType, thread, throwable, this)) {
            return false;
        }
        StringWriter sw = new StringWriter();
        if (throwable != null) throwable.printStackTrace(new PrintWriter(sw));
        if (reporter != null) {
            reporter.report(new ReportData(sw.toString(), UUID.randomUUID().toString(), exceptionType,
                    System.currentTimeMillis()));
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private final Reporter reporter;
        private Strategy strategy;
        private String name;

        public Builder(Context context, Reporter reporter) {
            this.context = context;
            this.reporter = reporter;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public ExceptionHandler build() {
            return new ExceptionHandler(this);
        }
    }
}
