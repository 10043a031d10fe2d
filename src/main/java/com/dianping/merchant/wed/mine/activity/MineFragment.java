package com.dianping.merchant.wed.mine.activity;

import com.dianping.base.fragment.MerchantFragment;

/**
 * 我的
 */
public class MineFragment extends MerchantFragment {

}
