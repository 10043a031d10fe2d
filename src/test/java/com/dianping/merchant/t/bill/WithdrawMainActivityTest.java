package com.dianping.merchant.t.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.newbill.NewBillActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class WithdrawMainActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String balance() {
        return host.server.state().where("billAccounts", "accountId", "210000408756").get(0).get("balance").getAsString();
    }

    /** Sends a code, types it (or another one) and submits. */
    private void withdraw(WithdrawMainActivity activity, boolean rightCode) throws Exception {
        AppHost.view(activity, "send_code").performClick();
        AppHost.settle();
        String code = host.server.state().list("billWithdrawCodes").get(0).get("code").getAsString();
        if (!rightCode) {
            code = "000000".equals(code) ? "111111" : "000000";
        }
        ((EditText) AppHost.view(activity, "code")).setText(code);
        AppHost.view(activity, "submit").performClick();
        AppHost.settle();
    }

    /** The withdrawal that the 团购 settlement account's 申请提现 opens. */
    private WithdrawMainActivity open() throws Exception {
        AppHost.view(NewBillActivityTest.revenue(host, 0), "header_withdraw").performClick();
        return AppHost.open(AppHost.next());
    }

    @Test
    public void theBalanceIsWithdrawnWithTheTextedCode() throws Exception {
        WithdrawMainActivity activity = open();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("12,860.50"));
        assertTrue(texts.contains("138****8000"));

        withdraw(activity, true);
        assertEquals("验证码已发送至138****8000", ShadowToast.getTextOfLatestToast());

        Intent next = AppHost.next();
        assertEquals("dpmer://withdrawresult", next.getDataString());
        assertTrue(AppHost.texts(AppHost.open(next)).contains("提现申请已提交"));
        assertEquals("0.00", balance());
        assertEquals("打款中", host.server.state().where("billPayPlans", "amount", "12860.50").get(0).get("status").getAsString());
    }

    @Test
    public void aWrongCodeOrAnAmountOverTheBalanceIsRefused() throws Exception {
        WithdrawMainActivity activity = open();
        // Meanwhile part of the balance is paid out elsewhere.
        host.server.state().where("billAccounts", "accountId", "210000408756").get(0).addProperty("balance", "10000.00");

        withdraw(activity, false);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // More than the balance left: the result screen tells why, and nothing is paid out.
        withdraw(activity, true);
        Intent next = AppHost.next();
        List<String> texts = AppHost.texts(AppHost.open(next));
        assertTrue(texts.contains("提现失败"));
        assertTrue(texts.contains("提现金额超过可提现余额10000.00元"));
        assertEquals("10000.00", balance());
    }
}
