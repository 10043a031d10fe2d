/*
 * Shows a dialog in which the user types the text from a fetched captcha image and submits it for
 * verification. instance() keeps the switch listener and status watcher in inherited fields and
 * puts the request code into the arguments. onViewCreated runs initView to bind and style the
 * widgets, then initEvent, which reads the request code, wires the clicks and loads the first
 * image. The confirm button sends the trimmed input through CaptchaVerifyCallback with this
 * fragment as listener. The result comes back to onYodaResponse or onError, which re-enable the
 * button and then forward the result, reload the image or show a message.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.callbacks.CaptchaVerifyCallback;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

public final class CaptchaDialogFragment extends BaseDialogFragment implements IFragmentSwitchListener {
    private TextView mDialogTitle;
    private BaseImageView captchaImageView;
    private View captchaProgress;
    private BaseEditText captchaEditText;
    private TextView mCancelBtn;
    private TextView mVerifyBtn;

    /**
     * The request code travels in the arguments Bundle, so initEvent can read it back after the
     * view exists; the two listeners are set straight on fields and are not part of the Bundle.
     */
    public static CaptchaDialogFragment instance(String requestCode, IFragmentSwitchListener fragmentSwitchListener, IEventParamCallback<Integer> statusWatcher) {
        CaptchaDialogFragment captchaDialogFragment = new CaptchaDialogFragment();
        captchaDialogFragment.mFragmentSwitchListener = fragmentSwitchListener;
        captchaDialogFragment.mStatusWatcher = statusWatcher;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        captchaDialogFragment.setArguments(bundle);
        return captchaDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.yoda_fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        mDialogTitle = (TextView)view.findViewById(R.id.yoda_captcha_title);
        captchaImageView = (BaseImageView) view.findViewById(R.id.yoda_captcha_image);
        captchaProgress = view.findViewById(R.id.yoda_captcha_loading_progress);
        captchaEditText = (BaseEditText) view.findViewById(R.id.yoda_captcha_input);

        // One padding value, converted from 10 dp to pixels, is used on all four sides of both
        // buttons.
        int paddingSide = (int) Utils.dp2px(10.0F);

        mCancelBtn = (TextView)view.findViewById(R.id.yoda_captcha_left_btn);
        mCancelBtn.setText("取消");
        mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mCancelBtn.setPadding(paddingSide, paddingSide, paddingSide, paddingSide);
        mCancelBtn.setTextColor(UIConfigEntrance.get().getTextColor());

        mVerifyBtn = (TextView)view.findViewById(R.id.yoda_captcha_right_btn);
        mVerifyBtn.setText("确定");
        mVerifyBtn.setPadding(paddingSide, paddingSide, paddingSide, paddingSide);
        mVerifyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mVerifyBtn.setTextColor(UIConfigEntrance.get().getTextColor());
    }

    /**
     * Must run after initView, because it attaches listeners to the buttons and image found there,
     * and it must set mRequestCode before captchaImage sends it.
     */
    private void initEvent() {
        mRequestCode = getArguments().getString("request_code");
        viewBindData(captchaImageView, "b_luhnbo0a");
        viewBindData(captchaEditText, "b_ns7kwk2a");

        captchaImageView.setOnClickListener(v -> captchaImage());
        mCancelBtn.setOnClickListener(v -> dismissOnCancel());
        // The statistics event is written on every tap, before the empty check, so taps with no
        // input are counted too.
        mVerifyBtn.setOnClickListener(v -> {
            StatisticsModel.create(createEmptyCollection("b_08apldau")).writeMC();
            String captchaString = captchaEditText == null ? "" : captchaEditText.getText().toString();
            if (TextUtils.isEmpty(captchaString)) {
                Utils.showSnackbar(mVerifyBtn, R.string.yoda_captcha_is_null);
            } else {
                // Disabling the button blocks repeat submissions while a check is running;
                // onYodaResponse and onError are the places that enable it again.
                enableVerifyButton(false);
                new CaptchaVerifyCallback(getActivity(), this, captchaString.trim(), mAction).createCall(mRequestCode);
            }
        });

        captchaImage();
    }

    /**
     * Shows the spinner in place of the image, then asks for a new bitmap; if the activity is
     * finishing, no request is sent.
     */
    private void captchaImage() {
        changeState(true);
        if (!isActivityFinishing()) {
            NetworkHelper.instance().captchaBitmap(mRequestCode,mAction,
                    new IRequestListener<NetworkHelper.BitmapInfo>() {
                        @Override
                        public void onSuccess(String requestCode, @NonNull final NetworkHelper.BitmapInfo data) {
                            if (captchaImageView != null) {
                                captchaImageView.setImageBitmap(data.bitmap);
                            }
                            if (captchaEditText != null) {
                                captchaEditText.setText("");
                            }
                            if (mDialogTitle != null) {
                                mDialogTitle.setText(data.picInfo);
                            }
                            changeState(false);
                        }

                        @Override
                        public void onError(String requestCode, @NonNull final Error error) {
                            // On failure only the spinner is hidden, so whatever image was shown
                            // before stays in place.
                            changeState(false);
                        }
                    });
        }
    }

    /**
     * Needs initView to have run first, because captchaProgress is used without a null check,
     * unlike the image.
     */
    private void changeState(boolean isLoading) {
        captchaProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (captchaImageView != null) {
            captchaImageView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onYodaResponse(String requestCode, String data) {
        dismissOnFinish();
        enableVerifyButton(true);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(requestCode, data);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        enableVerifyButton(true);
        int errorCode = error.code;
        // The checks run in order, so code 121020 never reaches Strategy: its message is shown on
        // the button and a fresh image is fetched, leaving the dialog open for another try.
        if (errorCode == 121020) {
            Utils.showSnackbar(mVerifyBtn, error.message);
            captchaImage();
        } else if (Strategy.shouldFinishProcessAndCallback(errorCode)) {
            dismissOnFinish();
            // The message is shown against the activity rather than mVerifyBtn, because the dialog
            // is being dismissed on this line's preceding call.
            Utils.showSnackbar(getActivity(), error.message);

            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onError(requestCode,error);
            }
        } else if (Strategy.isInternalError(error)) {
            Utils.showSnackbar(mVerifyBtn, R.string.yoda_error_net);
        } else {
            Utils.showSnackbar(mVerifyBtn, error.message);
        }
    }

    private void enableVerifyButton(boolean enable) {
        if (mVerifyBtn != null) {
            mVerifyBtn.setEnabled(enable);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The keyboard is hidden while the input view is still attached, before the base class
        // removes the dialog.
        ViewUtil.hideKeyboard(captchaEditText);
        super.dismissAllowingStateLoss();
    }

    @Override
    int getType() {
        return 1;
    }

    @Override
    String getCid() {
        return "c_dg0f08gv";
    }

    @Override
    void recycle() {
        if (captchaImageView != null) {
            captchaImageView.setOnClickListener(null);
            captchaImageView = null;
        }

        if (captchaEditText != null) {
            captchaEditText = null;
        }

        if (mDialogTitle != null) {
            mDialogTitle = null;
        }
    }
}
