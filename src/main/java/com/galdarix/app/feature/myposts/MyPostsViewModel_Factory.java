/*
 * Builds MyPostsViewModel for Dagger from two providers saved by the constructor; each get() draws
 * an auth repository and a posts use case from them and forwards both, in that order, to
 * newInstance.
 */
package com.galdarix.app.feature.myposts;

import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.domain.usecase.GetMyPostsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyPostsViewModel_Factory implements Factory<MyPostsViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<GetMyPostsUseCase> getMyPostsProvider;

  public MyPostsViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<GetMyPostsUseCase> getMyPostsProvider) {
    this.authProvider = authProvider;
    this.getMyPostsProvider = getMyPostsProvider;
  }

  @Override
  public MyPostsViewModel get() {
    // Each call constructs a separate view model; the factory caches neither the result nor its
    // inputs.
    return newInstance(authProvider.get(), getMyPostsProvider.get());
  }

  public static MyPostsViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<GetMyPostsUseCase> getMyPostsProvider) {
    return new MyPostsViewModel_Factory(authProvider, getMyPostsProvider);
  }

  public static MyPostsViewModel newInstance(AuthRepository auth, GetMyPostsUseCase getMyPosts) {
    return new MyPostsViewModel(auth, getMyPosts);
  }
}
