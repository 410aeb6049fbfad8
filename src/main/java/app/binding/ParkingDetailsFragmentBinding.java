/*
 * Binds the parking details screen: a FrameLayout root holding a scroll view, header and shadow
 * views, lot title texts, directions and QR code entries, and five nested cards. bind first finds
 * each child by id. For an included card it then calls that card binding's own bind on the found
 * view, so the whole tree is checked in one pass and the nested bindings are stored as fields.
 * inflate builds the layout and runs the same bind. A missing view at this level or inside a
 * nested card aborts bind with a NullPointerException naming the id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class ParkingDetailsFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bottomsheetHeaderRectangle;

  /**
   * container is the root FrameLayout itself, the same object getRoot() returns, not a separate
   * child.
   */
  @NonNull
  public final FrameLayout container;

  /**
   * entryInstructions and exitInstructions are two separate instances of the same card binding
   * type, bound from the entry_instructions and exit_instructions views.
   */
  @NonNull
  public final BottomSheetCardBinding entryInstructions;

  @NonNull
  public final BottomSheetCardBinding exitInstructions;

  @NonNull
  public final ImageView ivParkingDirections;

  @NonNull
  public final ImageView ivParkingQrCode;

  @NonNull
  public final ParkingAfterHoursCardBinding parkingAfterHoursAccessCard;

  /**
   * Built by FeedbackCardBinding.bind, so the parking_feedback_card view must be a CardView
   * containing every child that bind requires.
   */
  @NonNull
  public final FeedbackCardBinding parkingFeedbackCard;

  @NonNull
  public final LotDetailCardBinding parkingGarageInfoCard;

  @NonNull
  public final LocationCarouselBinding parkingLocationCard;

  @NonNull
  public final NestedScrollView parkingScroll;

  @NonNull
  public final View topShadowImage;

  @NonNull
  public final TextView tvLotSubName;

  @NonNull
  public final TextView tvLotTitle;

  @NonNull
  public final TextView tvParkingDirections;

  @NonNull
  public final TextView tvParkingQrCode;

  private ParkingDetailsFragmentBinding(@NonNull FrameLayout rootView, @NonNull Barrier barrier,
      @NonNull View bottomsheetHeaderRectangle, @NonNull FrameLayout container,
      @NonNull BottomSheetCardBinding entryInstructions,
      @NonNull BottomSheetCardBinding exitInstructions, @NonNull ImageView ivParkingDirections,
      @NonNull ImageView ivParkingQrCode,
      @NonNull ParkingAfterHoursCardBinding parkingAfterHoursAccessCard,
      @NonNull FeedbackCardBinding parkingFeedbackCard,
      @NonNull LotDetailCardBinding parkingGarageInfoCard,
      @NonNull LocationCarouselBinding parkingLocationCard,
      @NonNull NestedScrollView parkingScroll, @NonNull View topShadowImage,
      @NonNull TextView tvLotSubName, @NonNull TextView tvLotTitle,
      @NonNull TextView tvParkingDirections, @NonNull TextView tvParkingQrCode) {
    this.rootView = rootView;
    this.bottomsheetHeaderRectangle = bottomsheetHeaderRectangle;
    this.container = container;
    this.entryInstructions = entryInstructions;
    this.exitInstructions = exitInstructions;
    this.ivParkingDirections = ivParkingDirections;
    this.ivParkingQrCode = ivParkingQrCode;
    this.parkingAfterHoursAccessCard = parkingAfterHoursAccessCard;
    this.parkingFeedbackCard = parkingFeedbackCard;
    this.parkingGarageInfoCard = parkingGarageInfoCard;
    this.parkingLocationCard = parkingLocationCard;
    this.parkingScroll = parkingScroll;
    this.topShadowImage = topShadowImage;
    this.tvLotSubName = tvLotSubName;
    this.tvLotTitle = tvLotTitle;
    this.tvParkingDirections = tvParkingDirections;
    this.tvParkingQrCode = tvParkingQrCode;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParkingDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns this screen's root rather than parent; attaching is
    // done by addView below.
    View root = inflater.inflate(R.layout.parking_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParkingDetailsFragmentBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception below.
    int id;
    missingId: {
      // Unlike every other id here, barrier comes from a different R class than the app's own, and
      // the view in the layout must carry that id for bind to pass.
      id = com.stripe.android.R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottomsheet_header_rectangle;
      View bottomsheetHeaderRectangle = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetHeaderRectangle == null) {
        break missingId;
      }

      FrameLayout container = (FrameLayout) rootView;

      id = R.id.entry_instructions;
      // Only the included view is found here; its own children are checked by the nested bind call
      // that follows.
      View entryInstructions = ViewBindings.findChildViewById(rootView, id);
      if (entryInstructions == null) {
        break missingId;
      }
      // A nested bind that fails throws its own exception naming the missing id inside the card.
      // It never reaches the break or the message below, and later lookups at this level are
      // skipped too.
      BottomSheetCardBinding binding_entryInstructions = BottomSheetCardBinding.bind(entryInstructions);

      id = R.id.exit_instructions;
      View exitInstructions = ViewBindings.findChildViewById(rootView, id);
      if (exitInstructions == null) {
        break missingId;
      }
      BottomSheetCardBinding binding_exitInstructions = BottomSheetCardBinding.bind(exitInstructions);

      id = R.id.iv_parking_directions;
      ImageView ivParkingDirections = ViewBindings.findChildViewById(rootView, id);
      if (ivParkingDirections == null) {
        break missingId;
      }

      id = R.id.iv_parking_qr_code;
      ImageView ivParkingQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivParkingQrCode == null) {
        break missingId;
      }

      id = R.id.parking_after_hours_access_card;
      View parkingAfterHoursAccessCard = ViewBindings.findChildViewById(rootView, id);
      if (parkingAfterHoursAccessCard == null) {
        break missingId;
      }
      ParkingAfterHoursCardBinding binding_parkingAfterHoursAccessCard = ParkingAfterHoursCardBinding.bind(parkingAfterHoursAccessCard);

      id = R.id.parking_feedback_card;
      View parkingFeedbackCard = ViewBindings.findChildViewById(rootView, id);
      if (parkingFeedbackCard == null) {
        break missingId;
      }
      // FeedbackCardBinding.bind casts this view to CardView and checks ten ids under it. If, for
      // example, tv_feedback_title is absent inside the card, the exception names
      // tv_feedback_title rather than parking_feedback_card.
      FeedbackCardBinding binding_parkingFeedbackCard = FeedbackCardBinding.bind(parkingFeedbackCard);

      id = R.id.parking_garage_info_card;
      View parkingGarageInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (parkingGarageInfoCard == null) {
        break missingId;
      }
      LotDetailCardBinding binding_parkingGarageInfoCard = LotDetailCardBinding.bind(parkingGarageInfoCard);

      id = R.id.parking_location_card;
      View parkingLocationCard = ViewBindings.findChildViewById(rootView, id);
      if (parkingLocationCard == null) {
        break missingId;
      }
      // Nested bindings are created in lookup order, so a missing inner view in any of these cards
      // stops bind before the scroll view and text views are checked.
      LocationCarouselBinding binding_parkingLocationCard = LocationCarouselBinding.bind(parkingLocationCard);

      id = R.id.parking_scroll;
      NestedScrollView parkingScroll = ViewBindings.findChildViewById(rootView, id);
      if (parkingScroll == null) {
        break missingId;
      }

      id = R.id.top_shadow_image;
      View topShadowImage = ViewBindings.findChildViewById(rootView, id);
      if (topShadowImage == null) {
        break missingId;
      }

      id = R.id.tv_lot_sub_name;
      TextView tvLotSubName = ViewBindings.findChildViewById(rootView, id);
      if (tvLotSubName == null) {
        break missingId;
      }

      id = R.id.tv_lot_title;
      TextView tvLotTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLotTitle == null) {
        break missingId;
      }

      id = R.id.tv_parking_directions;
      TextView tvParkingDirections = ViewBindings.findChildViewById(rootView, id);
      if (tvParkingDirections == null) {
        break missingId;
      }

      id = R.id.tv_parking_qr_code;
      TextView tvParkingQrCode = ViewBindings.findChildViewById(rootView, id);
      if (tvParkingQrCode == null) {
        break missingId;
      }

      return new ParkingDetailsFragmentBinding((FrameLayout) rootView, barrier,
          bottomsheetHeaderRectangle, container, binding_entryInstructions,
          binding_exitInstructions, ivParkingDirections, ivParkingQrCode,
          binding_parkingAfterHoursAccessCard, binding_parkingFeedbackCard,
          binding_parkingGarageInfoCard, binding_parkingLocationCard, parkingScroll,
          topShadowImage, tvLotSubName, tvLotTitle, tvParkingDirections, tvParkingQrCode);
    }
    // Only reached through a break at this level, so id is one of this layout's own ids, such as
    // parking_scroll when the scroll view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
