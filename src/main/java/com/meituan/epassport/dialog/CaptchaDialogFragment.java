/*
 * Asks the user to type the text of a captcha image fetched from the server, and hands the entry
 * to callers as a one-shot string. getInstance packs a message resource id, a verify event and a
 * captcha token into arguments. onCreateDialog reads them, builds the AlertDialog and starts
 * loading the image through the injected ePassportApi when a token is present. onShow hooks the
 * positive button so that a non-empty entry goes into captchaSubject, which both dismisses the
 * dialog and reaches subscribers of captchaObservable; cancelling pushes an empty string instead.
 * The injection in onCreate must run before onCreateDialog, because requestCaptcha uses
 * ePassportApi.
 */
package com.meituan.epassport.dialog;

import com.meituan.epassport.base.BaseDialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.network.RxSubscriber;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ToastUtil;

import java.io.InputStream;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 验证码对话框
 */
@Deprecated
public class CaptchaDialogFragment extends BaseDialogFragment implements DialogInterface.OnShowListener {

    @Inject
    EPassportApi ePassportApi;

    /**
     * Argument keys written by getInstance and read back in onCreateDialog.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CAPTCHA_TOKEN = "captcha_token";
    private static final String KEY_VERIFY_EVENT = "verify_event";


    /**
     * 密码登陆
     */
    public static final int VERIFY_EVENT_ACCOUNT = 1;
    /**
     * 手机号登陆
     */
    public static final int VERIFY_EVENT_MOBILE = 2;
    /**
     * 找回密码
     */
    public static final int VERIFY_EVENT_FIND_PWD = 4;
    /**
     * 注册
     */
    public static final int VERIFY_EVENT_REGIST = 5;
    /**
     * 修改邮箱或密码(已登陆)
     */
    public static final int VERIFY_EVENT_MODIFY_ACCOUNT = 6;

    /**
     * Verify-event codes like these are passed unchanged as the second argument of
     * ePassportApi.captcha.
     */
    public static final int VERIFY_EVENT_FIND_ACCOUNT_PWD = 7;

    public static final int VERIFY_EVENT_ACCOUNT_NEED_SMS = 8;


    private ImageView mCaptchaImageView;
    private EditText mCaptchaEditText;
    private View mCaptchaProgress;
    private TextView mCaptchaError;

    /**
     * Carries the typed captcha from onShow and the empty string from onCancel. Subscribers must
     * attach before either happens, since a PublishSubject does not replay.
     */
    private final PublishSubject<String> captchaSubject = PublishSubject.create();

    /**
     * 创建验证码对话框
     *
     * @return 返回实例
     */
    public static CaptchaDialogFragment getInstance(int message, int verifyEvent, String captchaToken) {
        // message is a string resource id, because onCreateDialog passes it to setMessage(int).
        // captchaToken may be null or empty, which turns off image loading entirely.
        CaptchaDialogFragment captchaFragment = new CaptchaDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, message);
        args.putInt(KEY_VERIFY_EVENT, verifyEvent);
        args.putString(KEY_CAPTCHA_TOKEN, captchaToken);
        captchaFragment.setArguments(args);
        return captchaFragment;
    }

    public Observable<String> captchaObservable() {
        // take(1) gives callers a single result: the first non-empty entry, or "" if the dialog
        // was cancelled first.
        return captchaSubject.take(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectManager.getInstance(getActivity()).inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.biz_dialog_entry_image_content);
        // These defaults stand when no arguments were set: no message, event 0 and a null token,
        // so no image is requested.
        int verifyEvent = 0;
        String captchaToken = null;
        if (getArguments() != null) {
            builder.setMessage(getArguments().getInt(KEY_MESSAGE));
            captchaToken = getArguments().getString(KEY_CAPTCHA_TOKEN);
            verifyEvent = getArguments().getInt(KEY_VERIFY_EVENT);
        }
        final View view = getActivity().getLayoutInflater().inflate(R.layout.biz_dialog_captcha, null);
        // The positive button gets a null listener here. onShow later replaces the positive button's click
        // listener, which stops AlertDialog from dismissing on its own when the input is empty.
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.biz_dialog_confirm, null)
                .setNegativeButton(R.string.biz_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });


        mCaptchaImageView = (ImageView) view.findViewById(R.id.captcha_image);
        mCaptchaProgress = view.findViewById(R.id.biz_captcha_loading_progress);
        mCaptchaError = (TextView) view.findViewById(R.id.captcha_error);
        mCaptchaEditText = (EditText) view.findViewById(R.id.captcha);
        // The image and the error text both reload the captcha on tap, so a failed or unreadable
        // image can be refreshed. The first load starts right away.
        if (!TextUtils.isEmpty(captchaToken)) {
            final String finalCaptchaToken = captchaToken;
            final int finalVerifyEvent = verifyEvent;
            RxView.clicks(mCaptchaImageView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    requestCaptcha(finalCaptchaToken, finalVerifyEvent);
                }
            });
            RxView.clicks(mCaptchaError).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    requestCaptcha(finalCaptchaToken, finalVerifyEvent);
                }
            });
            requestCaptcha(captchaToken, verifyEvent);
        }

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        // Closes the dialog once a non-empty captcha arrives. The filter keeps the empty string
        // pushed by onCancel from triggering dismiss.
        captchaSubject.filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String captcha) {
                return !TextUtils.isEmpty(captcha);
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String captcha) {
                dismiss();
            }
        });
        return dialog;
    }


    /**
     * Fetches the captcha image on the io scheduler and updates the views on the main thread. At
     * each stage exactly one of the progress view, the image or the error text is visible.
     */
    private void requestCaptcha(final String captchaToken, int verifyEvent) {
        ePassportApi.captcha(captchaToken, verifyEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mCaptchaProgress.setVisibility(View.VISIBLE);
                        mCaptchaImageView.setVisibility(View.GONE);
                        mCaptchaError.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        mCaptchaProgress.setVisibility(View.GONE);
                        mCaptchaImageView.setVisibility(View.VISIBLE);
                        mCaptchaError.setVisibility(View.GONE);
                        // The response body is decoded straight into a Bitmap. A body that is not
                        // an image decodes to null and leaves the ImageView empty.
                        InputStream inputStream = responseBody.byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        mCaptchaImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        mCaptchaProgress.setVisibility(View.GONE);
                        mCaptchaImageView.setVisibility(View.GONE);
                        mCaptchaError.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // share() makes both subscribers below use a single click listener. RxView.clicks sets
            // the view's listener once per subscription, so without share only the last subscriber
            // would see taps.
            Observable<Void> buttonOb = RxView.clicks(dialog.getButton(Dialog.BUTTON_POSITIVE)).share();

            // Empty input only shows a toast. Because the default positive listener was replaced,
            // the dialog stays open.
            buttonOb
                    .filter(new Func1<Void, Boolean>() {
                        @Override
                        public Boolean call(Void aVoid) {
                            return TextUtils.isEmpty(mCaptchaEditText.getText());
                        }
                    })
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            ToastUtil.show(getActivity(), getActivity().getString(R.string.biz_dialog_captcha_is_null));
                        }
                    });
            // Non-empty input goes to captchaSubject, and the dismiss subscription from
            // onCreateDialog then closes the dialog.
            Observable<String> captchaEnterOb = buttonOb.map(new Func1<Void, String>() {
                @Override
                public String call(Void aVoid) {
                    return mCaptchaEditText.getText().toString();
                }
            }).filter(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String captcha) {
                    return !TextUtils.isEmpty(captcha);
                }
            });
            captchaEnterOb
                    .subscribe(captchaSubject);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The empty string tells captchaObservable subscribers that the user cancelled.
        captchaSubject.onNext("");
    }

    /**
     * Returns null until onCreateDialog has run.
     */
    public EditText getCaptchaEditText() {
        return mCaptchaEditText;
    }


}
