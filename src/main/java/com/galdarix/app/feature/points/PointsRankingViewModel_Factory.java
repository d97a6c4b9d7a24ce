/*
 * Produces PointsRankingViewModel for Dagger: a novel repository provider and an auth repository
 * provider are saved at construction, and get() asks each for a value and hands them, novel
 * repository first, to newInstance.
 */
package com.galdarix.app.feature.points;

import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.data.repository.NovelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PointsRankingViewModel_Factory implements Factory<PointsRankingViewModel> {
  private final Provider<NovelRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public PointsRankingViewModel_Factory(Provider<NovelRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public PointsRankingViewModel get() {
    // No result is kept, so every get() constructs a new view model.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static PointsRankingViewModel_Factory create(Provider<NovelRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    return new PointsRankingViewModel_Factory(repoProvider, authProvider);
  }

  /**
   * Usable directly by code that already holds both repositories.
   */
  public static PointsRankingViewModel newInstance(NovelRepository repo, AuthRepository auth) {
    return new PointsRankingViewModel(repo, auth);
  }
}
