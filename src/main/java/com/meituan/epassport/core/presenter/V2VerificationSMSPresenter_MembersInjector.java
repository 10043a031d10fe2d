/*
 * Dagger members injector for V2VerificationSMSPresenter. It sets the package-private
 * mEPassportApi field from a Provider, either through an instance made by create or through the
 * static injectMEPassportApi helper. Each injection calls get on the provider again.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class V2VerificationSMSPresenter_MembersInjector implements
        MembersInjector<V2VerificationSMSPresenter> {
    private final Provider<EPassportApi> mEPassportApiProvider;

    public V2VerificationSMSPresenter_MembersInjector(
            Provider<EPassportApi> mEPassportApiProvider) {
        // Checked only when assertions are enabled. With them off, a null provider fails later
        // when injectMembers calls get.
        assert mEPassportApiProvider != null;
        this.mEPassportApiProvider = mEPassportApiProvider;
    }

    public static MembersInjector<V2VerificationSMSPresenter> create(
            Provider<EPassportApi> mEPassportApiProvider) {
        return new V2VerificationSMSPresenter_MembersInjector(mEPassportApiProvider);
    }

    @Override
    public void injectMembers(V2VerificationSMSPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mEPassportApi = mEPassportApiProvider.get();
    }

    /**
     * This helper skips the null check that injectMembers makes, so a null presenter throws
     * NullPointerException at the assignment.
     */
    public static void injectMEPassportApi(V2VerificationSMSPresenter instance,
                                           Provider<EPassportApi> mEPassportApiProvider) {
        instance.mEPassportApi = mEPassportApiProvider.get();
    }
}
