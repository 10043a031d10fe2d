/*
 * A Dagger MembersInjector for YodaVoicePresenter. It holds a Provider of EPassportApi and writes
 * the value the Provider yields into the presenter's mEPassportApi field. It does this either
 * through injectMembers or through the static injectMEPassportApi.
 */
package com.meituan.epassport.component.voice;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YodaVoicePresenter_MembersInjector implements MembersInjector<YodaVoicePresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public YodaVoicePresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {  

    // Checked only when assertions are enabled. A null provider otherwise surfaces later as an
    // exception from get.
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<YodaVoicePresenter> create(Provider<EPassportApi> mEPassportApiProvider) {  
      return new YodaVoicePresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(YodaVoicePresenter instance) {  
    // A null target gets an explicit NullPointerException here. The static helper has no such
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so the Provider decides how the API instance is scoped.
    instance.mEPassportApi = mEPassportApiProvider.get();
  }

  public static void injectMEPassportApi(YodaVoicePresenter instance, Provider<EPassportApi> mEPassportApiProvider) {  
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
