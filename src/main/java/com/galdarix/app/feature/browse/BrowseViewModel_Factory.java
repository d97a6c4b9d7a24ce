/*
 * Builds BrowseViewModel objects for Dagger from three use-case providers: the novel list,
 * categories and tags. get() reads each provider once and passes the results to newInstance, which
 * calls the constructor. create() is the static entry point for the component wiring. newInstance
 * builds the view model directly when the use cases are already in hand.
 */
package com.galdarix.app.feature.browse;

import com.galdarix.app.domain.usecase.GetCategoriesUseCase;
import com.galdarix.app.domain.usecase.GetNovelListUseCase;
import com.galdarix.app.domain.usecase.GetTagsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BrowseViewModel_Factory implements Factory<BrowseViewModel> {
  private final Provider<GetNovelListUseCase> getListProvider;

  private final Provider<GetCategoriesUseCase> getCategoriesProvider;

  private final Provider<GetTagsUseCase> getTagsProvider;

  public BrowseViewModel_Factory(Provider<GetNovelListUseCase> getListProvider,
      Provider<GetCategoriesUseCase> getCategoriesProvider,
      Provider<GetTagsUseCase> getTagsProvider) {
    // The constructor only stores the providers. None is called until get().
    this.getListProvider = getListProvider;
    this.getCategoriesProvider = getCategoriesProvider;
    this.getTagsProvider = getTagsProvider;
  }

  @Override
  public BrowseViewModel get() {
    // Arguments are evaluated left to right, so the providers are read in the order list,
    // categories, tags, matching the constructor's parameters. No instance is kept, so each call
    // returns a new BrowseViewModel.
    return newInstance(getListProvider.get(), getCategoriesProvider.get(), getTagsProvider.get());
  }

  public static BrowseViewModel_Factory create(Provider<GetNovelListUseCase> getListProvider,
      Provider<GetCategoriesUseCase> getCategoriesProvider,
      Provider<GetTagsUseCase> getTagsProvider) {
    return new BrowseViewModel_Factory(getListProvider, getCategoriesProvider, getTagsProvider);
  }

  public static BrowseViewModel newInstance(GetNovelListUseCase getList,
      GetCategoriesUseCase getCategories, GetTagsUseCase getTags) {
    // The arguments are passed through unchanged in the constructor's order.
    return new BrowseViewModel(getList, getCategories, getTags);
  }
}
