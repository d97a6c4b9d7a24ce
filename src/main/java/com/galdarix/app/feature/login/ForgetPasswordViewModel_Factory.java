/*
 * Supplies ForgetPasswordViewModel instances to Dagger. get draws an AuthRepository from the
 * stored provider on each call and passes it to newInstance, which invokes the constructor; create
 * only wraps a provider.
 */
package com.galdarix.app.feature.login;

import com.galdarix.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForgetPasswordViewModel_Factory implements Factory<ForgetPasswordViewModel> {
  private final Provider<AuthRepository> authProvider;

  public ForgetPasswordViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public ForgetPasswordViewModel get() {
    // A fresh view model is built on every call, and the repository instance depends on the
    // provider's binding.
    return newInstance(authProvider.get());
  }

  public static ForgetPasswordViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new ForgetPasswordViewModel_Factory(authProvider);
  }

  public static ForgetPasswordViewModel newInstance(AuthRepository auth) {
    return new ForgetPasswordViewModel(auth);
  }
}
