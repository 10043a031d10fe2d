/*
 * Dagger members injector that fills AbsAccountPresenter's package-visible mPassportApi from a
 * Provider; create builds one for a given provider, and injection must happen before execLogin
 * uses the API.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbsAccountPresenter_MembersInjector implements MembersInjector<AbsAccountPresenter> {

  private final Provider<EPassportApi> mPassportApiProvider;

  public AbsAccountPresenter_MembersInjector(Provider<EPassportApi> mPassportApiProvider) {
    // The assert runs only when JVM assertions are enabled; otherwise a null provider fails later
    // at get().
    assert mPassportApiProvider != null;
    this.mPassportApiProvider = mPassportApiProvider;
  }

  public static MembersInjector<AbsAccountPresenter> create(
      Provider<EPassportApi> mPassportApiProvider) {
    return new AbsAccountPresenter_MembersInjector(mPassportApiProvider);
  }

  @Override
  public void injectMembers(AbsAccountPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether presenters share one API instance depends on
    // the provider.
    instance.mPassportApi = mPassportApiProvider.get();
  }

  /**
   * Static variant that takes the provider per call and does not null-check the instance.
   */
  public static void injectMPassportApi(AbsAccountPresenter instance, Provider<EPassportApi> mPassportApiProvider) {
    instance.mPassportApi = mPassportApiProvider.get();
  }
}
