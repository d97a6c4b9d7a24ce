package com.galdarix.app.feature.myposts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyPostsViewModel_HiltModules {
  private MyPostsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Places MyPostsViewModel in the ViewModel map under its class key, so it can be found by
     * class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MyPostsViewModel.class)
    public abstract ViewModel binds(MyPostsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true only marks the class as a key; callers use the key, not the value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MyPostsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
