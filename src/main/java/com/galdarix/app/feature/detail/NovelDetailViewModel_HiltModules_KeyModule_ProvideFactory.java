/*
 * Wraps KeyModule.provide() as a Dagger Factory<Boolean>. get() and the static provide() both
 * delegate to it, and create() returns a single shared instance.
 */
package com.galdarix.app.feature.detail;

import dagger.internal.Factory;

public final class NovelDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NovelDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NovelDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on first access, so the JVM creates this instance lazily and
     * thread-safely.
     */
    private static final NovelDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NovelDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
