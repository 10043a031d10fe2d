/*
 * Holds the inputs for one Picasso controller (layout script, JSON data, size in dp, extra data)
 * and turns them into a computed model by building a PicassoVCHost on the JS engine's looper.
 * compute and computeList wrap preCompute in Rx Observables that run on that looper and deliver on
 * the main thread, and the deprecated computer methods adapt the same Observables to a completion
 * listener. preCompute destroys any previous host, builds a new one, hands it the stored listener
 * and exception catcher, runs onLoad and then layout, and records success from whether the
 * resulting model is null. The object is Parcelable, and writeToParcel and the parcel constructor
 * must keep the same field order.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoTextUtils;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.monitor.AnchorEntry;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@SuppressWarnings("unused")
public class PicassoVCInput implements Parcelable {

    public String name;
    public String layoutString;
    public String jsonData;
    public int width;
    public int height;
    public JSONObject extraData;
    /**
     * Null until the first preCompute, and also on an instance restored from a parcel, because the
     * host is not written to the parcel.
     */
    public PicassoVCHost host;
    /**
     * Reset to null at the start of each computeInner and, in this class, set only when
     * layoutString is empty.
     */
    public Throwable computeError;

    /**
     * 在compute完后保存当前结果。
     */
    public boolean isComputeSuccess;
    /**
     * Filled only when reading from a parcel; preCompute sets it to null, so after a compute the
     * current model is host.mLastPModel.
     */
    private PicassoModel cachedPModel;

    private AnchorEntry anchorEntry;
    /**
     * This field and exceptionCatcher are kept so that each host built later by preCompute
     * receives them; the setters also pass them to the current host.
     */
    private PicassoVCHost.onReceiveMsgListener onReceiveMsgListener;
    private ExceptionCatcher exceptionCatcher;

    /**
     * Passed to the host's compat mode and to px2dip when the options size is built; on restore it
     * also decides whether the model's host id is registered.
     */
    public boolean compat;

    public static final Creator<PicassoVCInput> CREATOR = new Creator<PicassoVCInput>() {
        @Override
        public PicassoVCInput createFromParcel(Parcel in) {
            return new PicassoVCInput(in);
        }

        @Override
        public PicassoVCInput[] newArray(int size) {
            return new PicassoVCInput[size];
        }
    };

    public PicassoVCInput() {
        anchorEntry = new AnchorEntry();
        compat = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be made
     * in the other; listeners, catcher and host are not restored.
     */
    protected PicassoVCInput(Parcel in) {
        anchorEntry = new AnchorEntry();
        compat = false;
        name = in.readString();
        layoutString = in.readString();
        jsonData = in.readString();
        width = in.readInt();
        height = in.readInt();
        isComputeSuccess = in.readByte() != 0;
        cachedPModel = in.readParcelable(PicassoModel.class.getClassLoader());
        String extraDataStr = in.readString();
        // writeToParcel writes an empty string for a null extraData, so empty means none here;
        // malformed JSON leaves extraData null.
        if(!TextUtils.isEmpty(extraDataStr)){
            try {
                extraData = new JSONObject(extraDataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        compat = in.readByte() != 0;
        // Only a compat-mode input that carries a model adds that model's host id to
        // PCSHostManager.cachedHostIds.
        if (compat && cachedPModel != null) {
            PCSHostManager.cachedHostIds.add(cachedPModel.hostId);
        }
    }

    public PicassoModel getCachedPModel() {
        return cachedPModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(layoutString);
        dest.writeString(jsonData);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (isComputeSuccess ? 1 : 0));
        //可能host会有变化，动态获取PicassoModel
        PicassoModel cachedPModelToWrite = cachedPModel;
        // preCompute clears cachedPModel, so once a host exists the latest model can only be read
        // from it.
        if (host != null) {
            cachedPModelToWrite = host.mLastPModel;
        }
        dest.writeParcelable(cachedPModelToWrite, flags);
        dest.writeString(extraData == null ? "" : extraData.toString());
        dest.writeByte((byte) (compat ? 1 : 0));
    }

    @Deprecated
    public boolean isComputeSuccess() {
        return isComputeSuccess;
    }

    /**
     * 计算Compute列表方法，在JS线程上异步计算。
     *
     * @param context 上下文
     * @param input   一段即可渲染的PicassoController组件数据
     * @return Observable
     */
    public static PicassoObservable<List<PicassoVCInput>> computeList(final Context context, final PicassoVCInput[] input) {
        return PicassoObservable.createObservable(computeListInner(context, input));
    }

    private static Observable<List<PicassoVCInput>> computeListInner(final Context context, final PicassoVCInput[] picassoVCInputs) {
        //一次性计算完多个PicassoController再返回。
        return Observable.create(new Observable.OnSubscribe<List<PicassoVCInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoVCInput>> subscriber) {
                // Inputs are computed one after another on the JS looper, and the whole list is
                // emitted even if some failed, so callers check isComputeSuccess on each element.
                for (PicassoVCInput picassoVCInput : picassoVCInputs) {
                    picassoVCInput.preCompute(context);
                }
                // Arrays.asList gives a list backed by the same array, so the elements are the
                // caller's own input objects.
                subscriber.onNext(Arrays.asList(picassoVCInputs));
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.from(SingletonJSEngine.instance(context).getJSLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void onDestroy() {
        if (host != null) {
            host.onDestroy();
        }
    }

    public void callVCMethod(String method, JSONObject data) {
        if (host != null) {
            host.callControllerMethod(method, data);
        }
    }

    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
        if (host != null) {
            host.setExceptionCatcher(exceptionCatcher);
        }
    }

    /**
     * 返回一个Observable，可以异步计算当前Compute方法。
     *
     * @param context 上下文
     * @return Observable如果有异常，会走onError，会有Exception和Throwable两种Exception返回
     */
    public PicassoObservable<PicassoVCInput> compute(final Context context) {
        return PicassoObservable.createObservable(computeInner(context));
    }

    private Observable<PicassoVCInput> computeInner(final Context context) {
        // Reset runs when compute is called, before any subscription, not on the JS looper.
        isComputeSuccess = false;
        computeError = null;
        //layoutString为空时直接返回错误
        if (TextUtils.isEmpty(layoutString)) {
            // The error is raised only on subscription; this Observable has no subscribeOn or
            // observeOn, so it reports on the subscribing thread.
            return Observable.create(new Observable.OnSubscribe<PicassoVCInput>() {
                @Override
                public void call(Subscriber<? super PicassoVCInput> subscriber) {
                    Exception nullError = new Exception("Js content is null");
                    isComputeSuccess = false;
                    computeError = nullError;
                    subscriber.onError(nullError);
                }
            });
        }
        return Observable.create(new Observable.OnSubscribe<PicassoVCInput>() {
            @Override
            public void call(Subscriber<? super PicassoVCInput> subscriber) {
                // With no catcher set, script exceptions go to this subscriber's onError; that
                // default catcher is cleared from the field after this compute.
                final boolean useDefaultCatcher = exceptionCatcher == null;
                if (useDefaultCatcher) {
                    exceptionCatcher = new ExceptionCatcher() {
                        @Override
                        public void onException(Exception exception) {
                            subscriber.onError(exception);
                        }
                    };
                }
                // The default catcher must be in the field before this call, because preCompute
                // passes the field to the new host.
                preCompute(context);
                if (useDefaultCatcher) {
                    exceptionCatcher = null;
                }
                // preCompute sets isComputeSuccess from whether the host's model is null.
                if (isComputeSuccess) {
                    subscriber.onNext(PicassoVCInput.this);
                } else {
                    //这个Error和上面的抛出的错误抛到一个地方进行catch
                    subscriber.onError(new Throwable("Result is null,check error"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.from(SingletonJSEngine.instance(context).getJSLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void preCompute(Context context) {
        // Paired with endAndReport at the end, which reports code 200 on success and 500
        // otherwise.
        anchorEntry.start("vc_compute");

        //开始计算
        jsonData = jsonData == null ? "{}" : jsonData;
        // This local shadows the jsonData field; the field is read through this.jsonData.
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(this.jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonData = new JSONObject();
        }
        // width and height are in dp; they are converted to px and back through px2dip with the
        // compat flag before going into the options passed to the host.
        float realWidth = PicassoUtils.dip2px(context, width, false);
        float realHeight = PicassoUtils.dip2px(context, height, false);
        JSONBuilder options = new JSONBuilder()
                .put("width", PicassoTextUtils.px2dip(context, realWidth, compat))
                .put("height", PicassoTextUtils.px2dip(context, realHeight, compat))
                .put("extraData", extraData);
        if (host != null) {
            //重建Host前销毁旧Host
            host.onDestroy();
        }
        // A fresh host is built on every compute, so state held by the previous controller is not
        // carried over.
        host = new PicassoVCHost(context, layoutString, jsonData, options.toJSONObject(), name);
        host.setCompatMode(compat);
        host.setOnReceiveMsgListener(onReceiveMsgListener);
        host.setExceptionCatcher(exceptionCatcher);
        //这里调用onLoad
        host.syncCallControllerMethod("onLoad");
        //这里执行了js的布局计算
        host.mLastPModel = host.calculatePicassoModel();
        cachedPModel = null;
        // If the computed model is null, the compute counts as failed and the report uses 500.
        isComputeSuccess = !(host.mLastPModel.isNull());
        // The report path is built from the new host's alias.
        anchorEntry.endAndReport("vc_compute", "picasso://compute/" + host.alias, isComputeSuccess ? 200 : 500);
    }

    public void setOnReceiveMsgListener(PicassoVCHost.onReceiveMsgListener listener) {
        this.onReceiveMsgListener = listener;
        if (host != null) {
            host.setOnReceiveMsgListener(listener);
        }
    }

    /**
     * 该方法即将被废弃
     * 请使用{@link #computeList(Context, PicassoVCInput[])}
     */
    @Deprecated
    public static void computer(final Context context, final PicassoVCInput[] input, final PicassoVCHost.ComputerCompleteListener listener) {
        // computeListInner already delivers on the main thread, so this listener is called there.
        computeListInner(context, input).
                subscribe(new Subscriber<List<PicassoVCInput>>() {
                    @Override
                    public void onCompleted() {
                        // For example, with three inputs where the second failed, the loop stops
                        // at the second and the listener gets false and "Error occurred".
                        boolean isAllSuccess = true;
                        //校验所有成功才算成功
                        for (PicassoVCInput picassoVCInput : input) {
                            if (!picassoVCInput.isComputeSuccess) {
                                isAllSuccess = false;
                                break;
                            }
                        }
                        listener.onComputerCompleteListener(isAllSuccess, isAllSuccess ? null : "Error occurred");
                    }

                    @Override
                    public void onError(Throwable e) {
                        //不处理error
                    }

                    @Override
                    public void onNext(List<PicassoVCInput> dataModels) {
                        //Do Nothing
                    }
                });
    }


    /**
     * 该方法即将被废弃
     * 请使用{@link #compute(Context)}
     */
    @Deprecated
    public void computer(final Context context, final PicassoVCHost.ComputerCompleteListener listener) {
        computeInner(context)
                .subscribe(new Subscriber<PicassoVCInput>() {
                    @Override
                    public void onCompleted() {
                        // The flag comes from isComputeSuccess, not from the message, so the text
                        // "Compute Success" does not itself mean success.
                        listener.onComputerCompleteListener(isComputeSuccess, "Compute Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For an empty layoutString this passes false and "Js content is null";
                        // for a null model it passes "Result is null,check error".
                        listener.onComputerCompleteListener(isComputeSuccess, e.getMessage());
                    }

                    @Override
                    public void onNext(PicassoVCInput dataModel) {
                        //Do Nothing
                    }
                });
    }
}
