/*
 * Builds MoreActionDispatcher instances for Dagger from providers of a Context, a click tracker,
 * the WordPress API and the auth repository. create stores the providers. get resolves each of
 * them once per call and passes the values to newInstance, which calls the dispatcher constructor.
 * Each get therefore returns a new dispatcher, and how widely the dependencies are shared depends
 * on their bindings.
 */
package com.galdarix.app.feature.more;

import android.content.Context;

import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.data.repository.MoreClickTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoreActionDispatcher_Factory implements Factory<MoreActionDispatcher> {
  private final Provider<Context> contextProvider;

  private final Provider<MoreClickTracker> trackerProvider;

  private final Provider<WordPressApi> apiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public MoreActionDispatcher_Factory(Provider<Context> contextProvider,
      Provider<MoreClickTracker> trackerProvider, Provider<WordPressApi> apiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.trackerProvider = trackerProvider;
    this.apiProvider = apiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MoreActionDispatcher get() {
    // Arguments follow constructor order; all four types differ, so a swap is a compile error.
    return newInstance(contextProvider.get(), trackerProvider.get(), apiProvider.get(), authRepositoryProvider.get());
  }

  public static MoreActionDispatcher_Factory create(Provider<Context> contextProvider,
      Provider<MoreClickTracker> trackerProvider, Provider<WordPressApi> apiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new MoreActionDispatcher_Factory(contextProvider, trackerProvider, apiProvider, authRepositoryProvider);
  }

  /**
   * Builds the dispatcher from already resolved values, letting callers skip providers; get relies
   * on it so construction happens in one place.
   */
  public static MoreActionDispatcher newInstance(Context context, MoreClickTracker tracker,
      WordPressApi api, AuthRepository authRepository) {
    return new MoreActionDispatcher(context, tracker, api, authRepository);
  }
}
