/*
 * Binds a full-screen progress layout: a business logo and name, a progress bar, a progress icon,
 * a title and two text lines. The one-argument inflate delegates to the three-argument form with
 * no parent. That form inflates the layout and passes its root to bind. bind checks each required
 * child by id and returns a binding only when all are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class FullScreenProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView businessLogo;

  @NonNull
  public final TextView businessNameText;

  @NonNull
  public final TextView progressBarText;

  @NonNull
  public final TextView progressBarText2;

  @NonNull
  public final TextView progressBarTitle;

  @NonNull
  public final ImageView progressIcon;

  private FullScreenProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView businessLogo, @NonNull TextView businessNameText,
      @NonNull ProgressBar progressBar, @NonNull TextView progressBarText,
      @NonNull TextView progressBarText2, @NonNull TextView progressBarTitle,
      @NonNull ImageView progressIcon) {
    this.rootView = rootView;
    this.businessLogo = businessLogo;
    this.businessNameText = businessNameText;
    this.progressBarText = progressBarText;
    this.progressBarText2 = progressBarText2;
    this.progressBarTitle = progressBarTitle;
    this.progressIcon = progressIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and nothing is
    // attached; the caller must add or place the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root instead of parent, which bind needs.
    // Attaching happens on the next lines only when attachToParent is true.
    View root = inflater.inflate(R.layout.full_screen_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenProgressBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.businessLogo;
      ImageView businessLogo = ViewBindings.findChildViewById(rootView, id);
      if (businessLogo == null) {
        break missingId;
      }

      id = R.id.businessNameText;
      TextView businessNameText = ViewBindings.findChildViewById(rootView, id);
      if (businessNameText == null) {
        break missingId;
      }

      // Lookup order decides which id is reported: if both progress_bar and progress_icon are
      // absent, only progress_bar appears in the message because it is checked first.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_text;
      TextView progressBarText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText == null) {
        break missingId;
      }

      id = R.id.progress_bar_text2;
      TextView progressBarText2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText2 == null) {
        break missingId;
      }

      id = R.id.progress_bar_title;
      TextView progressBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTitle == null) {
        break missingId;
      }

      id = R.id.progress_icon;
      ImageView progressIcon = ViewBindings.findChildViewById(rootView, id);
      if (progressIcon == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout. Any other type
      // throws ClassCastException after all child lookups have already succeeded.
      return new FullScreenProgressBinding((ConstraintLayout) rootView, businessLogo,
          businessNameText, progressBar, progressBarText, progressBarText2, progressBarTitle,
          progressIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
