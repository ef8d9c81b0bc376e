/*
 * Registers HomeViewModel with Hilt's ViewModel lookup through two modules keyed by the same fully
 * qualified class name string.
 */
package com.mibenia.composetemplate.view.ui.learning.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HomeViewModel_HiltModules {
  private HomeViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds HomeViewModel to a map of ViewModel entries under this string key. The key must match
     * the string KeyModule adds to its set exactly.
     */
    @Binds
    @IntoMap
    @StringKey("com.mibenia.composetemplate.view.ui.learning.home.HomeViewModel")
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.mibenia.composetemplate.view.ui.learning.home.HomeViewModel";
    }
  }
}
