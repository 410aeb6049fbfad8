/*
 * Binds the full-screen QR dialog layout: the QR image, success and error assistance image and
 * text pairs, a background image, title and subtitle text, and close and retry buttons. inflate
 * creates the ConstraintLayout root and bind looks up all ten children by id, throwing on the
 * first missing one and otherwise building the binding. The root and every child end up in final
 * fields, so each binding maps to one inflated tree for its whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class FullScreenQrDialogBinding {
  private final ConstraintLayout rootView;

  public final ImageView assistanceBackgroundImage;

  public final ImageView errorAssistanceImage;

  public final ImageView qrCodeImage;

  public final ImageView successAssistanceImage;

  public final DebouncingButton qrCloseButton;

  public final DebouncingButton qrRetryButton;

  public final TextView errorAssistanceText;

  public final TextView subtitleText;

  public final TextView successAssistanceText;

  public final TextView titleText;

  private FullScreenQrDialogBinding(ConstraintLayout rootView,
      ImageView assistanceBackgroundImage, ImageView errorAssistanceImage,
      ImageView qrCodeImage, ImageView successAssistanceImage,
      DebouncingButton qrCloseButton, DebouncingButton qrRetryButton,
      TextView errorAssistanceText, TextView subtitleText,
      TextView successAssistanceText, TextView titleText) {
    this.rootView = rootView;
    this.assistanceBackgroundImage = assistanceBackgroundImage;
    this.errorAssistanceImage = errorAssistanceImage;
    this.qrCodeImage = qrCodeImage;
    this.successAssistanceImage = successAssistanceImage;
    this.qrCloseButton = qrCloseButton;
    this.qrRetryButton = qrRetryButton;
    this.errorAssistanceText = errorAssistanceText;
    this.subtitleText = subtitleText;
    this.successAssistanceText = successAssistanceText;
    this.titleText = titleText;
  }

  /**
   * Returns the ConstraintLayout stored at construction, the same view inflate attached when
   * asked.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FullScreenQrDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that inflate hands the dialog root itself to bind; when
    // attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.full_screen_qr_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FullScreenQrDialogBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.assistance_background;
      ImageView assistanceBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (assistanceBackgroundImage == null) {
        break missingId;
      }

      id = R.id.iv_error_assistance;
      ImageView errorAssistanceImage = ViewBindings.findChildViewById(rootView, id);
      if (errorAssistanceImage == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      id = R.id.iv_success_assistance;
      ImageView successAssistanceImage = ViewBindings.findChildViewById(rootView, id);
      if (successAssistanceImage == null) {
        break missingId;
      }

      id = R.id.qr_close_button;
      // Both buttons are the custom debouncing type; a plain view under either id makes this
      // assignment throw ClassCastException.
      DebouncingButton qrCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (qrCloseButton == null) {
        break missingId;
      }

      id = R.id.qr_retry_button;
      DebouncingButton qrRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (qrRetryButton == null) {
        break missingId;
      }

      id = R.id.tv_error_assistance;
      TextView errorAssistanceText = ViewBindings.findChildViewById(rootView, id);
      if (errorAssistanceText == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tv_success_assistance;
      TextView successAssistanceText = ViewBindings.findChildViewById(rootView, id);
      if (successAssistanceText == null) {
        break missingId;
      }

      // The title id is taken from a library's R class, not the app's; the layout must declare a
      // view with that id for bind to succeed.
      id = com.jumio.nv.R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // All ten children were found at this point; only a root that is not a ConstraintLayout can
      // still fail, through the cast.
      return new FullScreenQrDialogBinding((ConstraintLayout) rootView, assistanceBackgroundImage,
          errorAssistanceImage, qrCodeImage, successAssistanceImage, qrCloseButton, qrRetryButton,
          errorAssistanceText, subtitleText, successAssistanceText, titleText);
    }
    // For example, if iv_qr_code is absent, id still holds that value after the break and the
    // message ends in id/iv_qr_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
