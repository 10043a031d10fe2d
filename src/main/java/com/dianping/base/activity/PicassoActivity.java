package com.dianping.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dianping.base.PicassoFragment;
import com.dianping.diting.DTAnalytics;
import com.dianping.util.TextUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.IntentUtils;

/**
 * 通过url初始化的重绘页面
 */
public class PicassoActivity extends MerchantActivity {
    private Fragment picassoFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DTAnalytics.setAutoModeEnable(this, false);

        hideTitleBar();
        setContentView(com.dianping.android_jla_basic_dppos.R.layout.activity_picasso);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
            .beginTransaction();
        // Arguments are rebuilt from the current intent on every create, whether the fragment is
        // new or found by tag.
        picassoFragment = getPicassoFragment();
        picassoFragment.setArguments(getFragmentBundle());
        fragmentTransaction.replace(com.dianping.android_jla_basic_dppos.R.id.root_view, picassoFragment,
            "picasso_fragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picassoFragment is assigned in onCreate before any result can arrive.
        picassoFragment.onActivityResult(requestCode, resultCode, data);
    }

    public Fragment getPicassoFragment() {
        picassoFragment = getSupportFragmentManager().findFragmentByTag(
            "picasso_fragment");
        if (picassoFragment == null) {
            picassoFragment = getPicassoFragmentInstance();
        }
        return picassoFragment;
    }

    public PicassoFragment getPicassoFragmentInstance() {
        // Called only when no fragment with the tag exists; a subclass can override it to supply a
        // PicassoFragment subclass.
        return new PicassoFragment();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    protected Bundle getFragmentBundle() {
        // Example: a url parameter "page?id=5&name=a" yields url, id="5" and name="a", overriding
        // intent extras with the same keys. Without "?", indexOf returns -1, so the whole url is
        // parsed as the query. Pairs with no value are skipped, values are not decoded, and
        // "k=a=b" keeps only "a".
        Bundle bundle = new Bundle();
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            bundle.putAll(extraBundle);
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    bundle.putString("url", url);
                    String queryString = url.substring(url.indexOf("?") + 1);
                    String[] queryParams = queryString.split("&");
                    for (String queryParam : queryParams) {
                        String[] keyValues = queryParam.split("=");
                        if (keyValues.length > 1) {
                            bundle.putString(keyValues[0], keyValues[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    @Override
    public void onBackPressed() {
        // Only delegates: super.onBackPressed is not called, so whether the screen closes depends
        // on goBack.
        if (picassoFragment != null && picassoFragment instanceof PicassoFragment) {
            ((PicassoFragment) picassoFragment).goBack();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            Uri uri = intent.getData();
            // Requires scheme dpmer and authority home; an int extra source equal to 1 lets the
            // intent through, and getInt returns 0 when it is absent. A null authority or scheme
            // throws, which is caught and logged, and the intent is then started normally.
            if (uri != null && uri.getAuthority().equals("home") && uri.getScheme().equals("dpmer") && !(intent.getExtras() != null && intent.getExtras().getInt("source") == 1)) {
                IntentUtils.goHome(this);
                return;
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
        super.startActivityForResult(intent, requestCode);
    }
}
