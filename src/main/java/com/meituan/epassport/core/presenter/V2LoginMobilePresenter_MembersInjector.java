/*
 * Dagger members injector for V2LoginMobilePresenter. It assigns the presenter's mEPassportApi
 * field from a Provider, either through an instance built by create or through the static
 * injectMEPassportApi helper. Each injection calls get on the provider again.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class V2LoginMobilePresenter_MembersInjector implements
        MembersInjector<V2LoginMobilePresenter> {
    private final Provider<EPassportApi> mEPassportApiProvider;

    public V2LoginMobilePresenter_MembersInjector(
            Provider<EPassportApi> mEPassportApiProvider) {
        // Checked only when assertions are enabled. With them off, a null provider fails later
        // when get is called.
        assert mEPassportApiProvider != null;
        this.mEPassportApiProvider = mEPassportApiProvider;
    }

    public static MembersInjector<V2LoginMobilePresenter> create(
            Provider<EPassportApi> mEPassportApiProvider) {
        return new V2LoginMobilePresenter_MembersInjector(mEPassportApiProvider);
    }

    @Override
    public void injectMembers(V2LoginMobilePresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mEPassportApi = mEPassportApiProvider.get();
    }

    /**
     * Unlike injectMembers, this helper does not null-check the presenter, so a null instance
     * throws NullPointerException at the assignment.
     */
    public static void injectMEPassportApi(V2LoginMobilePresenter instance,
                                           Provider<EPassportApi> mEPassportApiProvider) {
        instance.mEPassportApi = mEPassportApiProvider.get();
    }
}
