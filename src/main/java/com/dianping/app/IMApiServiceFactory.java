/*
 * Declares a factory for the mapi layer: a DefaultMApiService and an MApiServiceProvider built
 * from a Context (the provider also takes a ConfigService), plus a standalone MApiDebugAgent.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;

public interface IMApiServiceFactory {

	public DefaultMApiService getMApiService(Context context);

	public MApiDebugAgent getMApiDebugAgent();

	public MApiServiceProvider getMApiServiceProvider(Context context,
			ConfigService configService);

}
