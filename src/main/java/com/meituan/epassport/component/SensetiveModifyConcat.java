package com.meituan.epassport.component;

import java.util.HashMap;

/**
 * Completing the sensitive account fields (login, shop name, contact) after login.
 */
public interface SensetiveModifyConcat {

    interface View {

        void showProgress();

        void dissProgress();

        void onSuccess();

        void onFail(String msg);

        boolean isAlive();
    }

    interface Presenter {

        void modify(HashMap<String, String> params);

        void destroy();
    }
}
