/*
 * Dagger factory that builds a new NetworkExecutorHelper on each get(), passing it the
 * AnalyticsHandler its provider returns at that moment.
 */
package com.lordedex.api.data.network;

import com.lordedex.api.analytics.AnalyticsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkExecutorHelper_Factory implements Factory<NetworkExecutorHelper> {
  private final Provider<AnalyticsHandler> arg0Provider;

  public NetworkExecutorHelper_Factory(Provider<AnalyticsHandler> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public NetworkExecutorHelper get() {
    // The provider is asked on every call, so its own scoping decides whether the helpers share
    // one handler.
    return newNetworkExecutorHelper(arg0Provider.get());
  }

  public static NetworkExecutorHelper_Factory create(Provider<AnalyticsHandler> arg0Provider) {
    return new NetworkExecutorHelper_Factory(arg0Provider);
  }

  public static NetworkExecutorHelper newNetworkExecutorHelper(AnalyticsHandler arg0) {
    return new NetworkExecutorHelper(arg0);
  }
}
