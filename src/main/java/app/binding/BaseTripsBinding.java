/*
 * Binds the trips screen: an empty-state text inside its FrameLayout and a SuperRecyclerView for
 * the list, all under a CoordinatorLayout root. inflate builds the layout detached and passes it
 * to bind. bind looks up each required child in turn and throws a NullPointerException naming the
 * first one it cannot find. The exposed fields and getRoot then give the caller direct access to
 * those views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class BaseTripsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView emptyTripsText;

  @NonNull
  public final FrameLayout emptyTripsLayout;

  @NonNull
  public final SuperRecyclerView tripsList;

  private BaseTripsBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView emptyTripsText,
      @NonNull FrameLayout emptyTripsLayout, @NonNull SuperRecyclerView tripsList) {
    this.rootView = rootView;
    this.emptyTripsText = emptyTripsText;
    this.emptyTripsLayout = emptyTripsLayout;
    this.tripsList = tripsList;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the fragment's own root instead of the parent, which bind
    // needs; with attachToParent true the root is added manually, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_base_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTripsBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that a failure, for example a missing
    // layout_empty_trips after empty_trips_text was found, reports exactly that ID.
    int id;
    missingId: {
      id = R.id.empty_trips_text;
      TextView emptyTripsText = ViewBindings.findChildViewById(rootView, id);
      if (emptyTripsText == null) {
        break missingId;
      }

      id = R.id.layout_empty_trips;
      FrameLayout emptyTripsLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyTripsLayout == null) {
        break missingId;
      }

      id = R.id.recycler_trips;
      SuperRecyclerView tripsList = ViewBindings.findChildViewById(rootView, id);
      if (tripsList == null) {
        break missingId;
      }

      // rootView must be the CoordinatorLayout itself, or this cast throws ClassCastException.
      return new BaseTripsBinding((CoordinatorLayout) rootView, emptyTripsText, emptyTripsLayout,
          tripsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
