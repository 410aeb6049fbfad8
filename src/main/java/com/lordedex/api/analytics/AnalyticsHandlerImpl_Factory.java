/*
 * Dagger factory for AnalyticsHandlerImpl, which takes no dependencies.
 */
package com.lordedex.api.analytics;

import dagger.internal.Factory;

public final class AnalyticsHandlerImpl_Factory implements Factory<AnalyticsHandlerImpl> {
  /**
   * The stateless factory is shared by every create() call, but each get() still builds a new
   * instance.
   */
  private static final AnalyticsHandlerImpl_Factory INSTANCE = new AnalyticsHandlerImpl_Factory();

  @Override
  public AnalyticsHandlerImpl get() {
    return newAnalyticsHandlerImpl();
  }

  public static AnalyticsHandlerImpl_Factory create() {
    return INSTANCE;
  }

  public static AnalyticsHandlerImpl newAnalyticsHandlerImpl() {
    return new AnalyticsHandlerImpl();
  }
}
