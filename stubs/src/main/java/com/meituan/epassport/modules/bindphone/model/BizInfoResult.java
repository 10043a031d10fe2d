// Sign-in SDK's JSON answer of /bizapi/bizinfo (outside code, written from its callers): {"bindMobile": 1, "phone", "intercode"}.
package com.meituan.epassport.modules.bindphone.model;

/**
 * The signed-in account's phone binding: bindMobile 1 when a number is bound.
 */
public class BizInfoResult {
    private int bindMobile;
    private String phone;
    private int intercode;

    public int getBindMobile() {
        return bindMobile;
    }

    public String getPhone() {
        return phone;
    }

    public int getIntercode() {
        return intercode;
    }
}
