/*
 * Lays out one script with its JSON data on the JS engine's looper and delivers the result on the
 * main thread. Both observable builders wrap compute: it parses the data, builds an option object
 * of width, height and context, replaces any earlier controller host, runs onLoad and then reads
 * the host's model. The host and model stay on the input until the next compute or onDestroy.
 * Callers learn the outcome from isComputeSuccess and computeError rather than from exceptions.
 */
package com.dianping.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One layout script (layoutString) with its data (jsonData, JSON text) at a width in dp. Computing
 * runs the script on the JS thread and keeps the view model it lays out, which a PicassoView then
 * paints. A failed compute leaves isComputeSuccess false.
 */
public class PicassoInput {

    public String name;
    public String layoutString;
    public String jsonData;
    public int width;
    public int height;
    public boolean isComputeSuccess;
    public Throwable computeError;
    /**
     * Passed to the script as option.context; null becomes an empty object.
     */
    private JSONObject definedContext;
    /**
     * Owned by this input: destroyed and replaced on each compute, released by onDestroy.
     */
    private PicassoVCHost host;
    private PicassoModel picassoModel;

    /** Values the script finds in its option under "context". */
    public void setDefinedContext(JSONObject definedContext) {
        this.definedContext = definedContext;
    }

    public PicassoModel getPicassoModel() {
        return picassoModel;
    }

    public PicassoVCHost getHost() {
        return host;
    }

    /**
     * Nothing runs until subscription; a failure goes to onError with computeError, or with a
     * generic Throwable when none was recorded, as when the model reports isNull.
     */
    public PicassoObservable<PicassoInput> computePicassoInput(final Context context) {
        return PicassoObservable.createObservable(Observable.create(new Observable.OnSubscribe<PicassoInput>() {
            @Override
            public void call(Subscriber<? super PicassoInput> subscriber) {
                compute(context);
                if (isComputeSuccess) {
                    subscriber.onNext(PicassoInput.this);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(computeError != null ? computeError : new Throwable("Result is null"));
                }
            }
        }).subscribeOn(AndroidSchedulers.from(SingletonJSEngine.instance(context).getJSLooper()))
                .observeOn(AndroidSchedulers.mainThread()));
    }

    /** Computes the inputs one after another; the list holds all of them, failed ones too. */
    public static PicassoObservable<List<PicassoInput>> computePicassoInputList(final Context context, final PicassoInput[] inputs) {
        return PicassoObservable.createObservable(Observable.create(new Observable.OnSubscribe<List<PicassoInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoInput>> subscriber) {
                // A failed input does not stop the loop, so callers must check each input's
                // isComputeSuccess.
                for (PicassoInput input : inputs) {
                    input.compute(context);
                }
                subscriber.onNext(Arrays.asList(inputs));
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.from(SingletonJSEngine.instance(context).getJSLooper()))
                .observeOn(AndroidSchedulers.mainThread()));
    }

    /** Runs the layout on the calling (JS) thread. */
    void compute(Context context) {
        // Results are reset first so a failed rerun never leaves the previous model or success
        // flag visible.
        isComputeSuccess = false;
        computeError = null;
        picassoModel = null;
        if (TextUtils.isEmpty(layoutString)) {
            computeError = new Throwable("layoutString is empty: " + name);
            return;
        }
        JSONObject data;
        try {
            // Null or empty jsonData gives empty data; malformed text ends the compute with its
            // JSONException.
            data = TextUtils.isEmpty(jsonData) ? new JSONObject() : new JSONObject(jsonData);
        } catch (JSONException e) {
            computeError = e;
            return;
        }
        JSONObject option = new JSONObject();
        try {
            option.put("width", width);
            option.put("height", height);
            option.put("context", definedContext == null ? new JSONObject() : definedContext);
        } catch (JSONException e) {
            // Ints and objects are always accepted.
        }
        // The old host is destroyed before a new one is built, so an input keeps at most one live
        // controller.
        if (host != null) {
            host.onDestroy();
        }
        try {
            host = new PicassoVCHost(context, layoutString, data, option, name);
            // onLoad runs synchronously before the model is read, so the model reflects what
            // onLoad did.
            host.syncCallControllerMethod("onLoad");
            picassoModel = host.calculatePicassoModel();
            // Kept as the host's last model, which PicassoView.paintPicassoInput paints first.
            host.mLastPModel = picassoModel;
            // A null-like model fails with computeError left null; any exception, including one
            // from a null model, lands in computeError.
            isComputeSuccess = !picassoModel.isNull();
        } catch (Exception e) {
            computeError = e;
        }
    }

    public void onDestroy() {
        if (host != null) {
            host.onDestroy();
            host = null;
        }
    }
}
