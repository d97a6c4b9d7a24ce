/*
 * Builds NovelDetailViewModel objects for Dagger from twelve providers: eight use cases followed
 * by four data-layer objects. The constructor and create() only store the providers. get() reads
 * all twelve and hands the results to newInstance, which passes them to the view model's
 * constructor in the same order. Nothing is cached, so each get() call gives a new view model. The
 * field order, the parameter order of the constructor and of create(), and the argument order in
 * get() and newInstance all follow one sequence, and a change to the view model's constructor must
 * be repeated in each of them.
 */
package com.galdarix.app.feature.detail;

import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.data.repository.DeviceIdentity;
import com.galdarix.app.data.repository.NetdiskRepository;
import com.galdarix.app.domain.usecase.AddBookmarkUseCase;
import com.galdarix.app.domain.usecase.GetCommentsUseCase;
import com.galdarix.app.domain.usecase.GetNovelDetailUseCase;
import com.galdarix.app.domain.usecase.GetNovelListUseCase;
import com.galdarix.app.domain.usecase.IsBookmarkedUseCase;
import com.galdarix.app.domain.usecase.PostCommentUseCase;
import com.galdarix.app.domain.usecase.RemoveBookmarkUseCase;
import com.galdarix.app.domain.usecase.ToggleLikeUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NovelDetailViewModel_Factory implements Factory<NovelDetailViewModel> {
  /**
   * The first eight providers supply use cases and occupy constructor positions one through eight.
   */
  private final Provider<GetNovelDetailUseCase> getNovelDetailProvider;

  private final Provider<GetNovelListUseCase> getNovelListProvider;

  private final Provider<GetCommentsUseCase> getCommentsProvider;

  private final Provider<PostCommentUseCase> postCommentProvider;

  private final Provider<IsBookmarkedUseCase> isBookmarkedProvider;

  private final Provider<AddBookmarkUseCase> addBookmarkProvider;

  private final Provider<RemoveBookmarkUseCase> removeBookmarkProvider;

  private final Provider<ToggleLikeUseCase> toggleLikeProvider;

  /**
   * The last four providers supply the repositories, the API and the device identity, in positions
   * nine through twelve.
   */
  private final Provider<AuthRepository> authProvider;

  private final Provider<NetdiskRepository> netdiskRepositoryProvider;

  private final Provider<WordPressApi> apiProvider;

  private final Provider<DeviceIdentity> identityProvider;

  /**
   * No provider is called here, so a dependency that fails to build surfaces only when get() runs.
   */
  public NovelDetailViewModel_Factory(Provider<GetNovelDetailUseCase> getNovelDetailProvider,
      Provider<GetNovelListUseCase> getNovelListProvider,
      Provider<GetCommentsUseCase> getCommentsProvider,
      Provider<PostCommentUseCase> postCommentProvider,
      Provider<IsBookmarkedUseCase> isBookmarkedProvider,
      Provider<AddBookmarkUseCase> addBookmarkProvider,
      Provider<RemoveBookmarkUseCase> removeBookmarkProvider,
      Provider<ToggleLikeUseCase> toggleLikeProvider, Provider<AuthRepository> authProvider,
      Provider<NetdiskRepository> netdiskRepositoryProvider, Provider<WordPressApi> apiProvider,
      Provider<DeviceIdentity> identityProvider) {
    this.getNovelDetailProvider = getNovelDetailProvider;
    this.getNovelListProvider = getNovelListProvider;
    this.getCommentsProvider = getCommentsProvider;
    this.postCommentProvider = postCommentProvider;
    this.isBookmarkedProvider = isBookmarkedProvider;
    this.addBookmarkProvider = addBookmarkProvider;
    this.removeBookmarkProvider = removeBookmarkProvider;
    this.toggleLikeProvider = toggleLikeProvider;
    this.authProvider = authProvider;
    this.netdiskRepositoryProvider = netdiskRepositoryProvider;
    this.apiProvider = apiProvider;
    this.identityProvider = identityProvider;
  }

  @Override
  public NovelDetailViewModel get() {
    // Java evaluates arguments left to right, so the providers are read in field order. If one
    // throws, the providers after it are never read and no view model is built. Every provider is
    // read on every call.
    return newInstance(getNovelDetailProvider.get(), getNovelListProvider.get(), getCommentsProvider.get(), postCommentProvider.get(), isBookmarkedProvider.get(), addBookmarkProvider.get(), removeBookmarkProvider.get(), toggleLikeProvider.get(), authProvider.get(), netdiskRepositoryProvider.get(), apiProvider.get(), identityProvider.get());
  }

  /**
   * Takes the same twelve providers, in the same order as the constructor, and wraps them in a new
   * factory. This static method is the entry point the component wiring uses.
   */
  public static NovelDetailViewModel_Factory create(
      Provider<GetNovelDetailUseCase> getNovelDetailProvider,
      Provider<GetNovelListUseCase> getNovelListProvider,
      Provider<GetCommentsUseCase> getCommentsProvider,
      Provider<PostCommentUseCase> postCommentProvider,
      Provider<IsBookmarkedUseCase> isBookmarkedProvider,
      Provider<AddBookmarkUseCase> addBookmarkProvider,
      Provider<RemoveBookmarkUseCase> removeBookmarkProvider,
      Provider<ToggleLikeUseCase> toggleLikeProvider, Provider<AuthRepository> authProvider,
      Provider<NetdiskRepository> netdiskRepositoryProvider, Provider<WordPressApi> apiProvider,
      Provider<DeviceIdentity> identityProvider) {
    return new NovelDetailViewModel_Factory(getNovelDetailProvider, getNovelListProvider, getCommentsProvider, postCommentProvider, isBookmarkedProvider, addBookmarkProvider, removeBookmarkProvider, toggleLikeProvider, authProvider, netdiskRepositoryProvider, apiProvider, identityProvider);
  }

  /**
   * Builds the view model directly from resolved dependencies, with no providers involved. get()
   * also routes through this method, so the constructor call lives in one place.
   */
  public static NovelDetailViewModel newInstance(GetNovelDetailUseCase getNovelDetail,
      GetNovelListUseCase getNovelList, GetCommentsUseCase getComments,
      PostCommentUseCase postComment, IsBookmarkedUseCase isBookmarked,
      AddBookmarkUseCase addBookmark, RemoveBookmarkUseCase removeBookmark,
      ToggleLikeUseCase toggleLike, AuthRepository auth, NetdiskRepository netdiskRepository,
      WordPressApi api, DeviceIdentity identity) {
    return new NovelDetailViewModel(getNovelDetail, getNovelList, getComments, postComment, isBookmarked, addBookmark, removeBookmark, toggleLike, auth, netdiskRepository, api, identity);
  }
}
