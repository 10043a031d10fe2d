/*
 * Robolectric tests of withdrawing a settlement account's balance. The first test reaches the
 * withdrawal screen from the second customer's group-buy revenue and withdraws with the right
 * code. It then checks the toast, the result screen, the zeroed balance and the new pay plan in
 * the server state. The second test opens the screen directly with an amount over the balance and
 * submits a wrong code, then the right one; it checks that a failure is shown and the balance is
 * unchanged. Both tests send the code and type it through the withdraw helper.
 */
package com.dianping.merchant.t.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.home.RevenueActivity;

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

    /**
     * The balance is read as stored on the server for that account id. get(0) fails when there is
     * no such account.
     */
    private String balance(String accountId) {
        return host.server.state().where("billAccounts", "accountId", accountId).get(0).get("balance").getAsString();
    }

    /** Sends a code, types it (or another one) and submits. */
    private void withdraw(WithdrawMainActivity activity, boolean rightCode) throws Exception {
        AppHost.tap(AppHost.view(activity, "send_code"));
        // The code the server stored is read back from its first entry in billWithdrawCodes.
        String code = host.server.state().list("billWithdrawCodes").get(0).get("code").getAsString();
        if (!rightCode) {
            // A wrong code has to differ from the real one. It is "000000", unless the real code
            // is "000000", in which case it is "111111".
            code = "000000".equals(code) ? "111111" : "000000";
        }
        ((EditText) AppHost.view(activity, "code")).setText(code);
        AppHost.tap(AppHost.view(activity, "submit"));
    }

    @Test
    public void theBalanceIsWithdrawnWithTheCodeTextedToTheAccountsPhone() throws Exception {
        // The second customer's group-buy account.
        RevenueActivity revenue = BillPath.revenue(1, "团购");
        AppHost.tap(AppHost.view(revenue, "header_withdraw"));
        WithdrawMainActivity activity = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("980.00"));
        assertTrue(texts.contains("139****9000"));

        withdraw(activity, true);
        // The code-sent toast is still the latest toast after submitting.
        assertEquals("验证码已发送至139****9000", ShadowToast.getTextOfLatestToast());

        Intent next = AppHost.next();
        assertEquals("dpmer://withdrawresult", next.getDataString());
        assertTrue(AppHost.texts(AppHost.open(next)).contains("提现申请已提交"));
        // A successful withdrawal takes the whole 980.00 out, leaving a balance of 0.00.
        assertEquals("0.00", balance("210000408801"));
        // The withdrawal is found among the pay plans by its amount, and its status is checked.
        assertEquals("打款中", host.server.state().where("billPayPlans", "withdrawal", "980.00").get(0).get("status").getAsString());
    }

    @Test
    public void aWrongCodeOrAnAmountOverTheBalanceIsRefused() throws Exception {
        // The account whose withdrawal screen opens is the one shown.
        Intent account = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://payment"));
        account.putExtra("product_code", 1);
        account.putExtra("costomer_id", 3001);
        AppHost.open(account);
        // The amount of 20000.00 is above this account's balance; "costomer_id" above is an extra
        // key used as it stands.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://withdrawmain"));
        intent.putExtra("amount", "20000.00");
        intent.putExtra("productCode", "1");
        intent.putExtra("accountId", "210000408756");
        intent.putExtra("phoneNum", "13800138000");
        WithdrawMainActivity activity = AppHost.open(intent);

        withdraw(activity, false);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code starts no screen, so no result screen comes before the retry.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // More than the balance of 12860.50: the result screen tells why, and nothing is paid out.
        withdraw(activity, true);
        Intent next = AppHost.next();
        List<String> texts = AppHost.texts(AppHost.open(next));
        assertTrue(texts.contains("提现失败"));
        assertTrue(texts.contains("提现金额超过可提现余额12860.50元"));
        // A refused withdrawal leaves the stored balance at 12860.50.
        assertEquals("12860.50", balance("210000408756"));
    }
}
