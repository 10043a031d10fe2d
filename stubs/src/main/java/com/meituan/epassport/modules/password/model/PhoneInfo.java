// Sign-in SDK's JSON answer of /findaccount/maskmobile (outside code, written from its callers): {"maskMobile": "138****0000"}.
package com.meituan.epassport.modules.password.model;

/**
 * The masked mobile number bound to the account.
 */
public class PhoneInfo {
    public String maskMobile;
}
