package com.galdarix.app.feature.ranking;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RankingViewModel_HiltModules {
  private RankingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The lazy class key registers this ViewModel in the map without loading RankingViewModel
     * until the entry is used.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RankingViewModel.class)
    public abstract ViewModel binds(RankingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value is only a marker.
     */
    @Provides
    @IntoMap
    @LazyClassKey(RankingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
