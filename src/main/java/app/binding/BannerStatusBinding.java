/*
 * Wraps a banner-status layout whose LinearLayout root holds three included banners. bind looks up
 * each banner by id under the given root, binds it with its own binding class, and builds the
 * wrapper, or throws naming the first id it cannot find. Only the logged-out banner is kept as a
 * field afterward.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class BannerStatusBinding {
  @NonNull
  public final LoggedOutBinding loggedOutBanner;

  private BannerStatusBinding(@NonNull LinearLayout rootView,
      @NonNull LoggedOutBinding loggedOutBanner, @NonNull OfflineBannerBinding offlineBanner,
      @NonNull OutageBannerBinding outageBanner) {
    this.loggedOutBanner = loggedOutBanner;
  }

  @NonNull
  public static BannerStatusBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Leaving this block by break skips the return and lands on the throw with id still set to the
    // lookup that failed. For example, if offline_banner is absent, the message names that id.
    missingId: {
      id = R.id.logged_out_banner;
      View loggedOutBanner = ViewBindings.findChildViewById(rootView, id);
      if (loggedOutBanner == null) {
        break missingId;
      }
      LoggedOutBinding binding_loggedOutBanner = LoggedOutBinding.bind(loggedOutBanner);

      id = R.id.offline_banner;
      View offlineBanner = ViewBindings.findChildViewById(rootView, id);
      if (offlineBanner == null) {
        break missingId;
      }
      OfflineBannerBinding binding_offlineBanner = OfflineBannerBinding.bind(offlineBanner);

      id = R.id.outage_banner;
      View outageBanner = ViewBindings.findChildViewById(rootView, id);
      if (outageBanner == null) {
        break missingId;
      }
      OutageBannerBinding binding_outageBanner = OutageBannerBinding.bind(outageBanner);

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new BannerStatusBinding((LinearLayout) rootView, binding_loggedOutBanner,
          binding_offlineBanner, binding_outageBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
