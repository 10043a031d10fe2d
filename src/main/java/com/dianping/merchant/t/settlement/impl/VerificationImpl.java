/*
 * Callbacks a verification view uses to report success, failure or a message.
 */
package com.dianping.merchant.t.settlement.impl;

public interface VerificationImpl {
    void verificationSuccess();
    void verificationfaile(String text);
    void showMessage(String text);
}
