/*
 * Binds the trips screen, a CoordinatorLayout root holding a plan-a-trip button, a tab layout and
 * a view pager. inflate creates the layout and hands its root to bind. bind requires all three ids
 * and keeps each view as a public field, and getRootView returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class TripsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final DebouncingButton planATripButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private TripsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull DebouncingButton planATripButton, @NonNull TabLayout tabLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.planATripButton = planATripButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TripsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root. attachToParent adds it
    // afterwards.
    View root = inflater.inflate(R.layout.fragment_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null from any lookup breaks out to the throw with id naming that lookup. For example, a
    // missing tab_layout is reported under R.id.tab_layout's resource name.
    missingId: {
      id = R.id.button_plan_a_trip;
      DebouncingButton planATripButton = ViewBindings.findChildViewById(rootView, id);
      if (planATripButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a CoordinatorLayout.
      return new TripsBinding((CoordinatorLayout) rootView, planATripButton, tabLayout, viewPager);
    }
    // getResourceName expands the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
