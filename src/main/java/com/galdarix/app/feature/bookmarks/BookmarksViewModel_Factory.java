/*
 * Builds BookmarksViewModel objects for Dagger from two providers. Each get() call reads both
 * providers and passes the results to newInstance, which calls the constructor. create() is the
 * static entry point that the component wiring uses. newInstance lets a caller that already holds
 * both use cases build the view model without providers.
 */
package com.galdarix.app.feature.bookmarks;

import com.galdarix.app.domain.usecase.RemoveBookmarkUseCase;
import com.galdarix.app.domain.usecase.SyncBookmarksUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarksViewModel_Factory implements Factory<BookmarksViewModel> {
  private final Provider<SyncBookmarksUseCase> syncBookmarksProvider;

  private final Provider<RemoveBookmarkUseCase> removeBookmarkProvider;

  public BookmarksViewModel_Factory(Provider<SyncBookmarksUseCase> syncBookmarksProvider,
      Provider<RemoveBookmarkUseCase> removeBookmarkProvider) {
    // The constructor only stores the providers and resolves nothing, so no use case is obtained
    // until get() runs.
    this.syncBookmarksProvider = syncBookmarksProvider;
    this.removeBookmarkProvider = removeBookmarkProvider;
  }

  @Override
  public BookmarksViewModel get() {
    // Java evaluates arguments left to right, so the sync provider is read before the remove
    // provider. Nothing is cached here, so every call returns a new view model.
    return newInstance(syncBookmarksProvider.get(), removeBookmarkProvider.get());
  }

  public static BookmarksViewModel_Factory create(
      Provider<SyncBookmarksUseCase> syncBookmarksProvider,
      Provider<RemoveBookmarkUseCase> removeBookmarkProvider) {
    return new BookmarksViewModel_Factory(syncBookmarksProvider, removeBookmarkProvider);
  }

  public static BookmarksViewModel newInstance(SyncBookmarksUseCase syncBookmarks,
      RemoveBookmarkUseCase removeBookmark) {
    return new BookmarksViewModel(syncBookmarks, removeBookmark);
  }
}
