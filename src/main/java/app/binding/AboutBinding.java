/*
 * Wraps the about screen's layout in typed references to its child views. inflate builds the view
 * tree and hands its root to bind, which looks up each required child by id and builds the binding
 * only when all five are found. A missing child stops the lookup at once and becomes a
 * NullPointerException naming that id, so an existing binding always holds every view. The root
 * must be a LinearLayout for the cast in bind to succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of fragment_about: the about list, the version and the custom endpoint field.
 */
public final class AboutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView aboutList;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final LinearLayout customUrlLayout;

  @NonNull
  public final TextView customUrlLabel;

  @NonNull
  public final EditText customUrlInput;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private AboutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView aboutList,
      @NonNull TextView versionText,
      @NonNull LinearLayout customUrlLayout,
      @NonNull TextView customUrlLabel,
      @NonNull EditText customUrlInput) {
    this.rootView = rootView;
    this.aboutList = aboutList;
    this.versionText = versionText;
    this.customUrlLayout = customUrlLayout;
    this.customUrlLabel = customUrlLabel;
    this.customUrlInput = customUrlInput;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout's own root rather than the
    // parent, which is what bind needs; attaching is then done by hand below and needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Holds the id tried last; when a lookup breaks out of the labeled block it names the missing
    // view, e.g. a missing about_version_text leaves id at R.id.about_version_text.
    int id;
    missingId: {
      id = R.id.about_list;
      RecyclerView aboutList = ViewBindings.findChildViewById(rootView, id);
      if (aboutList == null) {
        break missingId;
      }

      id = R.id.about_version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.custom_url_layout;
      LinearLayout customUrlLayout = ViewBindings.findChildViewById(rootView, id);
      if (customUrlLayout == null) {
        break missingId;
      }

      id = R.id.custom_url_label;
      TextView customUrlLabel = ViewBindings.findChildViewById(rootView, id);
      if (customUrlLabel == null) {
        break missingId;
      }

      id = R.id.custom_url_input;
      EditText customUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (customUrlInput == null) {
        break missingId;
      }

      return new AboutBinding((LinearLayout) rootView, aboutList, versionText, customUrlLayout, customUrlLabel, customUrlInput);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full name, of
    // the form package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
