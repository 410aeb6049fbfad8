/*
 * Binds the main screen layout, whose root is a DrawerLayout, and exposes the status banner as a
 * nested binding. bind checks the content frame, banner, navigation view and toolbar in that
 * order. It builds nested bindings for the banner and toolbar from the views found under their
 * ids. It throws a NullPointerException that names the first id it cannot find. Both inflate
 * overloads go through bind, and getRoot returns the drawer.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding {

    @NonNull
    private final DrawerLayout drawerLayout;

    @NonNull
    public final BannerStatusBinding mixedBanner;

    /**
     * The drawer is passed twice because in this layout the root and the drawer are the same view,
     * as bind shows.
     */
    private ActivityMainBinding(
            @NonNull DrawerLayout drawerLayout,
            @NonNull FrameLayout contentFrame,
            @NonNull DrawerLayout drawerLayout2,
            @NonNull BannerStatusBinding mixedBanner,
            @NonNull NavigationView navigationMain,
            @NonNull ToolbarBinding toolbar
    ) {
        this.drawerLayout = drawerLayout;
        this.mixedBanner = mixedBanner;
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame != null) {
                // The root is cast only after content_frame is found, so a layout without that id
                // reports it before a wrong root type could raise ClassCastException.
                DrawerLayout drawerLayout = (DrawerLayout) rootView;
                id = R.id.mixed_banner;
                View mixedBanner = ViewBindings.findChildViewById(rootView, id);
                if (mixedBanner != null) {
                    // The banner view is handed to BannerStatusBinding.bind, which resolves that
                    // view's own children and may throw for ids of its own.
                    BannerStatusBinding mixedBannerBinding = BannerStatusBinding.bind(mixedBanner);
                    id = R.id.navigation_main;
                    NavigationView navigationMain = ViewBindings.findChildViewById(rootView, id);
                    if (navigationMain != null) {
                        // The toolbar id comes from a different R class; findChildViewById uses
                        // only its integer value.
                        id = com.jumio.nv.barcode.R.id.toolbar;
                        View toolbar = ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            // ToolbarBinding.bind casts the found view to Toolbar, so the view
                            // with this id must be a Toolbar.
                            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
                            return new ActivityMainBinding(drawerLayout, contentFrame, drawerLayout, mixedBannerBinding, navigationMain, toolbarBinding);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // The message names the id of the failed lookup, for example navigation_main if the
        // navigation view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false so that bind always receives the drawer root; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public DrawerLayout getRoot() {
        return drawerLayout;
    }
}
