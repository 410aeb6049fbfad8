/*
 * Binds the live_rental_view layout, whose root is a RelativeLayout, to typed references: four
 * LinearLayout sections, two icons, two labels, a control layout and a RentalBottomSheet. inflate
 * builds the tree and passes its root to bind. bind walks ten child ids in a fixed order and stops
 * with a NullPointerException at the first one absent; otherwise it constructs the binding. The
 * root is exposed twice, through getRoot and the liveRentalContainer field, and both refer to the
 * same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.RentalBottomSheet;
import com.toyotaconnected.share.R;

public final class LiveRentalViewBinding {
  /**
   * The same object as liveRentalContainer, kept private and reached through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout controlLayout;

  @NonNull
  public final ImageView endDriveIcon;

  @NonNull
  public final ImageView lockUnlockIcon;

  @NonNull
  public final LinearLayout liveRentalDamageLayout;

  @NonNull
  public final LinearLayout liveRentalEndDriveLayout;

  @NonNull
  public final LinearLayout liveRentalLockUnlockLayout;

  @NonNull
  public final LinearLayout liveRentalQrCodeLayout;

  /**
   * bind fills this with the root itself, not with a child found by id.
   */
  @NonNull
  public final RelativeLayout liveRentalContainer;

  @NonNull
  public final RentalBottomSheet rentalBottomSheet;

  @NonNull
  public final TextView endDriveText;

  @NonNull
  public final TextView lockUnlockText;

  /**
   * Arguments are stored one to one in the order bind passes them. Swapping two of the same type,
   * such as the two ImageViews, would still compile but would attach each field to the wrong view.
   */
  private LiveRentalViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout controlLayout, @NonNull ImageView endDriveIcon,
      @NonNull ImageView lockUnlockIcon, @NonNull LinearLayout liveRentalDamageLayout,
      @NonNull LinearLayout liveRentalEndDriveLayout,
      @NonNull LinearLayout liveRentalLockUnlockLayout,
      @NonNull LinearLayout liveRentalQrCodeLayout,
      @NonNull RelativeLayout liveRentalContainer,
      @NonNull RentalBottomSheet rentalBottomSheet, @NonNull TextView endDriveText,
      @NonNull TextView lockUnlockText) {
    this.rootView = rootView;
    this.controlLayout = controlLayout;
    this.endDriveIcon = endDriveIcon;
    this.lockUnlockIcon = lockUnlockIcon;
    this.liveRentalDamageLayout = liveRentalDamageLayout;
    this.liveRentalEndDriveLayout = liveRentalEndDriveLayout;
    this.liveRentalLockUnlockLayout = liveRentalLockUnlockLayout;
    this.liveRentalQrCodeLayout = liveRentalQrCodeLayout;
    this.liveRentalContainer = liveRentalContainer;
    this.rentalBottomSheet = rentalBottomSheet;
    this.endDriveText = endDriveText;
    this.lockUnlockText = lockUnlockText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveRentalViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach off so the inflater returns the new root instead of parent; the
    // optional attach follows, and bind receives the layout's own root either way.
    View root = inflater.inflate(R.layout.live_rental_view, parent, false);
    if (attachToParent) {
      // parent is @Nullable in the signature, so a caller passing true must still supply a
      // non-null parent or this line throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveRentalViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // A break from any check below lands after this block with id set to the view that was not
    // found; success returns from inside the block.
    missingId: {
      id = R.id.control;
      LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.iv_end_drive;
      ImageView endDriveIcon = ViewBindings.findChildViewById(rootView, id);
      if (endDriveIcon == null) {
        break missingId;
      }

      id = R.id.iv_lock_unlock;
      ImageView lockUnlockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockUnlockIcon == null) {
        break missingId;
      }

      id = R.id.l_live_rental_damage;
      LinearLayout liveRentalDamageLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveRentalDamageLayout == null) {
        break missingId;
      }

      id = R.id.l_live_rental_end_drive;
      LinearLayout liveRentalEndDriveLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveRentalEndDriveLayout == null) {
        break missingId;
      }

      id = R.id.l_live_rental_lock_unlock;
      LinearLayout liveRentalLockUnlockLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveRentalLockUnlockLayout == null) {
        break missingId;
      }

      id = R.id.l_live_rental_qr_code;
      LinearLayout liveRentalQrCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveRentalQrCodeLayout == null) {
        break missingId;
      }

      // The cast happens only after the first seven children are found, so a tree missing one of
      // them reports that id rather than a ClassCastException. A root that is not a RelativeLayout
      // but has all seven present fails here.
      RelativeLayout liveRentalContainer = (RelativeLayout) rootView;

      // The lookup is typed only by this assignment, so a view with this id of another class fails
      // with ClassCastException rather than the missing-view error.
      id = R.id.rental_bottom_sheet;
      RentalBottomSheet rentalBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (rentalBottomSheet == null) {
        break missingId;
      }

      id = R.id.text_end_drive;
      TextView endDriveText = ViewBindings.findChildViewById(rootView, id);
      if (endDriveText == null) {
        break missingId;
      }

      id = R.id.text_lock_unlock;
      TextView lockUnlockText = ViewBindings.findChildViewById(rootView, id);
      if (lockUnlockText == null) {
        break missingId;
      }

      // The root is cast a second time for the private field; it is the same object already
      // assigned to liveRentalContainer.
      return new LiveRentalViewBinding((RelativeLayout) rootView, controlLayout, endDriveIcon,
          lockUnlockIcon, liveRentalDamageLayout, liveRentalEndDriveLayout,
          liveRentalLockUnlockLayout, liveRentalQrCodeLayout, liveRentalContainer,
          rentalBottomSheet, endDriveText, lockUnlockText);
    }
    // For example, a tree with everything but text_lock_unlock passes nine checks and throws
    // naming text_lock_unlock, the last id in the sequence.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
