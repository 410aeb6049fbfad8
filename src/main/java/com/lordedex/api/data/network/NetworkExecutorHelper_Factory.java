package com.lordedex.api.data.network;

import com.lordedex.api.analytics.AnalyticsHandler;

import ph.a_2;

import ze.e_2;

public final class NetworkExecutorHelper_Factory implements e_2<NetworkExecutorHelper> {
  private final a_2<AnalyticsHandler> arg0Provider;

  public NetworkExecutorHelper_Factory(a_2<AnalyticsHandler> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  /**
   * Each get() calls arg0Provider.get() again, so whether helpers share one handler depends on
   * that provider.
   */
  @Override
  public NetworkExecutorHelper get() {
    return newNetworkExecutorHelper(arg0Provider.get());
  }

  public static NetworkExecutorHelper_Factory create(a_2<AnalyticsHandler> arg0Provider) {
    return new NetworkExecutorHelper_Factory(arg0Provider);
  }

  public static NetworkExecutorHelper newNetworkExecutorHelper(AnalyticsHandler arg0) {
    return new NetworkExecutorHelper(arg0);
  }
}
