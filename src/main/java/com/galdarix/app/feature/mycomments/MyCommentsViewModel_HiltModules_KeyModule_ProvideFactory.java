/*
 * Wraps KeyModule.provide() as a Factory<Boolean>: get() boxes the module's true result, and
 * create() returns one shared instance that the holder class builds on its first use, since the
 * factory keeps no state.
 */
package com.galdarix.app.feature.mycomments;

import dagger.internal.Factory;

public final class MyCommentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyCommentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyCommentsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MyCommentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyCommentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
