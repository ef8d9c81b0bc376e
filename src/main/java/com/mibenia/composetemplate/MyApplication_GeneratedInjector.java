/*
 * Declares the members-injection hook for MyApplication, which the root SingletonC component
 * implements.
 */
package com.mibenia.composetemplate;

public interface MyApplication_GeneratedInjector {
  void injectMyApplication(MyApplication myApplication);
}
