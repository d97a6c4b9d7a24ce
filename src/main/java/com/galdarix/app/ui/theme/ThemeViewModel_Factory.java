/*
 * Builds ThemeViewModel objects for Dagger from a provider of the Android Application, which
 * newInstance passes to the view model constructor.
 */
package com.galdarix.app.ui.theme;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThemeViewModel_Factory implements Factory<ThemeViewModel> {
  private final Provider<Application> applicationProvider;

  public ThemeViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ThemeViewModel get() {
    // Nothing is cached, so every call fetches the Application and builds a new view model.
    return newInstance(applicationProvider.get());
  }

  public static ThemeViewModel_Factory create(Provider<Application> applicationProvider) {
    return new ThemeViewModel_Factory(applicationProvider);
  }

  public static ThemeViewModel newInstance(Application application) {
    return new ThemeViewModel(application);
  }
}
