package com.dianping.base.app;

import android.content.Context;

import com.dianping.app.IAccountServiceFactory;
import com.dianping.serviceimpl.account.DefaultAccountService;

/**
 * The account service of the merchant apps: the account kept by DefaultAccountService.
 */
public class MerAccountServiceFactory implements IAccountServiceFactory {

    @Override
    public DefaultAccountService getAccountService(Context context) {
        return new DefaultAccountService(context);
    }
}
