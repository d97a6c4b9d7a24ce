/*
 * Supplies MoreViewModel instances for Dagger from providers of the more repository, the auth
 * repository and a MoreActionDispatcher. get resolves the three providers per call and passes them
 * to newInstance, which calls the constructor; create only wraps the providers.
 */
package com.galdarix.app.feature.more;

import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.data.repository.MoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoreViewModel_Factory implements Factory<MoreViewModel> {
  private final Provider<MoreRepository> repositoryProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<MoreActionDispatcher> dispatcherProvider;

  public MoreViewModel_Factory(Provider<MoreRepository> repositoryProvider,
      Provider<AuthRepository> authProvider, Provider<MoreActionDispatcher> dispatcherProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authProvider = authProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public MoreViewModel get() {
    // The dispatcher comes from its own provider, so unless that binding is scoped each new view
    // model receives its own MoreActionDispatcher.
    return newInstance(repositoryProvider.get(), authProvider.get(), dispatcherProvider.get());
  }

  public static MoreViewModel_Factory create(Provider<MoreRepository> repositoryProvider,
      Provider<AuthRepository> authProvider, Provider<MoreActionDispatcher> dispatcherProvider) {
    return new MoreViewModel_Factory(repositoryProvider, authProvider, dispatcherProvider);
  }

  /**
   * Direct construction from resolved values, with the same argument order as the MoreViewModel
   * constructor.
   */
  public static MoreViewModel newInstance(MoreRepository repository, AuthRepository auth,
      MoreActionDispatcher dispatcher) {
    return new MoreViewModel(repository, auth, dispatcher);
  }
}
