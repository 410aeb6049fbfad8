/*
 * Binds the photo capture screen: a LinearLayout root with a camera preview, a face mask image, an
 * image for the taken photo, a framed card area, a description text and five debouncing buttons
 * (take, retake, save, skip and dumbRetakePhotoButton). inflate creates the layout and passes its
 * root to bind. bind looks up twelve ids in order and treats the root itself as the photo frame.
 * Ten of the views are kept as public fields, and getRoot returns the root.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;
import io.fotoapparat.view.CameraView;

public final class TakePhotoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DebouncingButton retakePhotoButton;

  @NonNull
  public final DebouncingButton saveButton;

  @NonNull
  public final DebouncingButton skipButton;

  @NonNull
  public final DebouncingButton takePhotoButton;

  @NonNull
  public final CameraView cameraPreview;

  @NonNull
  public final ImageView faceMaskImage;

  @NonNull
  public final ImageView takenPhotoImage;

  @NonNull
  public final CardView photoFrameCardView;

  @NonNull
  public final TextView takePhotoDescription;

  @NonNull
  public final DebouncingButton dumbRetakePhotoButton;

  private TakePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull DebouncingButton retakePhotoButton, @NonNull DebouncingButton saveButton,
      @NonNull DebouncingButton skipButton, @NonNull DebouncingButton takePhotoButton,
      @NonNull CameraView cameraPreview, @NonNull LinearLayout photoFrame,
      @NonNull ImageView faceMaskImage, @NonNull ImageView takenPhotoImage,
      @NonNull LinearLayout photoFrameLayout, @NonNull CardView photoFrameCardView,
      @NonNull ConstraintLayout photoFrameRatio, @NonNull TextView takePhotoDescription,
      @NonNull DebouncingButton dumbRetakePhotoButton) {
    this.rootView = rootView;
    this.retakePhotoButton = retakePhotoButton;
    this.saveButton = saveButton;
    this.skipButton = skipButton;
    this.takePhotoButton = takePhotoButton;
    this.cameraPreview = cameraPreview;
    this.faceMaskImage = faceMaskImage;
    this.takenPhotoImage = takenPhotoImage;
    this.photoFrameCardView = photoFrameCardView;
    this.takePhotoDescription = takePhotoDescription;
    this.dumbRetakePhotoButton = dumbRetakePhotoButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root. bind casts it to
    // LinearLayout, which would fail if the parent came back instead.
    View root = inflater.inflate(R.layout.fragment_take_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TakePhotoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The lookups run in a fixed order and each sets id first, so a break leaves id on the failing
    // one and earlier finds are dropped.
    missingId: {
      id = R.id.btnRetakePhoto;
      DebouncingButton retakePhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (retakePhotoButton == null) {
        break missingId;
      }

      id = R.id.btnSave;
      DebouncingButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      DebouncingButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.btnTakePhoto;
      DebouncingButton takePhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (takePhotoButton == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      CameraView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // photoFrame is the root itself, cast without a lookup. It is a different view from
      // photoFrameLayout, which is found under R.id.photoFrame below. The cast throws
      // ClassCastException unless the root is a LinearLayout, and it runs before the remaining
      // lookups.
      LinearLayout photoFrame = (LinearLayout) rootView;

      id = R.id.ivFaceMask;
      ImageView faceMaskImage = ViewBindings.findChildViewById(rootView, id);
      if (faceMaskImage == null) {
        break missingId;
      }

      id = R.id.ivTakenPhoto;
      ImageView takenPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (takenPhotoImage == null) {
        break missingId;
      }

      // This is the child registered under R.id.photoFrame. It must exist even though the
      // constructor does not keep it.
      id = R.id.photoFrame;
      LinearLayout photoFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoFrameLayout == null) {
        break missingId;
      }

      id = R.id.photoFrameCardView;
      CardView photoFrameCardView = ViewBindings.findChildViewById(rootView, id);
      if (photoFrameCardView == null) {
        break missingId;
      }

      // The ratio container is required as a ConstraintLayout. Any other type under this id fails
      // the assignment with ClassCastException.
      id = R.id.photoFrameRatio;
      ConstraintLayout photoFrameRatio = ViewBindings.findChildViewById(rootView, id);
      if (photoFrameRatio == null) {
        break missingId;
      }

      id = R.id.tvTakePhotoDescription;
      TextView takePhotoDescription = ViewBindings.findChildViewById(rootView, id);
      if (takePhotoDescription == null) {
        break missingId;
      }

      id = R.id.viewDumbRetakePhotoButton;
      DebouncingButton dumbRetakePhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (dumbRetakePhotoButton == null) {
        break missingId;
      }

      // Arguments follow the constructor's fourteen-parameter order: root, the four main buttons,
      // preview, the root-based frame, the two images, frame layout, card, ratio container,
      // description and the last button.
      return new TakePhotoBinding((LinearLayout) rootView, retakePhotoButton, saveButton,
          skipButton, takePhotoButton, cameraPreview, photoFrame, faceMaskImage, takenPhotoImage,
          photoFrameLayout, photoFrameCardView, photoFrameRatio, takePhotoDescription,
          dumbRetakePhotoButton);
    }
    // For example, if ivTakenPhoto is absent, id equals R.id.ivTakenPhoto here and the message
    // ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
