/*
 * Wraps an existing view tree that contains two shadow views. bind finds bottom_shadow_image and
 * then top_shadow_image below the given root and exposes both as plain Views. If either is absent,
 * it throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class ShadowImagesBinding {
  @NonNull
  public final View bottomShadowImage;

  @NonNull
  public final View topShadowImage;

  /**
   * The root is not kept, so callers hold on to it themselves.
   */
  private ShadowImagesBinding(@NonNull View rootView, @NonNull View bottomShadowImage,
      @NonNull View topShadowImage) {
    this.bottomShadowImage = bottomShadowImage;
    this.topShadowImage = topShadowImage;
  }

  /**
   * No inflate is offered and the root is not cast, so this works on any View whose subtree
   * carries both ids.
   */
  @NonNull
  public static ShadowImagesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.bottom_shadow_image;
      View bottomShadowImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomShadowImage == null) {
        break missingId;
      }

      id = R.id.top_shadow_image;
      View topShadowImage = ViewBindings.findChildViewById(rootView, id);
      if (topShadowImage == null) {
        break missingId;
      }

      // Reached only after both lookups returned non-null, so both fields are set on every
      // instance.
      return new ShadowImagesBinding(rootView, bottomShadowImage, topShadowImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
