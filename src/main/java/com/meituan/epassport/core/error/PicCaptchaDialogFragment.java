/*
 * Shows an alert dialog that loads a picture captcha from the API, lets the user type the answer,
 * and passes a nonempty answer to the callback set by withFunc before dismissing itself. onCreate
 * injects the API. onCreateDialog builds the view, makes taps on the image or the error text fetch
 * a new image, and makes the first fetch, but only when a captcha token was supplied. onShow then
 * wires the positive button, because dialog buttons exist only once the dialog is shown. A click
 * with empty input shows a toast; any other click sends the text through captchaSubject to the
 * callback.
 */
package com.meituan.epassport.core.error;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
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

public class PicCaptchaDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Argument keys; getInstance writes them and onCreateDialog reads them back.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CAPTCHA_TOKEN = "captcha_token";
    private static final String KEY_VERIFY_EVENT = "verify_event";

    /**
     * Values a caller may pass as verifyEvent; the fragment only forwards the chosen one as the
     * second argument of the captcha request.
     */
    public static final int VERIFY_EVENT_ACCOUNT = 1;
    public static final int VERIFY_EVENT_MOBILE = 2;
    public static final int VERIFY_EVENT_FIND_PWD = 4;
    public static final int VERIFY_EVENT_REGIST = 5;
    public static final int VERIFY_EVENT_MODIFY_ACCOUNT = 6;
    public static final int VERIFY_EVENT_FIND_ACCOUNT_PWD = 7;
    public static final int VERIFY_EVENT_ACCOUNT_NEED_SMS = 8;

    /**
     * Receives the entered captcha text; set by withFunc and cleared in onDestroy so the fragment
     * stops holding the caller's function.
     */
    private Func1<String, Void> mConfirmFunc1;

    private ImageView mCaptchaImageView;
    private EditText mCaptchaEditText;
    private View mCaptchaProgress;
    private TextView mCaptchaError;
    /**
     * Links the button stream built in onShow to the subscriber added in onCreateDialog; a
     * PublishSubject delivers only to current subscribers, so that subscription has to exist
     * before any click.
     */
    private final PublishSubject<String> captchaSubject = PublishSubject.create();

    @Inject
    EPassportApi ePassportApi;


    /**
     * message is a string resource id. All three values go into the arguments Bundle, so they
     * survive when the framework re-creates the fragment.
     */
    public static PicCaptchaDialogFragment getInstance(final int message, final int verifyEvent, final String captchaToken) {
        PicCaptchaDialogFragment captchaFragment = new PicCaptchaDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, message);
        args.putInt(KEY_VERIFY_EVENT, verifyEvent);
        args.putString(KEY_CAPTCHA_TOKEN, captchaToken);
        captchaFragment.setArguments(args);
        return captchaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog, whose first requestCaptcha call uses ePassportApi.
        InjectManager.getInstance(getActivity()).inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.biz_dialog_entry_image_content);
        // Defaults used when there are no arguments: no message and a null token, which skips both
        // the image request and the tap handlers below.
        String captchaToken = null;
        int verifyEvent = 0;
        if (null != getArguments()) {
            builder.setMessage(getArguments().getInt(KEY_MESSAGE));
            captchaToken = getArguments().getString(KEY_CAPTCHA_TOKEN);
            verifyEvent = getArguments().getInt(KEY_VERIFY_EVENT);
        }

        final View view = getActivity().getLayoutInflater().inflate(R.layout.biz_dialog_captcha, null);
        // The positive button gets no listener here; onShow later replaces its click handling, so
        // a click with empty input can leave the dialog open.
        builder.setView(view).setPositiveButton(R.string.biz_dialog_confirm, null)
            .setNegativeButton(R.string.biz_dialog_cancel, null);

        mCaptchaImageView = (ImageView) view.findViewById(R.id.captcha_image);
        mCaptchaProgress = view.findViewById(R.id.biz_captcha_loading_progress);
        mCaptchaError = (TextView) view.findViewById(R.id.captcha_error);
        mCaptchaEditText = (EditText) view.findViewById(R.id.captcha);
        if (!TextUtils.isEmpty(captchaToken)) {
            // Effectively final copies for the anonymous handlers below.
            final String finalCaptchaToken = captchaToken;
            final int finalVerifyEvent = verifyEvent;
            // Tapping the image fetches a new captcha, and tapping the error text retries after a
            // failed load. Both use the same token and event.
            com.jakewharton.rxbinding.view.RxView.clicks(mCaptchaImageView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        requestCaptcha(finalCaptchaToken, finalVerifyEvent);
                    }
                });
            com.jakewharton.rxbinding.view.RxView.clicks(mCaptchaError).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    requestCaptcha(finalCaptchaToken, finalVerifyEvent);
                }
            });
            requestCaptcha(captchaToken, verifyEvent);
        }

        final AlertDialog dialog = builder.create();
        // Calls this fragment's onShow once the dialog appears, which is when the positive button
        // can be looked up.
        dialog.setOnShowListener(this);
        // Empty strings are dropped. For any other text, for example "ab12", the callback gets
        // "ab12" if one is set, and then the dialog is dismissed.
        captchaSubject.filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String c) {
                return !TextUtils.isEmpty(c);
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String c) {
                if (null != mConfirmFunc1) {
                    mConfirmFunc1.call(c);
                }
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConfirmFunc1 = null;
    }

    /**
     * Each call starts a new request: the network call runs on the io scheduler and the view
     * updates run on the main thread. At any time only one of progress, image or error text is
     * visible.
     */
    private void requestCaptcha(final String captchaToken, final int verifyEvent) {
        ePassportApi.captcha(captchaToken, verifyEvent)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RxSubscriber<ResponseBody>(getActivity()) {

                @Override
                public void onStart() {
                    super.onStart();
                    // onStart runs on the subscribing thread before the request goes out. Here
                    // that is the main thread, from onCreateDialog or a click handler.
                    mCaptchaProgress.setVisibility(View.VISIBLE);
                    mCaptchaImageView.setVisibility(View.GONE);
                    mCaptchaError.setVisibility(View.GONE);
                }

                @Override
                protected void onSuccess(ResponseBody responseBody) {
                    mCaptchaProgress.setVisibility(View.GONE);
                    mCaptchaImageView.setVisibility(View.VISIBLE);
                    mCaptchaError.setVisibility(View.GONE);
                    InputStream inputStream = responseBody.byteStream();
                    // decodeStream returns null when the body is not a decodable image, and
                    // setImageBitmap(null) then leaves the image view empty.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    mCaptchaImageView.setImageBitmap(bitmap);
                }

                @Override
                protected void onFailure(BizApiException e) {
                    mCaptchaProgress.setVisibility(View.GONE);
                    mCaptchaImageView.setVisibility(View.GONE);
                    // The error text becomes visible and is the retry target wired in
                    // onCreateDialog.
                    mCaptchaError.setVisibility(View.VISIBLE);
                }
            });
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (null != dialog) {
            final Observable<Void> buttonOb =
                com.jakewharton.rxbinding.view.RxView.clicks(dialog.getButton(DialogInterface.BUTTON_POSITIVE)).share();
            // Empty input shows a toast and nothing else, so the dialog stays open.
            buttonOb.filter(new Func1<Void, Boolean>() {
                @Override
                public Boolean call(Void aVoid) {
                    return TextUtils.isEmpty(mCaptchaEditText.getText());
                }
            }).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    ToastUtil.show(getActivity(), getActivity().getString(R.string.biz_dialog_captcha_is_null));
                }
            });
            // This is the complement of the branch above: only nonempty text reaches
            // captchaSubject, which calls the callback and dismisses.
            Observable<String> captchaEnterOb = buttonOb.map(new Func1<Void, String>() {
                @Override
                public String call(Void aVoid) {
                    return mCaptchaEditText.getText().toString();
                }
            }).filter(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    return !TextUtils.isEmpty(s);
                }
            });
            captchaEnterOb.subscribe(captchaSubject);
        }
    }

    /**
     * Returns this so it can be chained after getInstance. The callback is kept only in this
     * field, not in the arguments, so a fragment re-created by the framework has none, and
     * confirming then only dismisses.
     */
    public PicCaptchaDialogFragment withFunc(Func1<String, Void> func1) {
        mConfirmFunc1 = func1;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Null until onCreateDialog has inflated the view.
     */
    public EditText getCaptchaEditText() {
        return mCaptchaEditText;
    }
}
