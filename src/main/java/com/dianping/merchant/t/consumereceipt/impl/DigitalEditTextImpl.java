// Callback interface of the coupon code keypad: what the code field's delete and clear buttons ask
// of their owner.
package com.dianping.merchant.t.consumereceipt.impl;

public interface DigitalEditTextImpl {

    /** Removes the last typed character. */
    void deleteSerialNumber();

    /** Clears the whole code. */
    void resetSerialNumber();
}
