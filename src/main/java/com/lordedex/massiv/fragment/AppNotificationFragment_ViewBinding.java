/*
 * Connects AppNotificationFragment's appNotificationView field to its layout view and clears that
 * field again on unbind.
 */
package com.lordedex.massiv.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordedex.massiv.view.AppNotificationView;
import com.toyotaconnected.share.R;

public class AppNotificationFragment_ViewBinding implements Unbinder {
  private AppNotificationFragment target;

  @UiThread
  public AppNotificationFragment_ViewBinding(AppNotificationFragment target, View source) {
    this.target = target;

    // The required lookup fails with an error naming the field if the layout has no view with this
    // id, instead of leaving the field null.
    target.appNotificationView = Utils.findRequiredViewAsType(source, R.id.app_notification_view, "field 'appNotificationView'", AppNotificationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppNotificationFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appNotificationView = null;
  }
}
