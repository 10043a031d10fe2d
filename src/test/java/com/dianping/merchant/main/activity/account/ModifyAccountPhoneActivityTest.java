/*
 * Tests the two-step phone change. sendCode() passes the current-number check with the code the
 * server recorded, then enters 13912349999 on the new-phone screen and asks for its code. check()
 * types a code and submits, and phone() reads the first profile's phone from server state, which
 * the tests compare before and after. The third test clicks without waiting and cancels the
 * progress dialog to check that no next screen starts.
 */
package com.dianping.merchant.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dianping.widget.PhoneNumberLayout;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the phone: a code is sent to the new phone; the right code makes it the account's, a wrong one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ModifyAccountPhoneActivityTest {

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

    private ModifyAccountPhoneActivity sendCode() throws Exception {
        // The phone row first checks a code sent to the current number.
        AppHost.tap(AppHost.view(ModifyAccountInfoActivityTest.open(), "phoneno_item"));
        ModifyAccountSendcodeActivity current = AppHost.open(AppHost.next());
        AppHost.tap(AppHost.view(current, "send_code"));
        // The code is read from server state by the current number, so the test never needs to
        // know how codes are made.
        check(current, host.server.state().where("verifyCodes", "phoneNo", phone()).get(0).get("code").getAsString());
        ModifyAccountPhoneActivity activity = AppHost.open(AppHost.next());
        ((PhoneNumberLayout) AppHost.view(activity, "phone_number")).setPhoneNumber("13912349999");
        AppHost.tap(AppHost.view(activity, "send_code"));
        return activity;
    }

    /**
     * Types a code into the field with id code and taps submit; both screens of the change use
     * these ids.
     */
    private void check(Activity activity, String code) throws Exception {
        ((EditText) AppHost.view(activity, "code")).setText(code);
        AppHost.tap(AppHost.view(activity, "submit"));
    }

    private String phone() {
        // Takes the first entry of accountProfiles as the signed-in account's; refusesAWrongCode
        // expects it to be 13912340001 while unchanged.
        return host.server.state().list("accountProfiles").get(0).get("phoneNo").getAsString();
    }

    @Test
    public void changesThePhoneWithTheSentCode() throws Exception {
        ModifyAccountPhoneActivity activity = sendCode();
        assertEquals("验证码已发送至139****9999", ShadowToast.getTextOfLatestToast());

        // The right code for the new number: the server profile and the app's profile must both
        // hold it and the screen must finish.
        check(activity, host.server.state().where("verifyCodes", "phoneNo", "13912349999").get(0).get("code").getAsString());
        assertEquals("13912349999", phone());
        assertEquals("13912349999", DPApplication.instance().accountService().profile().getString("PhoneNo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAWrongCode() throws Exception {
        ModifyAccountPhoneActivity activity = sendCode();
        String sent = host.server.state().where("verifyCodes", "phoneNo", "13912349999").get(0).get("code").getAsString();

        // The wrong code is whichever of 000000 and 111111 differs from the sent one; the server's
        // phone must stay at 13912340001.
        check(activity, sent.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("13912340001", phone());
    }

    @Test
    public void cancellingTheCheckOpensNoNextStep() throws Exception {
        // The code has come while the send's answer is still on its way; the check is then cancelled.
        AppHost.tap(AppHost.view(ModifyAccountInfoActivityTest.open(), "phoneno_item"));
        ModifyAccountSendcodeActivity current = AppHost.open(AppHost.next());
        // A bare performClick where the other tests use AppHost.tap; the loop then polls server
        // state up to 500 times at 20 ms, about ten seconds, and if no code arrives, get(0) below
        // throws and the test fails.
        AppHost.view(current, "send_code").performClick();
        for (int i = 0; i < 500 && host.server.state().where("verifyCodes", "phoneNo", phone()).isEmpty(); i++) {
            Thread.sleep(20);
        }
        ((EditText) AppHost.view(current, "code")).setText(host.server.state().where("verifyCodes", "phoneNo", phone()).get(0).get("code").getAsString());
        AppHost.view(current, "submit").performClick();
        // Submit is also a bare click; the latest dialog's cancel listener is called directly, and
        // after settle no activity may have been started on the application.
        shadowOf(ShadowDialog.getLatestDialog()).getOnCancelListener().onCancel(ShadowDialog.getLatestDialog());
        AppHost.settle();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
