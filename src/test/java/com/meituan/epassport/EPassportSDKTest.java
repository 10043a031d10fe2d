package com.meituan.epassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.meituan.epassport.utils.BizPersistUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Token refresh: once the refresh time of the stored token has passed, the SDK's getToken trades
 * the refresh token at the local server for new tokens; a wrong refresh token is refused and the
 * stored token stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class EPassportSDKTest {

    private AppHost host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Moves the stored refresh time into the past, optionally with another refresh token, and asks for the token. */
    private String refresh(String refreshToken) throws Exception {
        String old = BizPersistUtil.getToken(context);
        context.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit()
                .putInt("refresh_in", (int) (System.currentTimeMillis() / 1000) - 60)
                .putString("refresh_token", refreshToken != null ? refreshToken : BizPersistUtil.getRefreshToken(context))
                .commit();
        assertEquals(old, EPassportSDK.getInstance().getToken(context));
        AppHost.settle();
        return old;
    }

    @Test
    public void refreshReplacesTheStoredTokens() throws Exception {
        String old = refresh(null);
        String token = host.server.state().account().get("accessToken").getAsString();
        assertNotEquals(old, token);
        assertEquals(token, BizPersistUtil.getToken(context));
        assertEquals(host.server.state().account().get("refreshToken").getAsString(), BizPersistUtil.getRefreshToken(context));
    }

    @Test
    public void wrongRefreshTokenIsRefused() throws Exception {
        String old = refresh("wrong");
        assertEquals(old, BizPersistUtil.getToken(context));
        assertEquals(old, host.server.state().account().get("accessToken").getAsString());
    }
}
