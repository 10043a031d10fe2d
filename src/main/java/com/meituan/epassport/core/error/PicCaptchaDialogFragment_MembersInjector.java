/*
 * Sets the fragment's package-visible ePassportApi field by calling the provider's get each time
 * an injection is requested.
 */
package com.meituan.epassport.core.error;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PicCaptchaDialogFragment_MembersInjector
    implements MembersInjector<PicCaptchaDialogFragment> {
  private final Provider<EPassportApi> ePassportApiProvider;

  public PicCaptchaDialogFragment_MembersInjector(Provider<EPassportApi> ePassportApiProvider) {
    // This is checked only when assertions are enabled; otherwise a null provider fails later, at
    // get.
    assert ePassportApiProvider != null;
    this.ePassportApiProvider = ePassportApiProvider;
  }

  public static MembersInjector<PicCaptchaDialogFragment> create(
      Provider<EPassportApi> ePassportApiProvider) {  
    return new PicCaptchaDialogFragment_MembersInjector(ePassportApiProvider);
  }

  @Override
  public void injectMembers(PicCaptchaDialogFragment instance) {
    // Fails fast on a null target rather than at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.ePassportApi = ePassportApiProvider.get();
  }

  /**
   * The static variant skips the null check on the instance.
   */
  public static void injectEPassportApi(
      PicCaptchaDialogFragment instance, Provider<EPassportApi> ePassportApiProvider) {
    instance.ePassportApi = ePassportApiProvider.get();
  }
}
