/*
 * Checks that when both of SnackBarHelper's start methods fail, no local broadcast receiver is
 * left listening for the action made from the calling activity's hash code.
 */
package com.sankuai.meituan.android.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnackBarHelperTest {

    @Test
    public void aFailedStartLeavesNoReceiverRegistered() {
        // With activity checking on, Robolectric fails a start for any intent that no activity
        // resolves, which is what makes both starts fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        // No activity handles this action, so both starts fail.
        SnackBarHelper.startActivity(from, new Intent("snackbar.test.UNHANDLED"));
        SnackBarHelper.startActivityForResult(from, new Intent("snackbar.test.UNHANDLED"), 1);

        // sendBroadcast returns false when no receiver matches the action, so the assertion proves
        // none was left registered.
        Intent message = new Intent(Integer.toString(from.hashCode()));
        assertFalse(LocalBroadcastManager.getInstance(from).sendBroadcast(message));
    }
}
