/*
 * Supplies IdentityVerificationAnalyticsImpl objects to Dagger; the analytics class takes no
 * dependencies, so each get() builds a fresh one with its no-argument constructor.
 */
package com.lordedex.api.data.verification;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IdentityVerificationAnalyticsImpl_Factory implements Factory<IdentityVerificationAnalyticsImpl> {
  // Holds no state, so this one instance serves every caller of create().
  private static final IdentityVerificationAnalyticsImpl_Factory INSTANCE = new IdentityVerificationAnalyticsImpl_Factory();

  @Override
  public IdentityVerificationAnalyticsImpl get() {
    return newIdentityVerificationAnalyticsImpl();
  }

  public static IdentityVerificationAnalyticsImpl_Factory create() {
    return INSTANCE;
  }

  public static IdentityVerificationAnalyticsImpl newIdentityVerificationAnalyticsImpl(
      ) {
    return new IdentityVerificationAnalyticsImpl();
  }
}
