/*
 * Hosts a web page fragment for a deep-link Uri. onCreate closes the activity when the intent
 * carries no data Uri, runs a login check when asked, refreshes the default cookies and then
 * attaches the fragment. The fragment's arguments are the intent extras merged with query
 * parameters parsed from the Uri. Back presses, activity results and login or account events are
 * all forwarded to the one fragment held in mNovaTitansFragment, so that field must be set by
 * onCreate before any of them arrive.
 */
package com.dianping.base.web.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.dianping.accountservice.AccountService;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.diting.DTAnalytics;
import com.dianping.util.Log;
import com.dianping.utils.WebViewCookieUtils;
import com.jla.web_dppos.R;

import java.net.URLDecoder;

public class NovaTitansActivity extends MerchantActivity {
    public static final String TAG = NovaTitansActivity.class.getSimpleName();
    public NovaTitansFragment mNovaTitansFragment;
    public boolean mIsUtmGAUploaded = false;

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    /**
     * The body runs only while activityFinished is false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!activityFinished) {
            // A missing data Uri ends the activity at once, so no fragment is ever created for it.
            if (getIntent() == null || getIntent().getData() == null) {
                finish();
                return;
            }
            // The check runs only when the needslogin parameter equals 1.
            if (getIntParam("needslogin") == 1) {
                checkLogin();
            }
            WebViewCookieUtils.instance().updateDefaultCookie();
            initWebViewFragment();
            DTAnalytics.setAutoModeEnable(this, false);
        }
    }

    /**
     * Inflates the layout, then reuses a fragment already registered under the tag before creating
     * a new one. A fragment that the FragmentManager restores after recreation therefore is not
     * added a second time.
     */
    protected void initWebViewFragment() {
        super.setContentView(R.layout.activity_titans_webbase);
        this.mNovaTitansFragment = (NovaTitansFragment) getSupportFragmentManager().findFragmentByTag("nova_web_fragment");
        if (this.mNovaTitansFragment == null) {
            // The class comes from getEfteFragmentClass, so a subclass can supply its own fragment
            // type, and the arguments come from handleIntent.
            this.mNovaTitansFragment = (NovaTitansFragment) Fragment.instantiate(this, getEfteFragmentClass().getName(), handleIntent());
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.root_view, this.mNovaTitansFragment, "nova_web_fragment");
            mFragmentTransaction.commit();
        }
    }

    /**
     * Builds fragment arguments from the extras and then the Uri query, so a query key overrides
     * an extra of the same name. Parsing errors are logged, and whatever was collected up to that
     * point is returned.
     */
    protected Bundle handleIntent() {
        Bundle mBundle = new Bundle();
        Bundle mBundleExtras = getIntent().getExtras();
        if (mBundleExtras != null) {
            mBundle.putAll(mBundleExtras);
        }
        Uri mUri = getIntent().getData();
        try {
            if (mUri != null) {
                String mEncodedQuery = mUri.getEncodedQuery();
                if (!TextUtils.isEmpty(mEncodedQuery)) {
                    int mUrlPosition = mEncodedQuery.indexOf("url=");
                    int mSeparatorIndex = mEncodedQuery.indexOf("?");
                    String[] split;
                    String[] tmp;
                    int length;
                    if (mUrlPosition == 0 && mSeparatorIndex > mUrlPosition) {
                      mBundle.putString("url", URLDecoder.decode(mEncodedQuery.substring(4)));
                    } else{
                        if (mUrlPosition > 0 && mSeparatorIndex > mUrlPosition) {
                            mBundle.putString("url", URLDecoder.decode(mEncodedQuery.substring(mUrlPosition + 4)));
                            mEncodedQuery = mEncodedQuery.substring(0,mUrlPosition);
                        }
                        split = mEncodedQuery.split("&");
                        length = split.length;
                        for (int mI = 0; mI < length; mI++) {
                            // Values are stored undecoded. Only the text between the first and
                            // second = is kept, and pairs without a value are skipped.
                            tmp = split[mI].split("=");
                            if (tmp.length > 1) {
                                mBundle.putString(tmp[0], tmp[1]);
                            }
                        }
                    }
                }
            }
        } catch (Exception mException) {
            Log.e(TAG, mException.toString());
        }
        return mBundle;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mNovaTitansFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the page depends on the fragment's goBack.
        mNovaTitansFragment.goBack();
    }

    @Override
    public String getPageName() {
        // Falls back to "web" until the fragment exists.
        if (this.mNovaTitansFragment != null) {
            return this.mNovaTitansFragment.getPageName();
        }
        return "web";
    }

    @Override
    public void onAccountChanged(AccountService sender) {
      super.onAccountChanged(sender);
        // The page is reloaded only when the account now has a token.
        if (sender.token() != null){
          this.mNovaTitansFragment.refreshWebView();
        }
    }

    @Override
    protected boolean onLogin(boolean b) {
        this.mNovaTitansFragment.refreshWebView();
        return true;
    }

    @Override
    public void onLoginCancel() {
        this.mNovaTitansFragment.refreshWebView();
    }

    protected Class<? extends NovaTitansFragment> getEfteFragmentClass() {
        return NovaTitansFragment.class;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden only when the activity is finishing. Any exception from that
        // is printed and ignored.
        if (isFinishing()) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            } catch (Exception mException) {
                mException.printStackTrace();
            }
        }
    }
}
