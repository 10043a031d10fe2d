/*
 * Supplies the app's account service through IAccountServiceFactory, building a new
 * WedmerDefaultAccountService for each requested context.
 */
package com.dianping.wedmer.service;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.app.IAccountServiceFactory;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.meituan.epassport.EPassportSDK;

/**
 * WedmerDefaultAccountService 提供的 edper 和 newToken 都使用同一个登录 token：优先 edper，为空时取 EPassport 的 token
 */
public class WedmerAccountService implements IAccountServiceFactory {
    @Override
    public DefaultAccountService getAccountService(Context context) {
        return new WedmerDefaultAccountService(context);
    }

    class WedmerDefaultAccountService extends DefaultAccountService {
        public WedmerDefaultAccountService(Context context) {
            super(context);
        }

        @Override
        public String edper() {
            return getLoginToken();
        }

        @Override
        public String newToken() {
            return getLoginToken();
        }

        /**
         * Calls super.edper() rather than edper(), because edper() is overridden to call this
         * method and would recurse without end. When the stored edper is null or empty, the
         * EPassport SDK token is used instead, and that token may itself be empty.
         */
        private String getLoginToken() {
            String loginToken = super.edper();
            if (TextUtils.isEmpty(loginToken)) {
                loginToken = EPassportSDK.getInstance().getToken(context);
            }

            return loginToken;
        }
    }
}
