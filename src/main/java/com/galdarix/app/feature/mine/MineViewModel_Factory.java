/*
 * Builds MineViewModel for Dagger from nine providers: bookmark sync, auth, check-in status and
 * check-in use cases, updates, two local DAOs, the WordPress API and an Android Context. create
 * stores the providers without checks. get resolves every provider once per call, in constructor
 * order, and passes the results to newInstance, which calls the MineViewModel constructor. Nothing
 * is cached in this factory, so each get yields a new view model.
 */
package com.galdarix.app.feature.mine;

import android.content.Context;

import com.galdarix.app.data.local.JumpHistoryDao;
import com.galdarix.app.data.local.PostCacheDao;
import com.galdarix.app.data.remote.WordPressApi;
import com.galdarix.app.data.repository.AuthRepository;
import com.galdarix.app.data.repository.UpdateRepository;
import com.galdarix.app.domain.usecase.DoCheckinUseCase;
import com.galdarix.app.domain.usecase.GetCheckinStatusUseCase;
import com.galdarix.app.domain.usecase.SyncBookmarksUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MineViewModel_Factory implements Factory<MineViewModel> {
  private final Provider<SyncBookmarksUseCase> syncBookmarksProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<GetCheckinStatusUseCase> getCheckinStatusProvider;

  private final Provider<DoCheckinUseCase> doCheckinUseCaseProvider;

  private final Provider<UpdateRepository> updateRepoProvider;

  private final Provider<PostCacheDao> cacheDaoProvider;

  private final Provider<JumpHistoryDao> historyDaoProvider;

  private final Provider<WordPressApi> apiProvider;

  /**
   * Which Context arrives here is decided by the binding behind this provider, not by this
   * factory.
   */
  private final Provider<Context> contextProvider;

  public MineViewModel_Factory(Provider<SyncBookmarksUseCase> syncBookmarksProvider,
      Provider<AuthRepository> authProvider,
      Provider<GetCheckinStatusUseCase> getCheckinStatusProvider,
      Provider<DoCheckinUseCase> doCheckinUseCaseProvider,
      Provider<UpdateRepository> updateRepoProvider, Provider<PostCacheDao> cacheDaoProvider,
      Provider<JumpHistoryDao> historyDaoProvider, Provider<WordPressApi> apiProvider,
      Provider<Context> contextProvider) {
    this.syncBookmarksProvider = syncBookmarksProvider;
    this.authProvider = authProvider;
    this.getCheckinStatusProvider = getCheckinStatusProvider;
    this.doCheckinUseCaseProvider = doCheckinUseCaseProvider;
    this.updateRepoProvider = updateRepoProvider;
    this.cacheDaoProvider = cacheDaoProvider;
    this.historyDaoProvider = historyDaoProvider;
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MineViewModel get() {
    // All nine parameter types differ, so a misordered argument here fails to compile rather than
    // silently swapping dependencies. Each provider is queried once per call, in the order
    // written.
    return newInstance(syncBookmarksProvider.get(), authProvider.get(), getCheckinStatusProvider.get(), doCheckinUseCaseProvider.get(), updateRepoProvider.get(), cacheDaoProvider.get(), historyDaoProvider.get(), apiProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it does no null checks, so a missing
   * provider surfaces only when get runs.
   */
  public static MineViewModel_Factory create(
      Provider<SyncBookmarksUseCase> syncBookmarksProvider, Provider<AuthRepository> authProvider,
      Provider<GetCheckinStatusUseCase> getCheckinStatusProvider,
      Provider<DoCheckinUseCase> doCheckinUseCaseProvider,
      Provider<UpdateRepository> updateRepoProvider, Provider<PostCacheDao> cacheDaoProvider,
      Provider<JumpHistoryDao> historyDaoProvider, Provider<WordPressApi> apiProvider,
      Provider<Context> contextProvider) {
    return new MineViewModel_Factory(syncBookmarksProvider, authProvider, getCheckinStatusProvider, doCheckinUseCaseProvider, updateRepoProvider, cacheDaoProvider, historyDaoProvider, apiProvider, contextProvider);
  }

  /**
   * Builds the view model straight from resolved values with no providers involved; get funnels
   * through here so construction lives in one place.
   */
  public static MineViewModel newInstance(SyncBookmarksUseCase syncBookmarks, AuthRepository auth,
      GetCheckinStatusUseCase getCheckinStatus, DoCheckinUseCase doCheckinUseCase,
      UpdateRepository updateRepo, PostCacheDao cacheDao, JumpHistoryDao historyDao,
      WordPressApi api, Context context) {
    return new MineViewModel(syncBookmarks, auth, getCheckinStatus, doCheckinUseCase, updateRepo, cacheDao, historyDao, api, context);
  }
}
