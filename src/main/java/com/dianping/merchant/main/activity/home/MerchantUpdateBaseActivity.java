/*
 * Checks for an app update when created. It registers for changes to the "versionName" config key,
 * which repeat the check, and then refreshes the config.
 */
package com.dianping.merchant.main.activity.home;

import android.os.Bundle;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.utils.UpdateHelper;

public class MerchantUpdateBaseActivity extends MerchantActivity implements ConfigChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 升级提醒
        UpdateHelper.instance(configService()).checkUpdate(this);
        // 增加config监听，以及config更新的时候判断是否需要弹出升级界面
        configService().addListener("versionName", this);
        
        configService().refresh();
    }

    @Override
    public void onConfigChange(String key, Object from, Object to) {
        UpdateHelper.instance(configService()).checkUpdate(this);
    }

    @Override
    protected void onDestroy() { 
        // This removes the listener added in onCreate, so config changes no longer reach a
        // destroyed activity.
        configService().removeListener("versionName", this);
        super.onDestroy();
    }
    
}
