/*
 * Inflates or binds the login screen, whose top view is a ScrollView holding a ConstraintLayout
 * with the email and password fields, the sign-in, sign-up and forgot-password buttons, a welcome
 * title, a web-register text, a card, a background image, a group and two barriers. inflate
 * creates the layout detached and passes it to bind. bind looks up every required child in a fixed
 * order and throws a NullPointerException naming the first missing one. The exposed fields let the
 * login screen read the validating inputs and attach handlers to the debouncing buttons. The
 * barriers, background and card must exist but are not exposed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

/**
 * getRoot and the public scrollView field return the same ScrollView, because bind passes the root
 * for both.
 */
public final class LoginBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Group loginGroup;

  @NonNull
  public final Button forgotPasswordButton;

  @NonNull
  public final ValidatingEditText emailField;

  @NonNull
  public final ValidatingEditText passwordField;

  @NonNull
  public final ConstraintLayout loginRootLayout;

  @NonNull
  public final DebouncingButton signInButton;

  @NonNull
  public final DebouncingButton signUpInsteadButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView welcomeTitle;

  @NonNull
  public final TextView webRegisterText;

  /**
   * The constructor receives fifteen views and keeps eleven; the two barriers, the background
   * image and the login card are only checked for existence in bind.
   */
  private LoginBinding(@NonNull ScrollView rootView, @NonNull Group loginGroup,
      @NonNull Barrier barrier, @NonNull ImageView bkgDefault,
      @NonNull Button forgotPasswordButton, @NonNull CardView loginCard,
      @NonNull ValidatingEditText emailField, @NonNull ValidatingEditText passwordField,
      @NonNull ConstraintLayout loginRootLayout, @NonNull Barrier mainBarrier,
      @NonNull DebouncingButton signInButton, @NonNull DebouncingButton signUpInsteadButton,
      @NonNull ScrollView scrollView, @NonNull TextView welcomeTitle,
      @NonNull TextView webRegisterText) {
    this.rootView = rootView;
    this.loginGroup = loginGroup;
    this.forgotPasswordButton = forgotPasswordButton;
    this.emailField = emailField;
    this.passwordField = passwordField;
    this.loginRootLayout = loginRootLayout;
    this.signInButton = signInButton;
    this.signUpInsteadButton = signUpInsteadButton;
    this.scrollView = scrollView;
    this.welcomeTitle = welcomeTitle;
    this.webRegisterText = webRegisterText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false makes inflate return the ScrollView itself instead of parent, which bind's casts need;
    // with attachToParent true the view is added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before the lookup, so a break leaves id on the view that was not found;
      // for example, a layout lacking et_password but having all earlier views reports
      // et_password.
      id = R.id.agencyLoginGroup;
      Group loginGroup = ViewBindings.findChildViewById(rootView, id);
      if (loginGroup == null) {
        break missingId;
      }

      // This barrier's ID comes from the Stripe library's R class rather than the app's own, so
      // the layout must use that library-defined ID for the lookup to succeed.
      id = com.stripe.android.R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bkgDefault;
      ImageView bkgDefault = ViewBindings.findChildViewById(rootView, id);
      if (bkgDefault == null) {
        break missingId;
      }

      id = R.id.button_forgot_password;
      Button forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.card_view_login;
      CardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.et_email;
      ValidatingEditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.et_password;
      ValidatingEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.loginRootView;
      ConstraintLayout loginRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginRootLayout == null) {
        break missingId;
      }

      id = R.id.mainBarrier;
      Barrier mainBarrier = ViewBindings.findChildViewById(rootView, id);
      if (mainBarrier == null) {
        break missingId;
      }

      id = R.id.registration_sign_in_button;
      DebouncingButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.registration_sign_up_instead_button;
      DebouncingButton signUpInsteadButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpInsteadButton == null) {
        break missingId;
      }

      // The scroll view is the root itself, so no lookup or null check is needed; the cast throws
      // ClassCastException if the root is not a ScrollView, and id still holds the previous ID at
      // this point.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.textViewAgencyWelcomeTitle;
      TextView welcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle == null) {
        break missingId;
      }

      id = R.id.web_register_button;
      TextView webRegisterText = ViewBindings.findChildViewById(rootView, id);
      if (webRegisterText == null) {
        break missingId;
      }

      // All lookups have succeeded by here, so every constructor argument is non-null, matching
      // the @NonNull fields.
      return new LoginBinding((ScrollView) rootView, loginGroup, barrier, bkgDefault,
          forgotPasswordButton, loginCard, emailField, passwordField, loginRootLayout, mainBarrier,
          signInButton, signUpInsteadButton, scrollView, welcomeTitle, webRegisterText);
    }
    // The label name missingId and this local share a name without conflict, because Java keeps
    // statement labels separate from variables.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
