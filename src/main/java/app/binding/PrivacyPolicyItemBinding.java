/*
 * Inflates one privacy policy item, a checkbox and its description, directly into a parent
 * container and binds both views. bind can also be used on any view that already contains them.
 * The root view is not kept.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;

public final class PrivacyPolicyItemBinding {
  @NonNull
  public final CheckBox policyCheckbox;

  @NonNull
  public final TextView policyDescription;

  private PrivacyPolicyItemBinding(@NonNull View rootView, @NonNull CheckBox policyCheckbox,
      @NonNull TextView policyDescription) {
    this.policyCheckbox = policyCheckbox;
    this.policyDescription = policyDescription;
  }

  @NonNull
  public static PrivacyPolicyItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // inflate always attaches to parent, so a null parent is rejected immediately with a
    // NullPointerException whose message is "parent".
    Objects.requireNonNull(parent, "parent");
    // Because the inflated views become children of parent, bind is given parent and searches it
    // for policy_checkbox and policy_description.
    inflater.inflate(R.layout.privacy_option_item_view, parent);
    return bind(parent);
  }

  @NonNull
  public static PrivacyPolicyItemBinding bind(@NonNull View rootView) {
    // The checkbox is looked up before the description, and id holds whichever one was last
    // attempted, so the error names the first of them that is missing.
    int id;
    missingId: {
      id = R.id.policy_checkbox;
      CheckBox policyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (policyCheckbox == null) {
        break missingId;
      }

      id = R.id.policy_description;
      TextView policyDescription = ViewBindings.findChildViewById(rootView, id);
      if (policyDescription == null) {
        break missingId;
      }

      return new PrivacyPolicyItemBinding(rootView, policyCheckbox, policyDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
