/*
 * Binds the membership agreement screen, whose LinearLayoutCompat root must contain a web view and
 * an included toolbar. inflate builds the tree detached, adds it to a parent when asked, then
 * calls bind. bind finds the web view, then the toolbar's root view, and wraps that view in a
 * ToolbarBinding, so the toolbar's children are reached through the toolbar field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.lordedex.massiv.view.EnhancedWebView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMembershipAgreementBinding {

  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final EnhancedWebView membershipWebView;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityMembershipAgreementBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull EnhancedWebView membershipWebView, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.membershipWebView = membershipWebView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMembershipAgreementBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.membership_web_view;
      EnhancedWebView membershipWebView =
          (EnhancedWebView) ViewBindings.findChildViewById(rootView, id);
      if (membershipWebView == null) {
        break missingId;
      }

      id = com.jumio.nv.barcode.R.id.toolbar;
      // Only the toolbar's root view is looked up here. It is then handed to ToolbarBinding.bind,
      // and the toolbar field holds the resulting binding rather than the raw view.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityMembershipAgreementBinding((LinearLayoutCompat) rootView,
          membershipWebView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityMembershipAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMembershipAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot lets the parent supply layout params without adding the view.
    // Adding happens in the branch below, so bind always receives the inflated layout root itself.
    View root = inflater.inflate(R.layout.activity_membership_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
