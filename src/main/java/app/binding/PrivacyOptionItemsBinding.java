/*
 * Adds the privacy option-items layout into a parent container and binds the LinearLayout group
 * found inside it. Its bind also accepts any view under which that group can be found. The binding
 * keeps only the group, which callers can fill with option rows.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;

public final class PrivacyOptionItemsBinding {
  @NonNull
  public final LinearLayout optionItemsGroup;

  private PrivacyOptionItemsBinding(@NonNull View rootView,
      @NonNull LinearLayout optionItemsGroup) {
    this.optionItemsGroup = optionItemsGroup;
  }

  @NonNull
  public static PrivacyOptionItemsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is mandatory here, and a null parent fails at once with a NullPointerException whose
    // message is "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's views directly to parent, so parent, not the
    // inflated layout, is what bind searches.
    inflater.inflate(R.layout.privacy_option_items_view, parent);
    return bind(parent);
  }

  @NonNull
  public static PrivacyOptionItemsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.privacy_option_items_view_group;
      LinearLayout optionItemsGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionItemsGroup == null) {
        break missingId;
      }

      return new PrivacyOptionItemsBinding(rootView, optionItemsGroup);
    }
    // Reached only when privacy_option_items_view_group is absent under rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
