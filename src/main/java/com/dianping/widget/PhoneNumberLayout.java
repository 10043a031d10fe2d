/*
 * Shows a phone-number input with a tappable country-code prefix. The prefix is shared through a
 * lazily created static Config that persists the last chosen code in SharedPreferences, and each
 * new view starts from that code. Tapping the prefix opens a chooser screen only after
 * bindActivity has supplied an Activity. A CountryCodeSelectEvent delivered through EventBus,
 * while the view is attached, updates both the label and the stored code. Getters strip the
 * "(name)" suffix from the label before joining the code to the typed number.
 */
package com.dianping.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPApplication;

import de.greenrobot.event.EventBus;

public class PhoneNumberLayout extends LinearLayout {
    private Activity mActivity;
    private View mArrowIcon;
    private EditText mPhoneNumberEdit;
    private TextView mCountryCodeText;
    private TextView mLabelText;
    /**
     * Shared by every instance; only reached through getConfig, which creates it on first use.
     */
    private static Config sConfig;
    
    public PhoneNumberLayout(Context context) {
        super(context);
        init(context);
    }

    public PhoneNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhoneNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Registers with the default EventBus in onAttachedToWindow. The matching unregister is in
     * onDetachedFromWindow, so a detached view stops receiving country code events.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.main_phone_number_layout, this, true);

        mLabelText = (TextView)findViewById(R.id.label);
        mArrowIcon = findViewById(R.id.arrow);
        mPhoneNumberEdit = (EditText) findViewById(R.id.phone_input);
        mCountryCodeText = (TextView)findViewById(R.id.country_code);
        // Starts from the persisted code, or from the "+86(中国)" default when nothing was saved.
        mCountryCodeText.setText(getConfig().getCountryCode());

        findViewById(R.id.country_code_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCountryCode();
            }
        });
    }

    private void chooseCountryCode() {
        // Taps are ignored until bindActivity has been called.
        if (mActivity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://choosecountrycode"));
            // The current label text, with its "(name)" suffix, is passed so the chooser can show
            // the current choice.
            intent.putExtra("countryCode", mCountryCodeText.getText());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out);
        }
    }

    private void updateCountryCode(String selectedCountryCode) {
        // Persisting before updating the label lets views created later start with this choice
        // too.
        getConfig().save(selectedCountryCode);
        mCountryCodeText.setText(selectedCountryCode);
    }

    private String createInternationalPhoneNumber() {
        String phoneNumber = mPhoneNumberEdit.getText().toString();
        String countryCode = mCountryCodeText.getText().toString();
        if (!TextUtils.isEmpty(countryCode)) {
            // Keeps only what precedes "(": "+86(中国)" becomes "+86". A label with no "(" is used
            // whole, and a label starting with "(" becomes empty.
            int idx = countryCode.indexOf("(");
            if (idx >= 0) {
                countryCode = countryCode.substring(0, idx);
            }
            // No separator is added, so "+86(中国)" and "12345" give "+8612345".
            phoneNumber = countryCode + phoneNumber;
        }
        return phoneNumber;
    }

    /**
     * Named for greenrobot EventBus's main-thread delivery, so the label is changed on the UI
     * thread while the view is registered.
     */
    public void onEventMainThread(CountryCodeSelectEvent event) {
        updateCountryCode(event.selectedCountryCode);
    }

    public void bindActivity(Activity activity) {
        mActivity = activity;
    }

    public void setInputHint(String hint) {
        mPhoneNumberEdit.setHint(hint);
    }
    public void setLabel(String text) {
        mLabelText.setText(text);
    }

    public void setColor(int clr) {
        mLabelText.setTextColor(clr);
        mCountryCodeText.setTextColor(clr);
    }

    public EditText getEditText() {
        return mPhoneNumberEdit;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        findViewById(R.id.country_code_layout).setClickable(isEnabled);
        mPhoneNumberEdit.setEnabled(isEnabled);
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift when
        // toggled.
        mArrowIcon.setVisibility(isEnabled ? VISIBLE : INVISIBLE);
    }

    public String getInternationalPhoneNumber() {
        String phoneNumber = mPhoneNumberEdit.getText().toString();
        // Returns null for an empty number instead of a bare country code.
        return TextUtils.isEmpty(phoneNumber) ? null : createInternationalPhoneNumber();
    }

    public String getCountryCode() {
        String s = mCountryCodeText.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            int len = s.indexOf("(");
            // Unlike createInternationalPhoneNumber, a "(" at position 0 leaves the text
            // unchanged.
            if (len > 0) {
                s = s.substring(0, len);
            }
        }
        return s;
    }

    /**
     * Changes only the displayed label, in the same "code(name)" form, and does not persist it.
     * The call is ignored if either part is empty.
     */
    public void setCountryCode(String countryId, String country) {
        if (!TextUtils.isEmpty(countryId) && !TextUtils.isEmpty(country)) {
            String result = countryId + "(" + country + ")";
            mCountryCodeText.setText(result);
        }
    }

    public String getPhoneNumber() {
        return mPhoneNumberEdit.getText().toString();
    }

    public void setPhoneNumber(String number) {
        mPhoneNumberEdit.setText(number);
    }

    /**
     * Synchronized so that concurrent first calls still create a single Config.
     */
    public static synchronized Config getConfig() {
        if (sConfig == null) {
            sConfig = new Config();
        }
        return sConfig;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public static class CountryCodeSelectEvent {
        public final String selectedCountryCode;

        public CountryCodeSelectEvent(String countryCode) {
            this.selectedCountryCode = countryCode;
        }
    }

    public static class Config {
        private SharedPreferences pref;

        public Config() {
            // Requires DPApplication.instance() to be available when the first Config is built.
            pref = DPApplication.instance().getSharedPreferences("COUNTRYCODE", Context.MODE_PRIVATE);
        }

        public void save(String countryId) {
            pref.edit().putString("countryCode", countryId).apply();
        }

        public String getCountryCode() {
            return pref.getString("countryCode", "+86(中国)");
        }

        public void clear() {
            pref.edit().clear().apply();
        }
    }
}
