/*
 * Inflates rental_overdue and keeps typed references to its root ConstraintLayout and description
 * text; there is no bind method, so a binding comes only from inflate.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.toyotaconnected.share.R;

/** Views of rental_overdue: the clickable overdue banner and its description. */
public final class RentalOverdueBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView descriptionText;

  private RentalOverdueBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView descriptionText) {
    this.rootLayout = rootLayout;
    this.descriptionText = descriptionText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static RentalOverdueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached returns the layout's root, which is then cast to ConstraintLayout;
    // attachToParent true needs a non-null parent. findViewById below searches root and all its
    // descendants.
    View root = inflater.inflate(R.layout.rental_overdue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new RentalOverdueBinding((ConstraintLayout) root, root.findViewById(R.id.description_text));
  }
}
