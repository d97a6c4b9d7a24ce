/*
 * Creates NotificationsViewModel for Dagger: the API and auth repository providers are stored
 * once, and get() takes one value from each and passes them to newInstance.
 */
package com.galdarix.app.feature.notifications;

import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<WordPressApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  public NotificationsViewModel_Factory(Provider<WordPressApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // The API goes first and the auth repository second, matching the constructor's parameter
    // order.
    return newInstance(apiProvider.get(), authProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<WordPressApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    return new NotificationsViewModel_Factory(apiProvider, authProvider);
  }

  /**
   * Static entry point that needs no providers, only the two ready dependencies.
   */
  public static NotificationsViewModel newInstance(WordPressApi api, AuthRepository auth) {
    return new NotificationsViewModel(api, auth);
  }
}
