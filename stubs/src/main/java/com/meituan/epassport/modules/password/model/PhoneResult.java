// Sign-in SDK's JSON answer of the SMS and phone calls (outside code, written from its callers): {"result": 1}.
package com.meituan.epassport.modules.password.model;

/**
 * result 1 means the code was sent, checked or the change made.
 */
public class PhoneResult {
    public int result;
}
