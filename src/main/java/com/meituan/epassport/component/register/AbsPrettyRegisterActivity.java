/*
 * Abstract sign-up screen: it builds the phone, SMS code, password and country-code form, wires
 * its buttons to a SignUpContract.Presenter, and hands results and link taps to subclasses through
 * onSuccess, onFailure, onPolicyClick and onPrivacyClick. onCreate sets up the views first, then
 * the presenter, then the listeners that call it, then the keyboard detector. The presenter
 * receives this activity as its view, and a successful user is saved before onSuccess runs. A
 * popup list sets the country code text, whose first character is dropped before it reaches the
 * presenter. Page start and end are tracked in onStart and onStop.
 */
package com.meituan.epassport.component.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.extra.EditTextFilter;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.KeyboardStatusDetector;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.List;

public abstract class AbsPrettyRegisterActivity extends BaseActivity implements
        SignUpContract.View, KeyboardStatusDetector.KeyboardVisibilityListener {

    private PopupListWindowManager popupListWindowManager;
    private CountdownButton countdownButton;
    private ViewGroup registerParent;
    private TextView countryCode;
    private ViewGroup registerCountryGroup;
    private ImageView imageArrow;
    private TextView registerText;
    private TextView registerHint;
    private ImageView imageBack;
    private Button registerButton;
    private PrettyPasswordInputText password;
    private EditText phoneNumber;
    private EditText smsCode;
    private TextView protocolHint;

    private SignUpContract.Presenter signUpPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the listeners set up in initViewAction use signUpPresenter, and initView
        // must have found every view before any listener is attached.
        initView();
        signUpPresenter = createPresenter();
        initViewAction();
        initKeyboardAction();
    }

    private void initView() {
        // The no-title feature must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pretty_activity_signup);
        registerText = (TextView) findViewById(R.id.register_text_hint);
        registerHint = (TextView) findViewById(R.id.register_small_text_hint);
        smsCode = (EditText) findViewById(R.id.sms_code);
        password = (PrettyPasswordInputText) findViewById(R.id.password);
        phoneNumber = (EditText) findViewById(R.id.register_phone_input);
        countdownButton = (CountdownButton) findViewById(R.id.button_getCode);
        imageBack = (ImageView) findViewById(R.id.register_toolbar_back);
        countryCode = (TextView) findViewById(R.id.register_country_code);
        registerButton = (Button) findViewById(R.id.account_controller_btn);
        imageArrow = (ImageView) findViewById(R.id.register_arrow);
        registerParent = (ViewGroup) findViewById(R.id.register_phone);
        registerCountryGroup = (ViewGroup) findViewById(R.id.register_vg_country);
        protocolHint = (TextView) findViewById(R.id.protocol_confirm);
        // 设置返回按钮图标
        int drawable = BizThemeManager.THEME.getBackButtonDrawable();
        // A value of zero or less means the theme gives no icon, so the layout's default image
        // stays.
        if (drawable > 0) {
            imageBack.setImageResource(drawable);
        }
        initPopupWindow();
        initProtocolHint();
        EditTextFilter.setFilter(password, 16);
    }

    private void initViewAction() {
        // When the countdown ends the button is enabled again so a new code can be requested.
        countdownButton.setCompletionListener(() -> countdownButton.setButtonEnabled());
        countdownButton.setOnClickListener(view -> {
            String number = phoneNumber.getText().toString();
            // The request goes out only when ViewUtils accepts the field as a phone number;
            // otherwise the tap does nothing.
            if (phoneNumberEnabled()) {
                // substring(1) drops the first character of the country code text, so a label such
                // as "+86" sends "86"; the label must hold at least one character.
                signUpPresenter.sendSmsCode(number, countryCode.getText().toString().substring(1));
            }
        });
        registerButton.setOnClickListener(view -> {
            String phone = phoneNumber.getText().toString();
            String code = smsCode.getText().toString();
            String passpordText = password.getText().toString();
            String country = countryCode.getText().toString();
            // isEmpty returns true only when all four values are non-empty, so sign-up is sent
            // only for a fully filled form, and the click is tracked just before the request.
            if (isEmpty(phone, code, passpordText, country)) {
                StatUtil.onClick("40629386", "c_ixt46yhz", "b_ldu4k6qk");
                // Same first-character strip of the country label as for the SMS request.
                signUpPresenter.signUp(country.substring(1), phone, code, passpordText);
            }
        });

        imageBack.setOnClickListener(view -> {
            StatUtil.onClick("40629386", "c_ixt46yhz", "b_d4hfacso");
            finish();
        });
        // Opens the country list; the choice comes back through onItemClick set up in
        // initPopupWindow.
        registerCountryGroup.setOnClickListener(view -> popupListWindowManager.showListPopupWindow(true));
    }

    private void initProtocolHint() {
        String hint = getResources().getString(R.string.pretty_protocol_hint);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(hint);

        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPolicyClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline and shadow; the link color comes from the
                // ForegroundColorSpan set below.
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Spans cover fixed character positions of the pretty_protocol_hint string, 7 to 15 for
        // the policy link and 16 to 22 for the privacy link; a string shorter than 22 characters
        // makes setSpan throw, and new wording needs new offsets.
        builder.setSpan(policySpan, 7, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(privacySpan, 16, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Both links take the theme color resolved through BizThemeManager.
        int themeColor = ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor());
        ForegroundColorSpan policyColor = new ForegroundColorSpan(themeColor);
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(themeColor);
        BackgroundColorSpan policyBg =
                new BackgroundColorSpan(getResources().getColor(android.R.color.transparent));
        builder.setSpan(policyBg, 7, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(policyColor, 7, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(privacyColor, 16, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        protocolHint.setText(builder);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans, so
        // neither link would respond.
        protocolHint.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored flash that normally marks a pressed link.
        protocolHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    protected abstract void onPrivacyClick();

    protected abstract void onPolicyClick();

    private void initPopupWindow() {
        popupListWindowManager = new PopupListWindowManager(this);
        // Items come from BizConstants.COUNTRY_ARRAY.
        List<PopupListAdapter.ItemModel> list = PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), false);
        popupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                // The arrow points up while the list is open and back down in onDismiss.
                imageArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel itemModel) {
                if (itemModel != null) {
                    // The chosen item's text is turned into a code by BizConstants.toNumber; the
                    // click handlers later strip this text's first character.
                    countryCode.setText(toNumber(itemModel.getText()));
                }
            }

            @Override
            public void onDismiss() {
                imageArrow.setImageResource(R.drawable.biz_ic_arrow_down);
            }
        });
        popupListWindowManager.initSelf(registerParent, list, R.layout.poplist_item);
    }

    private void initKeyboardAction() {
        KeyboardStatusDetector keyboardDetector = new KeyboardStatusDetector();
        // The detector reports keyboard show and hide changes to onVisibilityChanged below.
        keyboardDetector.registerActivity(this);
        keyboardDetector.setmVisibilityListener(this);
    }

    protected SignUpContract.Presenter createPresenter() {
        // The presenter takes this activity as its view and has its dependencies injected before
        // use; subclasses can override this method to supply another presenter.
        SignUpContract.Presenter presenter = new SignUpPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }

    @Override
    public void countdownMsgCode() {
        // Starts the button's countdown; its completion listener enables the button again.
        countdownButton.startTicker();
    }

    @Override
    public void showNextPager() {

    }

    @Override
    public void signUpSuccess(User user) {
        //注册成功
        BizPersistUtil.saveAccountInfo(this, user);
        onSuccess(user);
    }

    protected abstract void onSuccess(User user);

    @Override
    public void signUpFailure(Throwable throwable) {
        onFailure(throwable);
    }

    protected abstract void onFailure(Throwable throwable);

    private boolean phoneNumberEnabled() {
        return ViewUtils.isSimplePhoneNumber(phoneNumber);
    }

    @Override
    public void onVisibilityChanged(boolean keyboardVisLible) {
        // Both header texts are hidden while the keyboard is up and shown again when it closes.
        registerHint.setVisibility(keyboardVisLible ? View.GONE : View.VISIBLE);
        registerText.setVisibility(!keyboardVisLible ? View.VISIBLE : View.GONE);
    }

    // 所有参数均非空时返回 true
    private boolean isEmpty(final String... args) {
        for (String arg : args) {
            // Stops at the first null or zero-length value, e.g. ("138", "", "pw", "+86") returns
            // false at the second argument.
            if (arg == null || TextUtils.isEmpty(arg)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleThrowable(Throwable throwable) {
        // Errors are handed to BizErrorHelper with this activity as context.
        BizErrorHelper.handleThrowable(this, throwable);
    }

    private String toNumber(String arg) {
        return BizConstants.toNumber(arg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Page tracking pairs with onPageEnd in onStop, which uses the same identifiers.
        StatUtil.onPageStart("40629386", "c_ixt46yhz");
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatUtil.onPageEnd("40629386", "c_ixt46yhz");
    }
}
