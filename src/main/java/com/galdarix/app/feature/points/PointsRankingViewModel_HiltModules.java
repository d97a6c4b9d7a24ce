/*
 * Registers PointsRankingViewModel with Hilt's view model lookup: BindsModule, in
 * ViewModelComponent, maps the class key to the injected instance as a ViewModel, and KeyModule,
 * in ActivityRetainedComponent, places the same key in the key set.
 */
package com.galdarix.app.feature.points;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PointsRankingViewModel_HiltModules {
  /**
   * Private, as the outer class only groups the two nested modules.
   */
  private PointsRankingViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PointsRankingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PointsRankingViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PointsRankingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
