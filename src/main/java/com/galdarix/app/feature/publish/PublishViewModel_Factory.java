/*
 * Builds PublishViewModel for Dagger from three providers kept by the constructor: auth
 * repository, WordPress API and post-creation use case. Each get() draws one value from each
 * provider, in that order, and passes them to newInstance, which calls the view model constructor.
 */
package com.galdarix.app.feature.publish;

import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.domain.usecase.CreatePostUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PublishViewModel_Factory implements Factory<PublishViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<WordPressApi> apiProvider;

  private final Provider<CreatePostUseCase> createPostProvider;

  public PublishViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<WordPressApi> apiProvider, Provider<CreatePostUseCase> createPostProvider) {
    this.authProvider = authProvider;
    this.apiProvider = apiProvider;
    this.createPostProvider = createPostProvider;
  }

  @Override
  public PublishViewModel get() {
    // Order must stay auth, API, use case to match the constructor; a second get() yields a
    // separate view model.
    return newInstance(authProvider.get(), apiProvider.get(), createPostProvider.get());
  }

  public static PublishViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<WordPressApi> apiProvider, Provider<CreatePostUseCase> createPostProvider) {
    return new PublishViewModel_Factory(authProvider, apiProvider, createPostProvider);
  }

  public static PublishViewModel newInstance(AuthRepository auth, WordPressApi api,
      CreatePostUseCase createPost) {
    return new PublishViewModel(auth, api, createPost);
  }
}
