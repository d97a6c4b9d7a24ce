/*
 * Registers RankingViewModel with Hilt's view model lookup through two Dagger modules.
 * BindsModule, installed in the view model component, puts the injected instance into a map keyed
 * by its class. KeyModule, installed in the activity-retained component, adds the same class key
 * to a key set.
 */
package com.galdarix.app.feature.ranking;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RankingViewModel_HiltModules {
  /**
   * The private constructor stops anyone creating the outer class, which only groups the two
   * modules.
   */
  private RankingViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RankingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RankingViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RankingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true; the class key on this map entry is what the contribution adds.
      return true;
    }
  }
}
