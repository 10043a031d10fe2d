// Sign-in SDK's JSON answer of /findaccount/listbymobile (outside code, written from its callers): {"list": [{"login", "part_key"}]}.
package com.meituan.epassport.modules.password.model;

import java.util.List;

/**
 * The accounts bound to one mobile number.
 */
public class AccInfo {

    private List<Account> list;

    public List<Account> getList() {
        return list;
    }

    public static class Account {
        public String login;
        public String part_key;
    }
}
