/*
 * Builds UserInfoViewModel objects for Dagger from two providers, one for WordPressApi and one for
 * AuthRepository. On each get call, both providers are asked once, and newInstance passes the
 * results to the constructor.
 */
package com.galdarix.app.feature.userinfo;

import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserInfoViewModel_Factory implements Factory<UserInfoViewModel> {
  private final Provider<WordPressApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  public UserInfoViewModel_Factory(Provider<WordPressApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
  }

  @Override
  public UserInfoViewModel get() {
    // The API is fetched first and the auth repository second, matching the constructor's
    // parameter order. Each call builds a new view model.
    return newInstance(apiProvider.get(), authProvider.get());
  }

  public static UserInfoViewModel_Factory create(Provider<WordPressApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    return new UserInfoViewModel_Factory(apiProvider, authProvider);
  }

  public static UserInfoViewModel newInstance(WordPressApi api, AuthRepository auth) {
    return new UserInfoViewModel(api, auth);
  }
}
