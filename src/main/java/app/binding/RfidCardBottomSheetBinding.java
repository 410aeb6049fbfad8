/*
 * Inflates or wraps rfid_card_bottom_sheet and keeps typed references to its root LinearLayout,
 * its DebouncingButton close button and four text views. inflate hands the new root to bind, which
 * checks each child id in turn and either builds the binding with all five views or throws naming
 * the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lordedex.massiv.view.DebouncingButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of rfid_card_bottom_sheet: headline, description, mailing address, support link and close button.
 */
public final class RfidCardBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DebouncingButton closeButton;

  @NonNull
  public final TextView headlineText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView supportText;

  private RfidCardBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull DebouncingButton closeButton,
      @NonNull TextView headlineText,
      @NonNull TextView descriptionText,
      @NonNull TextView addressText,
      @NonNull TextView supportText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.headlineText = headlineText;
    this.descriptionText = descriptionText;
    this.addressText = addressText;
    this.supportText = supportText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RfidCardBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return this layout's root, not parent, so bind receives the
    // sheet's own root; attaching is done here only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.rfid_card_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RfidCardBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.rfid_card_close_button;
      // findChildViewById searches only below rootView, in its children's subtrees, so a view at
      // the root itself never matches; a rootView that is not a ViewGroup makes this first lookup
      // return null.
      DebouncingButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.rfid_card_headline;
      TextView headlineText = ViewBindings.findChildViewById(rootView, id);
      if (headlineText == null) {
        break missingId;
      }

      id = R.id.rfid_card_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.rfid_card_address;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.rfid_card_support;
      TextView supportText = ViewBindings.findChildViewById(rootView, id);
      if (supportText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new RfidCardBottomSheetBinding((LinearLayout) rootView, closeButton, headlineText, descriptionText, addressText, supportText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
