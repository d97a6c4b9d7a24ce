/*
 * Builds CommunityViewModel objects for Dagger. get() reads the single WordPressApi provider and
 * passes its result to newInstance, which calls the constructor. create() is the static entry
 * point for the component wiring.
 */
package com.galdarix.app.feature.community;

import com.galdarix.app.data.remote.WordPressApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommunityViewModel_Factory implements Factory<CommunityViewModel> {
  private final Provider<WordPressApi> apiProvider;

  public CommunityViewModel_Factory(Provider<WordPressApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CommunityViewModel get() {
    // The provider is read on each call and no view model is cached, so every call yields a new
    // instance.
    return newInstance(apiProvider.get());
  }

  public static CommunityViewModel_Factory create(Provider<WordPressApi> apiProvider) {
    return new CommunityViewModel_Factory(apiProvider);
  }

  public static CommunityViewModel newInstance(WordPressApi api) {
    return new CommunityViewModel(api);
  }
}
