/*
 * A Dagger MembersInjector for YodaVoiceLoginPresenter. It keeps a Provider of EPassportApi and
 * writes the value the Provider yields into the presenter's mEPassportApi field. It does this
 * either through injectMembers or through the static injectMEPassportApi.
 */
package com.meituan.epassport.component.voice;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YodaVoiceLoginPresenter_MembersInjector implements MembersInjector<YodaVoiceLoginPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public YodaVoiceLoginPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {  

    // The assert only runs when Java assertions are enabled. Otherwise a null provider is stored
    // and fails later at get.
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<YodaVoiceLoginPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {  
      return new YodaVoiceLoginPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(YodaVoiceLoginPresenter instance) {  
    // injectMembers rejects a null target with an explicit exception. The static helper has no
    // such check and fails on the field write instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on each injection, so the Provider decides whether instances share one API
    // object.
    instance.mEPassportApi = mEPassportApiProvider.get();
  }

  public static void injectMEPassportApi(YodaVoiceLoginPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {  
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
