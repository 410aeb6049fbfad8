/*
 * Binds a bottom-sheet layout whose ConstraintLayout root holds a pull-up handle, a nested scroll
 * container and a web view. inflate builds the layout and passes its root to bind. bind checks all
 * three ids in that order, keeps the scroll container and web view as fields, and throws on the
 * first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.lordedex.massiv.view.EnhancedWebView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class BottomSheetWebViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final EnhancedWebView webView;

  private BottomSheetWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull View pullUpRectangle,
      @NonNull NestedScrollView scrollContainer, @NonNull EnhancedWebView webView) {
    this.rootView = rootView;
    this.scrollContainer = scrollContainer;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns this layout's root rather than the parent, which
    // is what the ConstraintLayout cast in bind expects.
    View root = inflater.inflate(R.layout.bottom_sheet_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetWebViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The handle view must exist even though only the other two are kept. If it is absent, id
    // stays at pull_up_rectangle and the throw reports that name.
    missingId: {
      id = R.id.pull_up_rectangle;
      View pullUpRectangle = ViewBindings.findChildViewById(rootView, id);
      if (pullUpRectangle == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.webView;
      EnhancedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new BottomSheetWebViewBinding((ConstraintLayout) rootView, pullUpRectangle,
          scrollContainer, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
