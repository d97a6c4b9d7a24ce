/*
 * Builds HomeViewModel instances for Dagger from three providers: the live home-feed use case, the
 * cached home-feed use case and the WordPress API. create only wraps the providers. get resolves
 * each provider once per call and hands the results to newInstance, which calls the HomeViewModel
 * constructor directly.
 */
package com.galdarix.app.feature.home;

import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.domain.usecase.GetCachedHomeFeedUseCase;
import com.galdarix.app.domain.usecase.GetHomeFeedUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<GetHomeFeedUseCase> getHomeFeedProvider;

  private final Provider<GetCachedHomeFeedUseCase> getCachedHomeFeedProvider;

  private final Provider<WordPressApi> apiProvider;

  public HomeViewModel_Factory(Provider<GetHomeFeedUseCase> getHomeFeedProvider,
      Provider<GetCachedHomeFeedUseCase> getCachedHomeFeedProvider,
      Provider<WordPressApi> apiProvider) {
    this.getHomeFeedProvider = getHomeFeedProvider;
    this.getCachedHomeFeedProvider = getCachedHomeFeedProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public HomeViewModel get() {
    // Every call asks each provider again, so whether instances are shared depends on each
    // provider's binding, not on this factory; a null provider passed to create fails only here.
    return newInstance(getHomeFeedProvider.get(), getCachedHomeFeedProvider.get(), apiProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<GetHomeFeedUseCase> getHomeFeedProvider,
      Provider<GetCachedHomeFeedUseCase> getCachedHomeFeedProvider,
      Provider<WordPressApi> apiProvider) {
    return new HomeViewModel_Factory(getHomeFeedProvider, getCachedHomeFeedProvider, apiProvider);
  }

  /**
   * Takes already resolved values in constructor order, so it can build the view model without
   * providers; get delegates here.
   */
  public static HomeViewModel newInstance(GetHomeFeedUseCase getHomeFeed,
      GetCachedHomeFeedUseCase getCachedHomeFeed, WordPressApi api) {
    return new HomeViewModel(getHomeFeed, getCachedHomeFeed, api);
  }
}
