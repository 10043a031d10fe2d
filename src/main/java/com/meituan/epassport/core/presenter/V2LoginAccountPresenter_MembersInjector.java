/*
 * Dagger members injector that fills the EPassportApi reference of a V2LoginAccountPresenter from
 * a Provider. The field it sets, mPassportApi, is not declared in V2LoginAccountPresenter, so it
 * is inherited from the superclass.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class V2LoginAccountPresenter_MembersInjector implements
        MembersInjector<V2LoginAccountPresenter> {
    private final Provider<EPassportApi> mPassportApiProvider;

    public V2LoginAccountPresenter_MembersInjector(
            Provider<EPassportApi> mPassportApiProvider) {
        // The assert runs only when assertions are enabled. Otherwise a null provider goes
        // unnoticed until injectMembers calls get on it.
        assert mPassportApiProvider != null;
        this.mPassportApiProvider = mPassportApiProvider;
    }

    public static MembersInjector<V2LoginAccountPresenter> create(
            Provider<EPassportApi> mPassportApiProvider) {
        return new V2LoginAccountPresenter_MembersInjector(mPassportApiProvider);
    }

    @Override
    public void injectMembers(V2LoginAccountPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPassportApi = mPassportApiProvider.get();
    }

}
