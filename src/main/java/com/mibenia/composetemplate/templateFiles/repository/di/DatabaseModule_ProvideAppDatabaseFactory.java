/*
 * Supplies AppDatabase instances to the Dagger graph by delegating to
 * DatabaseModule.provideAppDatabase. get resolves the Context at call time but forwards the
 * MessageDao provider unresolved. The static provideAppDatabase rejects a null from the module
 * method with an exception.
 */
package com.mibenia.composetemplate.templateFiles.repository.di;

import android.content.Context;

import com.mibenia.composetemplate.templateFiles.repository.data.AppDatabase;
import com.mibenia.composetemplate.templateFiles.repository.data.dao.MessageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  private final Provider<MessageDao> messageDaoProvider;

  public DatabaseModule_ProvideAppDatabaseFactory(DatabaseModule module,
      Provider<Context> contextProvider, Provider<MessageDao> messageDaoProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.messageDaoProvider = messageDaoProvider;
  }

  @Override
  public AppDatabase get() {
    // The MessageDao provider is passed as is, so no DAO is requested while the database is being
    // built. The DAO factory in this package itself needs an AppDatabase to produce one.
    return provideAppDatabase(module, contextProvider.get(), messageDaoProvider);
  }

  public static DatabaseModule_ProvideAppDatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider, Provider<MessageDao> messageDaoProvider) {
    return new DatabaseModule_ProvideAppDatabaseFactory(module, contextProvider, messageDaoProvider);
  }

  public static AppDatabase provideAppDatabase(DatabaseModule instance, Context context,
      Provider<MessageDao> messageDaoProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppDatabase(context, messageDaoProvider));
  }
}
