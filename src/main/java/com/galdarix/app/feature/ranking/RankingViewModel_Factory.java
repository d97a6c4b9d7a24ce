/*
 * Builds RankingViewModel objects for Dagger: the stored provider yields a NovelRepository, and
 * newInstance passes it to the view model constructor.
 */
package com.galdarix.app.feature.ranking;

import com.galdarix.app.data.repository.NovelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RankingViewModel_Factory implements Factory<RankingViewModel> {
  private final Provider<NovelRepository> repoProvider;

  public RankingViewModel_Factory(Provider<NovelRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public RankingViewModel get() {
    // Nothing is cached, so each call returns a new view model; whether the repository is shared
    // is decided by the provider.
    return newInstance(repoProvider.get());
  }

  public static RankingViewModel_Factory create(Provider<NovelRepository> repoProvider) {
    return new RankingViewModel_Factory(repoProvider);
  }

  public static RankingViewModel newInstance(NovelRepository repo) {
    return new RankingViewModel(repo);
  }
}
