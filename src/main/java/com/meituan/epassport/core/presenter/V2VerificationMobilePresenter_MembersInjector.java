/*
 * Dagger members injector for V2VerificationMobilePresenter. It sets the presenter's mEPassportApi
 * field from a Provider, either through an instance built by create or through the static
 * injectMEPassportApi helper. Each injection calls get on the provider again.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class V2VerificationMobilePresenter_MembersInjector implements
        MembersInjector<V2VerificationMobilePresenter> {
    private final Provider<EPassportApi> mEPassportApiProvider;

    public V2VerificationMobilePresenter_MembersInjector(
            Provider<EPassportApi> mEPassportApiProvider) {
        // Checked only when assertions are enabled. With them off, a null provider surfaces later
        // as a NullPointerException at get.
        assert mEPassportApiProvider != null;
        this.mEPassportApiProvider = mEPassportApiProvider;
    }

    public static MembersInjector<V2VerificationMobilePresenter> create(
            Provider<EPassportApi> mEPassportApiProvider) {
        return new V2VerificationMobilePresenter_MembersInjector(mEPassportApiProvider);
    }

    @Override
    public void injectMembers(V2VerificationMobilePresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mEPassportApi = mEPassportApiProvider.get();
    }

    /**
     * This helper skips the null check that injectMembers makes, so a null presenter throws
     * NullPointerException at the assignment.
     */
    public static void injectMEPassportApi(
            V2VerificationMobilePresenter instance,
            Provider<EPassportApi> mEPassportApiProvider) {
        instance.mEPassportApi = mEPassportApiProvider.get();
    }

}
