/*
 * Fills the `@Inject` field `mEPassportApi` of an `SMSVerificationPresenter` by asking a Dagger
 * `Provider` for an `EPassportApi`. The provider is queried again on each injection.
 */
package com.meituan.epassport.component;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SMSVerificationPresenter_MembersInjector implements MembersInjector<SMSVerificationPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public SMSVerificationPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {
    // A plain Java `assert`, so it is checked only when assertions are enabled.
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<SMSVerificationPresenter> create(
      Provider<EPassportApi> mEPassportApiProvider) {
    return new SMSVerificationPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(SMSVerificationPresenter instance) {
    // A null target fails fast with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEPassportApi = mEPassportApiProvider.get();
  }

  public static void injectMEPassportApi(
      SMSVerificationPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    // Static variant that takes the provider per call and does no null check on the instance.
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
