/*
 * Hosts two fragments in R.id.root_view and switches between them: a coupon verification record
 * fragment shown first, and a web fragment created on first request and loaded from
 * web_fragment_url. After creation both are kept and toggled with show and hide rather than
 * replaced. The activity implements DateSelectImpl to pass date picks on to the record fragment,
 * and forwards activity results to whichever fragment is visible. A search icon in the title bar
 * starts an ACTION_VIEW intent for a fixed app URI.
 */
package com.dianping.merchant.t.zeus.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.t.fragment.CouponVerifiedRecordFragment;
import com.dianping.merchant.t.impl.DateSelectImpl;
import com.dianping.tuan_dppos.R;

import java.util.Calendar;

public class FlexibleZeusForCouponVerifiedRecordActivity extends MerchantActivity implements DateSelectImpl {

    public static final String TAG = FlexibleZeusForCouponVerifiedRecordActivity.class.getSimpleName();
    public boolean mIsUtmGAUploaded = false;
    public String web_fragment_url;
    public CouponVerifiedRecordFragment couponVerifiedRecordFragment;
    public NovaTitansFragment novaTitansFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_titans_webbase);
        // Shows the record fragment first; this also makes couponVerifiedRecordFragment non-null
        // for the later hide calls and result forwarding.
        changeFragment(0);

        final ImageView iv_search = new ImageView(this);
        iv_search.setTag("iv_search");
        iv_search.setImageResource(R.drawable.icon_red_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
                startActivity(intent);
            }
        });

        getTitleBar().addRightViewItem(iv_search, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
                startActivity(intent);
            }
        });
    }

    /**
     * A sign of 0 shows the record fragment and hides the web one; any other value shows the web
     * fragment and hides the record one. Each fragment is added at most once, tagged "0" or "1",
     * and later calls only toggle visibility. executePendingTransactions makes each switch take
     * effect before the method returns.
     */
    public void changeFragment(int sign) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fmt = fm.beginTransaction();
        if (sign == 0) {
            if (couponVerifiedRecordFragment == null) {
                couponVerifiedRecordFragment = new CouponVerifiedRecordFragment();
                fmt.add(R.id.root_view, couponVerifiedRecordFragment, "0");
            }
            fmt.show(couponVerifiedRecordFragment);
            if (novaTitansFragment != null) {
                fmt.hide(novaTitansFragment);
            }
        } else {

            if (novaTitansFragment == null) {
                // On the first web request, builds the class given by getNovaTitansFragment and
                // asks it not to show its own title bar. The transaction is committed and executed
                // so the fragment is attached before loadUrl runs. The method then returns, so the
                // commit below is not reached a second time.
                novaTitansFragment = (NovaTitansFragment) Fragment.instantiate(FlexibleZeusForCouponVerifiedRecordActivity.this, getNovaTitansFragment().getName());
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTitleBar", false);
                novaTitansFragment.setArguments(bundle);
                fmt.add(R.id.root_view, novaTitansFragment, "1");
                fmt.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
                fmt.commit();
                getSupportFragmentManager().executePendingTransactions();
                getTitleBar().show();
                novaTitansFragment.loadUrl(web_fragment_url);
                return;
            }
            fmt.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
        }
        fmt.commit();
        getSupportFragmentManager().executePendingTransactions();

    }


    /**
     * Subclass can override this method to provide its own {@link NovaTitansFragment} subclass.
     *
     * @return The subclass of {@link NovaTitansFragment} to be used when instantiating fragment
     */
    protected Class<? extends NovaTitansFragment> getNovaTitansFragment() {
        return NovaTitansFragment.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to each visible fragment; this relies on onCreate having already created
        // the record fragment.
        if (couponVerifiedRecordFragment.isVisible()) {
            couponVerifiedRecordFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (novaTitansFragment != null && novaTitansFragment.isVisible()) {
            novaTitansFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Receives date picks, such as from VerifyRecordCalendarLayout when its Context is this
     * activity, and ignores them until the record fragment exists.
     */
    @Override
    public void dateChange(Calendar selectedDate) {
        if(couponVerifiedRecordFragment != null){
            couponVerifiedRecordFragment.dateChange(selectedDate);
        }
    }
}
