/*
 * Builds HomeRepositoryImpl objects for dependency injection: get pulls a MessageDao from the
 * stored provider and hands it to newInstance, which calls the constructor.
 */
package com.mibenia.composetemplate.templateFiles.repository;

import com.mibenia.composetemplate.templateFiles.repository.data.dao.MessageDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeRepositoryImpl_Factory implements Factory<HomeRepositoryImpl> {
  private final Provider<MessageDao> messageDaoProvider;

  public HomeRepositoryImpl_Factory(Provider<MessageDao> messageDaoProvider) {
    this.messageDaoProvider = messageDaoProvider;
  }

  @Override
  public HomeRepositoryImpl get() {
    // The provider is asked on every call, and newInstance always uses new, so each get returns a
    // separate repository.
    return newInstance(messageDaoProvider.get());
  }

  public static HomeRepositoryImpl_Factory create(Provider<MessageDao> messageDaoProvider) {
    return new HomeRepositoryImpl_Factory(messageDaoProvider);
  }

  public static HomeRepositoryImpl newInstance(MessageDao messageDao) {
    return new HomeRepositoryImpl(messageDao);
  }
}
