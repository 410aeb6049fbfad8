/*
 * Binds a CardView that shows a location's title and description, a ViewPager2 photo carousel and
 * a TabLayout. bind looks up the four ids in order and builds the holder only when all are
 * present. Otherwise it throws a NullPointerException that names the first missing one. There is
 * no inflate method, so callers pass an already inflated view.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class LocationCarouselBinding {

    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView locationDescription;

    @NonNull
    public final TextView locationTitle;

    @NonNull
    public final ViewPager2 photoCarousel;

    @NonNull
    public final TabLayout tabLayout;

    private LocationCarouselBinding(
            @NonNull CardView rootView,
            @NonNull TextView locationDescription,
            @NonNull TextView locationTitle,
            @NonNull ViewPager2 photoCarousel,
            @NonNull TabLayout tabLayout
    ) {
        this.rootView = rootView;
        this.locationDescription = locationDescription;
        this.locationTitle = locationTitle;
        this.photoCarousel = photoCarousel;
        this.tabLayout = tabLayout;
    }

    @NonNull
    public static LocationCarouselBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The resource id is written location_descripition, while the field and local are
            // named locationDescription; searches by either name will not find the other.
            id = R.id.location_descripition;
            TextView locationDescription = ViewBindings.findChildViewById(rootView, id);
            if (locationDescription != null) {
                id = R.id.location_title;
                TextView locationTitle = ViewBindings.findChildViewById(rootView, id);
                if (locationTitle != null) {
                    // Bound from photo_carousel_view; the field name drops the view suffix.
                    id = R.id.photo_carousel_view;
                    ViewPager2 photoCarousel = ViewBindings.findChildViewById(rootView, id);
                    if (photoCarousel != null) {
                        // bind only finds the TabLayout and the ViewPager2; it makes no link
                        // between them.
                        id = R.id.tabLayout;
                        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                        if (tabLayout != null) {
                            // Throws ClassCastException if the root is not a CardView.
                            return new LocationCarouselBinding((CardView) rootView, locationDescription, locationTitle, photoCarousel, tabLayout);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // The message names the failed id; for example, tabLayout is named when only the tab strip
        // is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }
}
