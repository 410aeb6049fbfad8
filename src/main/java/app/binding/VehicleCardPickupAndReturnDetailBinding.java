/*
 * Binds the pickup and return detail layout of a vehicle card. Its ConstraintLayout root holds two
 * barriers, a guideline and a group, plus an extend button, direction and help views, info, when
 * and where label/value text views, and a return details text. bind requires all fourteen children
 * in a fixed order and throws on the first one missing; the ids come from several resource
 * classes. The binding exposes eight of the views and keeps no root reference, so callers hold on
 * to the view they inflated.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.stripe.android.R;

import androidx.viewbinding.ViewBindings;

public final class VehicleCardPickupAndReturnDetailBinding {

  @NonNull
  public final TextView extendButton;

  @NonNull
  public final TextView directionIcon;

  @NonNull
  public final LinearLayout helpLayout;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView infoValue;

  @NonNull
  public final TextView returnDetails;

  @NonNull
  public final TextView whenValue;

  @NonNull
  public final TextView whereValue;

  /**
   * Layout helpers and labels are passed in here too, so the binding is built only once the
   * barrier, guideline, group and label views are all present.
   */
  private VehicleCardPickupAndReturnDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull Barrier buttonBarrier, @NonNull TextView extendButton,
      @NonNull Guideline guideline, @NonNull TextView directionIcon,
      @NonNull LinearLayout helpLayout, @NonNull TextView infoLabel,
      @NonNull Group infoGroup, @NonNull TextView infoValue, @NonNull TextView returnDetails,
      @NonNull TextView whenLabel, @NonNull TextView whenValue, @NonNull TextView whereLabel,
      @NonNull TextView whereValue) {
    this.extendButton = extendButton;
    this.directionIcon = directionIcon;
    this.helpLayout = helpLayout;
    this.infoLabel = infoLabel;
    this.infoValue = infoValue;
    this.returnDetails = returnDetails;
    this.whenValue = whenValue;
    this.whereValue = whereValue;
  }

  @NonNull
  public static VehicleCardPickupAndReturnDetailBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // Barrier, Guideline and Group are ConstraintLayout helper views, so findChildViewById finds
      // them like any other child. Removing one of them from the layout makes bind throw.
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.buttonBarrier;
      Barrier buttonBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.extend_button;
      TextView extendButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendButton == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.imageView_direction;
      // The view behind imageView_direction is cast to TextView, so the layout must declare a
      // TextView or a subclass there. An ImageView would fail with ClassCastException rather than
      // with the missing-view message.
      TextView directionIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (directionIcon == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.imageView_help;
      LinearLayout helpLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      // The info label's id comes from a different resource class than infoValue's. Both must
      // still resolve to children of this layout for bind to succeed.
      id = butterknife.R.id.info;
      TextView infoLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.infoGroup;
      Group infoGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (infoGroup == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.infoValue;
      TextView infoValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoValue == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.returnDetailsText;
      TextView returnDetails = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (returnDetails == null) {
        break missingId;
      }

      // Labels precede values. If when is present but whenValue is missing, id holds whenValue's
      // id at exit and the message names it, while where and whereValue are never searched.
      id = com.toyotaconnected.share.R.id.when;
      TextView whenLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whenLabel == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.whenValue;
      TextView whenValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whenValue == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.where;
      TextView whereLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whereLabel == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.whereValue;
      TextView whereValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whereValue == null) {
        break missingId;
      }

      // All fourteen lookups passed, and the constructor keeps the eight views that are exposed as
      // fields.
      return new VehicleCardPickupAndReturnDetailBinding((ConstraintLayout) rootView, barrier,
          buttonBarrier, extendButton, guideline, directionIcon, helpLayout, infoLabel, infoGroup,
          infoValue, returnDetails, whenLabel, whenValue, whereLabel, whereValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static VehicleCardPickupAndReturnDetailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The layout id comes from a different resource class than the R imported at the top.
    // attachToRoot false makes the returned view the ConstraintLayout root that bind casts.
    View root = inflater.inflate(
        com.toyotaconnected.share.R.layout.vehicle_card_pickup_and_return_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
