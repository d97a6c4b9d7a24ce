/*
 * Builds SearchViewModel objects for Dagger from three providers, one each for
 * SearchNovelsUseCase, GetHotKeywordsUseCase and GetCachedHotKeywordsUseCase. The constructor
 * stores the providers, and get pulls one object from each and passes them to newInstance. The
 * static create and newInstance methods let callers build the factory, or the view model itself,
 * without going through the constructor.
 */
package com.galdarix.app.feature.search;

import com.galdarix.app.domain.usecase.GetCachedHotKeywordsUseCase;
import com.galdarix.app.domain.usecase.GetHotKeywordsUseCase;
import com.galdarix.app.domain.usecase.SearchNovelsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SearchNovelsUseCase> searchUseCaseProvider;

  private final Provider<GetHotKeywordsUseCase> getHotKeywordsProvider;

  private final Provider<GetCachedHotKeywordsUseCase> getCachedHotKeywordsProvider;

  public SearchViewModel_Factory(Provider<SearchNovelsUseCase> searchUseCaseProvider,
      Provider<GetHotKeywordsUseCase> getHotKeywordsProvider,
      Provider<GetCachedHotKeywordsUseCase> getCachedHotKeywordsProvider) {
    this.searchUseCaseProvider = searchUseCaseProvider;
    this.getHotKeywordsProvider = getHotKeywordsProvider;
    this.getCachedHotKeywordsProvider = getCachedHotKeywordsProvider;
  }

  @Override
  public SearchViewModel get() {
    // The providers are read in the constructor's parameter order: search, hot keywords, then
    // cached hot keywords. Each call yields a fresh view model, and whether the use cases are
    // shared depends on each provider.
    return newInstance(searchUseCaseProvider.get(), getHotKeywordsProvider.get(), getCachedHotKeywordsProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<SearchNovelsUseCase> searchUseCaseProvider,
      Provider<GetHotKeywordsUseCase> getHotKeywordsProvider,
      Provider<GetCachedHotKeywordsUseCase> getCachedHotKeywordsProvider) {
    return new SearchViewModel_Factory(searchUseCaseProvider, getHotKeywordsProvider, getCachedHotKeywordsProvider);
  }

  public static SearchViewModel newInstance(SearchNovelsUseCase searchUseCase,
      GetHotKeywordsUseCase getHotKeywords, GetCachedHotKeywordsUseCase getCachedHotKeywords) {
    return new SearchViewModel(searchUseCase, getHotKeywords, getCachedHotKeywords);
  }
}
