// Callback interface of the coupon code keypad: what the number pad's keys and verify button ask of
// their owner.
package com.dianping.merchant.t.consumereceipt.impl;

public interface DigitalPadImpl {

    /** Types one key, given as its KeyEvent key code. */
    void addSerialNumber(int keyCode);

    /** Verifies the code typed so far. */
    void verifyClick();
}
