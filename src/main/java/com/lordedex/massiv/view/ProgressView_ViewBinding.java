/*
 * Binds the label text view and the progress layout of a ProgressView by id, and clears both on
 * unbind.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class ProgressView_ViewBinding implements Unbinder {
  private ProgressView target;

  /**
   * Binding throws if either id is missing from source or a view is not of the expected type; the
   * progress layout must be a RelativeLayout.
   */
  public ProgressView_ViewBinding(ProgressView target, View source) {
    this.target = target;

    target.tvProgressLabel = Utils.findRequiredViewAsType(source, R.id.tv_progress_label, "field 'tvProgressLabel'", TextView.class);
    target.layoutProgressView = Utils.findRequiredViewAsType(source, R.id.layout_progress_view, "field 'layoutProgressView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ProgressView target = this.target;
    // Only the first unbind succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvProgressLabel = null;
    target.layoutProgressView = null;
  }
}
