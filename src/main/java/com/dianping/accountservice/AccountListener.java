package com.dianping.accountservice;

/**
 * Hears of changes to the signed-in account.
 */
public interface AccountListener {

    /**
     * The user signed in, signed out or switched account.
     */
    void onAccountChanged(AccountService sender);

    /**
     * The profile of the same account changed.
     */
    void onProfileChanged(AccountService sender);
}
