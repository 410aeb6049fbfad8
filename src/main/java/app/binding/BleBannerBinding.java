/*
 * Binds a Bluetooth banner layout. inflate creates it from its layout resource, optionally adds it
 * to a parent, and hands it to bind. bind finds the turn-on button, the dismiss image and the text
 * view by id, and keeps the first two. A missing view ends in a NullPointerException naming its
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class BleBannerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DebouncingButton bleTurnOnButton;

  @NonNull
  public final ImageView dismissImage;

  private BleBannerBinding(@NonNull LinearLayout rootView,
      @NonNull DebouncingButton bleTurnOnButton, @NonNull ImageView dismissImage,
      @NonNull TextView tvBluetooth) {
    this.rootView = rootView;
    this.bleTurnOnButton = bleTurnOnButton;
    this.dismissImage = dismissImage;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BleBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the new layout's own root, which is what bind
    // needs. The parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.ble_banner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleBannerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The text view is required too, so a layout without it fails here even though no field holds
    // it.
    missingId: {
      id = R.id.btn_ble_turn_on;
      DebouncingButton bleTurnOnButton = ViewBindings.findChildViewById(rootView, id);
      if (bleTurnOnButton == null) {
        break missingId;
      }

      id = R.id.img_dismiss;
      ImageView dismissImage = ViewBindings.findChildViewById(rootView, id);
      if (dismissImage == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth;
      TextView tvBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetooth == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a LinearLayout.
      return new BleBannerBinding((LinearLayout) rootView, bleTurnOnButton, dismissImage,
          tvBluetooth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
