/*
 * Supplies MessageDao to the Dagger graph: get fetches an AppDatabase from its provider and passes
 * it, with the module, to provideMessageDao, which calls DatabaseModule.provideMessageDao.
 */
package com.mibenia.composetemplate.templateFiles.repository.di;

import com.mibenia.composetemplate.templateFiles.repository.data.AppDatabase;
import com.mibenia.composetemplate.templateFiles.repository.data.dao.MessageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideMessageDaoFactory implements Factory<MessageDao> {
  private final DatabaseModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  public DatabaseModule_ProvideMessageDaoFactory(DatabaseModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public MessageDao get() {
    return provideMessageDao(module, appDatabaseProvider.get());
  }

  public static DatabaseModule_ProvideMessageDaoFactory create(DatabaseModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new DatabaseModule_ProvideMessageDaoFactory(module, appDatabaseProvider);
  }

  public static MessageDao provideMessageDao(DatabaseModule instance, AppDatabase appDatabase) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing DAO fails
    // here instead of later where it is used.
    return Preconditions.checkNotNullFromProvides(instance.provideMessageDao(appDatabase));
  }
}
