/*
 * Contract a host implements to expose login state and start login.
 */
package com.dianping.portal.feature;

import com.dianping.portal.model.CommonUser;

public interface LoginProviderInterface {
    String getToken();

    CommonUser getUser();

    boolean isLogin();

    void gotoLogin();
}
