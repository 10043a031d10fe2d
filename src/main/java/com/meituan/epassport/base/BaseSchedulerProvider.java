package com.meituan.epassport.base;

import android.support.annotation.NonNull;

import rx.Scheduler;

/**
 * The schedulers presenters run on, replaceable in tests.
 */
public interface BaseSchedulerProvider {

    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();
}
