/*
 * Wraps a layout that is a single view: bind takes the given root as both the root and its only
 * bound view, with no id lookups.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

public final class SingleViewBinding {
  @NonNull
  private final View rootView;

  private SingleViewBinding(@NonNull View rootView, @NonNull View map) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRootView() {
    return rootView;
  }

  @NonNull
  public static SingleViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    View map = rootView;

    return new SingleViewBinding((View) rootView, map);
  }
}
