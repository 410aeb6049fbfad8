/*
 * Binds the single image of a damage car image list item, keeping both the LinearLayout root and
 * its image view. inflate and bind follow the same path as the other bindings, with one id checked
 * before construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class DamageCarImageItemBinding {
  private final LinearLayout rootView;

  public final ImageView carImage;

  private DamageCarImageItemBinding(LinearLayout rootView, ImageView carImage) {
    this.rootView = rootView;
    this.carImage = carImage;
  }

  /**
   * Returns the same LinearLayout that bind cast, the object a caller attaches to a parent or
   * shows; no lookup happens here.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DamageCarImageItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.damage_ui_car_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DamageCarImageItemBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.ptimg_car_image;
      ImageView carImage = ViewBindings.findChildViewById(rootView, id);
      if (carImage == null) {
        break missingId;
      }

      // Reached only when ptimg_car_image was found below the root; a root of another class than
      // LinearLayout throws ClassCastException here.
      return new DamageCarImageItemBinding((LinearLayout) rootView, carImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
