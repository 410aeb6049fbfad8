/*
 * Shows a dialog-styled notification that can carry an image and a geofence id. newInstance packs
 * both values into the fragment arguments. onCreateView reads the image URL back and wires the OK
 * button, and the click handler reads the id, reports it, then closes the dialog. The arguments
 * are the only state these steps share, so they must be set through newInstance before the
 * fragment is shown.
 */
package com.lordedex.massiv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.massiv.view.AppNotificationView;
import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public class AppNotificationFragment extends BaseDialogFragment {
    public static final String TAG = "com.toyotaconnected.share." + AboutFragment.class.getSimpleName();

    @BindView(R.id.app_notification_view)
    AppNotificationView appNotificationView;

    /**
     * The values go into arguments rather than fields so they come back when the system recreates
     * the fragment.
     */
    public static AppNotificationFragment newInstance(long geoFenceId, String imageUrl) {
        AppNotificationFragment fragment = new AppNotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("com.toyotaconnected.share.AppNotificationGeoFenceId", geoFenceId);
        bundle.putString("com.toyotaconnected.share.AppNotificationImageUrl", imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppNotification);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_notification, container, false);
        // Binding must run before appNotificationView is used below; the returned unbinder is kept
        // in the inherited field.
        unbinder = ButterKnife.bind(this, rootView);

        String imageUrl = getArguments().getString("com.toyotaconnected.share.AppNotificationImageUrl");
        if (imageUrl != null) {
            appNotificationView.setImage(imageUrl);
        }

        appNotificationView.getOkButton().setOnClickListener(v -> onOkClick(v));
        return rootView;
    }

    private void onOkClick(View v) {
        // Only a DebouncingButton reports the click, but any clicked view still dismisses the
        // dialog. A missing id argument reads as 0.
        if (v instanceof DebouncingButton) {
            long geoFenceId = getArguments().getLong("com.toyotaconnected.share.AppNotificationGeoFenceId");
            ((DebouncingButton) v).reportClick(getString(R.string.geofence_id), String.valueOf(geoFenceId));
        }
        dismiss();
    }
}
