/*
 * Declares a factory that builds the DefaultAccountService for a given Context.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.serviceimpl.account.DefaultAccountService;

public interface IAccountServiceFactory {

	public DefaultAccountService getAccountService(Context context);
}
