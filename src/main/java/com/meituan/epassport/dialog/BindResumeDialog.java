/*
 * Shows a two-button confirmation dialog when a server call fails with one particular error code,
 * and turns a tap on its right button into a retry. errorResume adds the dialog to the activity
 * and returns an observable that runs the caller's action once the right button is tapped. onShow
 * wires the right button's clicks into publishSubject, and publishObservable hands out only the
 * first of those clicks. The left button only dismisses the dialog.
 */
package com.meituan.epassport.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 关联已有账号，继续
 */
public class BindResumeDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {


    /**
     * Bridges right-button clicks, wired in onShow, to whoever subscribed through
     * publishObservable. A PublishSubject does not replay, so subscribers must attach before the
     * tap or the click is lost.
     */
    private final PublishSubject<Void> publishSubject = PublishSubject.create();

    public Observable<Void> publishObservable() {
        // take(1) ends the stream after the first tap, so the retry action runs at most once per
        // subscriber.
        return publishSubject.take(1);
    }

    /**
     * Fragments are recreated through this no-argument constructor; the dialog text comes from the
     * "content" argument instead.
     */
    public BindResumeDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectManager.getInstance(getActivity()).inject(this);
        // Needs the "content" argument that errorResume puts in. Building the builder here from
        // arguments lets a recreated instance show its texts again, since the builder is held only
        // in a plain field.
        setBuilder(new Builder()
                .setTitle(getString(R.string.biz_bind_phone_alert_dialog_title))
                .setContent(getArguments().getString("content"))
                .setLeftBtnText(getString(R.string.biz_dialog_cancel))
                .setRightBtnText(getString(R.string.biz_bind_phone_alert_dialog_bind)));


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring is deferred to onShow. By then super.onViewCreated has looked up the buttons that
        // onShow uses.
        getDialog().setOnShowListener(this);
    }

    public static <T> Observable<T> errorResume(final Throwable throwable,
                                                final Context context,
                                                final Func0<Observable<T>> action) {
        // Any other throwable, or a context that is not a FragmentActivity, falls through to
        // Observable.error, so the original failure passes on unchanged.
        if (throwable instanceof ServerException && context instanceof FragmentActivity) {
            ServerException exception = (ServerException) throwable;
            final FragmentActivity activity = (FragmentActivity) context;
            if (exception.code == 1018) {
                final BindResumeDialog resumeDialog = new BindResumeDialog();
                Bundle bundle = new Bundle();
                bundle.putString("content", exception.message);
                resumeDialog.setArguments(bundle);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(resumeDialog, "resumeDialog")
                        .commitAllowingStateLoss();

                return resumeDialog.publishObservable()
                        .flatMap(new Func1<Void, Observable<T>>() {
                            @Override
                            public Observable<T> call(Void aVoid) {
                                return action.call();
                            }
                        });
            }

        }
        return Observable.error(throwable);
    }


    @Override
    public void onShow(DialogInterface dialogInterface) {
        // RxView.clicks sets the button's own click listener, replacing the one
        // SimpleDialogFragment installed, so no builder listener is involved here.
        Observable<Void> bindOb = RxView.clicks(getRightBtn())
                .share();

        bindOb.subscribe(publishSubject);

        RxView.clicks(getLeftBtn()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismissAllowingStateLoss();
            }
        });
    }
}
