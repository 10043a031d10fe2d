/*
 * Dagger members injector that fills AddAccountPresenter.mEPassportApi by calling get on a
 * Provider at each injection. injectMembers rejects a null target with a NullPointerException,
 * while the static injectMEPassportApi sets the field without that check. The constructor's
 * non-null assert on the provider only takes effect when assertions are enabled.
 */
package com.meituan.epassport.modules.addAccount;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAccountPresenter_MembersInjector implements MembersInjector<AddAccountPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public AddAccountPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<AddAccountPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {
    return new AddAccountPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(AddAccountPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEPassportApi = mEPassportApiProvider.get();
  }

  public static void injectMEPassportApi(AddAccountPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
