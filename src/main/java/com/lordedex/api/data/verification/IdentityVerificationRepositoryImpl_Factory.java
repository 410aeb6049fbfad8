/*
 * Builds IdentityVerificationRepositoryImpl objects for Dagger from four providers: a verification
 * store, an API service, a network executor helper and a Lordedex. The providers are stored at
 * construction and only queried in get(), so each call pulls instances from them at that moment
 * and builds a new repository. Whether those instances are shared between repositories depends on
 * how the providers are scoped, not on this factory.
 */
package com.lordedex.api.data.verification;

import com.lordedex.api.data.network.NetworkExecutorHelper;
import com.lordedex.api.data.verification.datastore.IdentityVerificationStore;
import com.lordedex.api.data.verification.network.IdentityVerificationApiService;
import com.lordedex.api.interfaces.Lordedex;

import javax.inject.Provider;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IdentityVerificationRepositoryImpl_Factory implements Factory<IdentityVerificationRepositoryImpl> {
  // Providers are held unresolved so no dependency is created until get() runs.
  private final Provider<IdentityVerificationStore> storeProvider;

  private final Provider<IdentityVerificationApiService> apiServiceProvider;

  private final Provider<NetworkExecutorHelper> executorHelperProvider;

  private final Provider<Lordedex> lordedexProvider;

  public IdentityVerificationRepositoryImpl_Factory(
      Provider<IdentityVerificationStore> storeProvider,
      Provider<IdentityVerificationApiService> apiServiceProvider,
      Provider<NetworkExecutorHelper> executorHelperProvider, Provider<Lordedex> lordedexProvider) {
    this.storeProvider = storeProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.executorHelperProvider = executorHelperProvider;
    this.lordedexProvider = lordedexProvider;
  }

  @Override
  public IdentityVerificationRepositoryImpl get() {
    // The arguments must stay in constructor order: store, API service, executor helper, then
    // Lordedex.
    return newIdentityVerificationRepositoryImpl(storeProvider.get(), apiServiceProvider.get(), executorHelperProvider.get(), lordedexProvider.get());
  }

  // Unlike the analytics factory, this returns a new factory on each call because it captures the
  // given providers.
  public static IdentityVerificationRepositoryImpl_Factory create(
      Provider<IdentityVerificationStore> storeProvider,
      Provider<IdentityVerificationApiService> apiServiceProvider,
      Provider<NetworkExecutorHelper> executorHelperProvider, Provider<Lordedex> lordedexProvider) {
    return new IdentityVerificationRepositoryImpl_Factory(storeProvider, apiServiceProvider, executorHelperProvider, lordedexProvider);
  }

  // Direct construction path for callers that already hold all four dependencies and need no
  // providers.
  public static IdentityVerificationRepositoryImpl newIdentityVerificationRepositoryImpl(
      IdentityVerificationStore store, IdentityVerificationApiService apiService,
      NetworkExecutorHelper executorHelper, Lordedex lordedex) {
    return new IdentityVerificationRepositoryImpl(store, apiService, executorHelper, lordedex);
  }
}
