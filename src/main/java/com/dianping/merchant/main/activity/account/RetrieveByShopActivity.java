/*
 * Collects a search keyword and a city, then opens a result list screen with both. The city comes
 * from location updates while gpsFlag is true. Picking a city from the city list screen (request
 * 1) sets gpsFlag false, so later location updates no longer replace it. Submit needs a non-empty
 * keyword and starts the list for request 2, whose RESULT_OK closes this screen as well.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.model.City;
import com.dianping.model.Location;
import com.dianping.dppos.R;
import com.dianping.locationservice.LocationService;

public class RetrieveByShopActivity extends MerchantActivity implements View.OnClickListener {

    EditText accountEditText;
    TextView citynameTextView;
    private String key;
    Boolean gpsFlag;
    private City city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Until the user picks a city by hand, location callbacks keep updating both the label and
        // city.
        gpsFlag = true;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.retrieve_byshop_activity);
    }

    @Override
    public boolean locationCare() {
        return true;
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (checkAccount()) {
                submit();
            }
        } else if (v.getId() == R.id.search_city) {
            startActivityForResult("dpmer://citylist", 1);
        }
    }

    @Override
    public void onLocationChanged(LocationService sender, Location location) {
        if (gpsFlag) {
            // -1: location failed, 1: still locating
            if (sender.status() == -1) {
                setCityName("定位失败");
            }
            if (sender.status() == 1) {
                setCityName("正在定位...");
            }
            if (sender.hasLocation()) {
                city = location().city();
                setCityName(location().city().name());
            }
        }
    }

    private void initView() {
        citynameTextView = (TextView) this.findViewById(R.id.cityname);
        this.accountEditText = (EditText) this.findViewById(R.id.account);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.search_city).setOnClickListener(this);
    }

    private boolean checkAccount() {
        key = accountEditText.getText().toString();
        if (TextUtils.isEmpty(key)) {
            showShortToast("关键字不能为空");
            accountEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is the list screen. Any other OK result is treated as a city pick and reads
        // the city parcelable from data.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK) {
            gpsFlag = false;
            city = data.getParcelableExtra("city");
            setCityName(city.name());
        }
    }

    private void setCityName(String name) {
        citynameTextView.setText(name);
    }

    /**
     * 查询门店列表
     */
    private void submit() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrieveshoplist"));
        // city holds whatever was last set by a location update or a manual pick, and is passed as
        // is.
        intent.putExtra("city", city);
        intent.putExtra("key", key);
        startActivityForResult(intent, 2);
    }
}
