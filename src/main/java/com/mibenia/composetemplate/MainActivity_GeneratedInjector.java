/*
 * Declares the members-injection hook for MainActivity, which the ActivityC component implements.
 */
package com.mibenia.composetemplate;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
