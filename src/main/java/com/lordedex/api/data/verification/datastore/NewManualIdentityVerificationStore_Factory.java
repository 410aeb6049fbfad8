package com.lordedex.api.data.verification.datastore;

import com.lordedex.api.interfaces.Lordedex;

import javax.inject.Provider;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NewManualIdentityVerificationStore_Factory implements Factory<NewManualIdentityVerificationStore> {
  private final Provider<Lordedex> lordedexProvider;

  public NewManualIdentityVerificationStore_Factory(Provider<Lordedex> lordedexProvider) {
    this.lordedexProvider = lordedexProvider;
  }

  @Override
  public NewManualIdentityVerificationStore get() {
    // Each get() fetches a Lordedex from the provider and builds a new store, and this factory
    // caches nothing.
    return newNewManualIdentityVerificationStore(lordedexProvider.get());
  }

  public static NewManualIdentityVerificationStore_Factory create(
      Provider<Lordedex> lordedexProvider) {
    return new NewManualIdentityVerificationStore_Factory(lordedexProvider);
  }

  // Static path for callers that already hold a Lordedex and need no provider.
  public static NewManualIdentityVerificationStore newNewManualIdentityVerificationStore(
      Lordedex lordedex) {
    return new NewManualIdentityVerificationStore(lordedex);
  }
}
