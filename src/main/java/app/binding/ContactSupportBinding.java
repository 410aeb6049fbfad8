/*
 * Binds the contact support layout, whose root must be a LinearLayout, to its single list. inflate
 * creates the layout, and bind checks for the list by id, throwing a NullPointerException that
 * names the id when the list is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the list of contact_support, the ways to reach support.
 */
public final class ContactSupportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private ContactSupportBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation so that the layout root, not the parent, comes back for bind;
    // a true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the break can only come from contact_support_list, which the message
    // below then names.
    missingId: {
      id = R.id.contact_support_list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ContactSupportBinding((LinearLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
