/*
 * Dagger MembersInjector that fills the mEPassportApi field of a WeakPasswordPresenter from a
 * Provider given at construction. injectMembers rejects a null instance with a
 * NullPointerException, then writes the field; the static injectMEPassportApi writes the same
 * field without the null check.
 */
package com.meituan.epassport.component;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeakPasswordPresenter_MembersInjector implements MembersInjector<WeakPasswordPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public WeakPasswordPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<WeakPasswordPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {
    return new WeakPasswordPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(WeakPasswordPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether presenters share one EPassportApi depends on
    // the provider's scope.
    instance.mEPassportApi = mEPassportApiProvider.get();
  }

  public static void injectMEPassportApi(WeakPasswordPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
