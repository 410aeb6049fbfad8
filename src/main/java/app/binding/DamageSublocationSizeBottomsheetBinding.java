/*
 * Holds typed references to the views of a bottom sheet layout: a save button, a free-text field,
 * two flexbox groups, a scroll container and text labels. inflate builds the layout and hands its
 * root to bind, and bind can also be used alone on an existing view. bind looks each child up by
 * id in a fixed order. It either returns a fully populated binding or throws naming the first id
 * it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public final class DamageSublocationSizeBottomsheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DebouncingButton btnSave;

  @NonNull
  public final EditText editTextMoreInfo;

  @NonNull
  public final FlexboxLayout flexBoxSizeParent;

  @NonNull
  public final FlexboxLayout flexBoxTypeParent;

  /**
   * panel is not a child lookup: bind sets it to the root view itself, so panel and getRoot()
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final NestedScrollView nestedScrollViewParent;

  @NonNull
  public final TextView textViewSizePlaceholder;

  @NonNull
  public final TextView textViewWhat;

  private DamageSublocationSizeBottomsheetBinding(@NonNull LinearLayout rootView,
      @NonNull DebouncingButton btnSave, @NonNull EditText editTextMoreInfo,
      @NonNull FlexboxLayout flexBoxSizeParent, @NonNull FlexboxLayout flexBoxTypeParent,
      @NonNull LinearLayout panel, @NonNull NestedScrollView nestedScrollViewParent,
      @NonNull TextView textViewSizePlaceholder, @NonNull TextView textViewWhat,
      @NonNull View viewIndicator) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.editTextMoreInfo = editTextMoreInfo;
    this.flexBoxSizeParent = flexBoxSizeParent;
    this.flexBoxTypeParent = flexBoxTypeParent;
    this.panel = panel;
    this.nestedScrollViewParent = nestedScrollViewParent;
    this.textViewSizePlaceholder = textViewSizePlaceholder;
    this.textViewWhat = textViewWhat;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DamageSublocationSizeBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params. attachToRoot is false so the
    // returned view is the sheet root, and the later addView does the attaching when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.damage_sublocation_size_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DamageSublocationSizeBottomsheetBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception below.
    int id;
    // The labeled block lets every failed lookup jump past the return while id still holds the id
    // that failed. For example, if edit_text_more_info is absent, id equals
    // R.id.edit_text_more_info and the message names that entry.
    missingId: {
      id = R.id.btn_save;
      DebouncingButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.edit_text_more_info;
      EditText editTextMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (editTextMoreInfo == null) {
        break missingId;
      }

      id = R.id.flex_box_size_parent;
      FlexboxLayout flexBoxSizeParent = ViewBindings.findChildViewById(rootView, id);
      if (flexBoxSizeParent == null) {
        break missingId;
      }

      id = R.id.flex_box_type_parent;
      FlexboxLayout flexBoxTypeParent = ViewBindings.findChildViewById(rootView, id);
      if (flexBoxTypeParent == null) {
        break missingId;
      }

      // Taken from the root, not searched for, so no missing-id check applies; the cast requires
      // the layout root to be a LinearLayout.
      LinearLayout panel = (LinearLayout) rootView;

      id = R.id.nestedScrollViewParent;
      NestedScrollView nestedScrollViewParent = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewParent == null) {
        break missingId;
      }

      id = R.id.text_view_size_placeholder;
      TextView textViewSizePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (textViewSizePlaceholder == null) {
        break missingId;
      }

      id = R.id.text_view_what;
      TextView textViewWhat = ViewBindings.findChildViewById(rootView, id);
      if (textViewWhat == null) {
        break missingId;
      }

      id = R.id.view_indicator;
      View viewIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewIndicator == null) {
        break missingId;
      }

      return new DamageSublocationSizeBottomsheetBinding((LinearLayout) rootView, btnSave,
          editTextMoreInfo, flexBoxSizeParent, flexBoxTypeParent, panel, nestedScrollViewParent,
          textViewSizePlaceholder, textViewWhat, viewIndicator);
    }
    // getResourceName gives the full resource name in package:type/entry form, so the message
    // identifies the missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
