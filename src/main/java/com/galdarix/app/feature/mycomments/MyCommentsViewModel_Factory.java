/*
 * Supplies MyCommentsViewModel objects to Dagger: the two providers are kept from construction,
 * and each get() asks both for a value and passes them, auth repository first, to newInstance,
 * which calls the constructor.
 */
package com.galdarix.app.feature.mycomments;

import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.domain.usecase.GetMyCommentsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyCommentsViewModel_Factory implements Factory<MyCommentsViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<GetMyCommentsUseCase> getMyCommentsProvider;

  public MyCommentsViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<GetMyCommentsUseCase> getMyCommentsProvider) {
    this.authProvider = authProvider;
    this.getMyCommentsProvider = getMyCommentsProvider;
  }

  @Override
  public MyCommentsViewModel get() {
    // Nothing is cached here, so a second get() yields a second view model.
    return newInstance(authProvider.get(), getMyCommentsProvider.get());
  }

  public static MyCommentsViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<GetMyCommentsUseCase> getMyCommentsProvider) {
    return new MyCommentsViewModel_Factory(authProvider, getMyCommentsProvider);
  }

  /**
   * Static, so it also works for callers that already hold both dependencies.
   */
  public static MyCommentsViewModel newInstance(AuthRepository auth,
      GetMyCommentsUseCase getMyComments) {
    return new MyCommentsViewModel(auth, getMyComments);
  }
}
