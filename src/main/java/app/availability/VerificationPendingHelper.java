package app.availability;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lordedex.api.domain.verification.model.IdentityVerificationStatus;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.massiv.activity.BaseActivity;
import com.lordedex.massiv.view.SheetAction;
import com.toyotaconnected.share.R;

import app.config.RegistrationFlowHelper;
import app.config.Analytics2;

import screens.BottomSheetHost;

import java.util.ArrayList;
import java.util.List;

public class VerificationPendingHelper {

    /**
     * Shows the banner if Identity Verification IS enabled.
     * And user IS logged In.
     * And Identity status is Processing or Declined.
     */
    public static void animateVerificationBanner(Context context, View verificationPendingLayout, RegistrationFlowHelper helper) {
        // Logged-out users get neither the banner nor its animation.
        if (Lordedex.Companion.getInstance().isCustomerLoggedIn()) {
            boolean showBanner = isVerificationPending(helper);
            ValueAnimator verificationStatusAnimator = createBannerAnimator(context, showBanner, verificationPendingLayout);
            if (verificationStatusAnimator != null) {
                verificationStatusAnimator.start();
            }
        }
    }

    private static ValueAnimator createBannerAnimator(Context context, boolean appears, View verificationPendingLayout) {

        // The event is logged whenever the banner should appear, even if no animation results
        // below.
        if (appears) {
            String eventLabel = context.getString(R.string.identity_verification_pending);
            //TODO: add call to action name and details
            Analytics2.logEvent(eventLabel, "screen");
        }

        // Translation 0 means shown and translation equal to the height means hidden. With a
        // height of 120, appearing runs 120 to 0 and hiding runs 0 to 120.
        int height = getViewHeight(verificationPendingLayout);

        // Already shown, so there is nothing to animate and null is returned.
        if (verificationPendingLayout.getTranslationY() == 0 && appears) {
            return null;
        }

        if (verificationPendingLayout.getTranslationY() != 0 && !appears) {
            //trying to hide banner when it is already hidden
            return null;
        }

        ValueAnimator verificationStatusAnimator = ValueAnimator.ofFloat(appears ? height : 0, !appears ? height : 0);
        verificationStatusAnimator.setDuration(300L);
        verificationStatusAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        verificationStatusAnimator.addUpdateListener(animation -> applyAnimatedVisibility(verificationPendingLayout, animation));
        return verificationStatusAnimator;
    }

    private static int getViewHeight(View verificationPendingLayout) {
        // Before layout getHeight is 0, so the measured height is used instead.
        return verificationPendingLayout.getHeight() > 0 ? verificationPendingLayout.getHeight() : verificationPendingLayout.getMeasuredHeight();
    }

    public static void slideInView(View verificationPendingLayout) {

        int height = getViewHeight(verificationPendingLayout);
        // Always runs from 0 to the height, whatever the current translation is.
        ValueAnimator verificationStatusAnimator = ValueAnimator.ofFloat(0, height);
        verificationStatusAnimator.setDuration(300L);
        verificationStatusAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        verificationStatusAnimator.addUpdateListener(animation -> applyAnimatedTranslation(verificationPendingLayout, animation));
        verificationStatusAnimator.start();
    }

    private static void applyAnimatedVisibility(View verificationPendingLayout, ValueAnimator animation) {
        // The first frame makes the view visible, including when it is animating out.
        if (verificationPendingLayout.getVisibility() != View.VISIBLE) {
            verificationPendingLayout.setVisibility(View.VISIBLE);
        }

        float animatedValue = (float) animation.getAnimatedValue();
        verificationPendingLayout.setTranslationY(animatedValue);
    }

    private static void applyAnimatedTranslation(View verificationPendingLayout, ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        verificationPendingLayout.setTranslationY(animatedValue);
    }

    private static Object dismissSheetOnSupportCall(BaseActivity currentActivity, Object item) {
        // Only hosts of a bottom sheet can hide it; other activities are left alone.
        if (currentActivity instanceof BottomSheetHost) {
            ((BottomSheetHost) currentActivity).setBottomSheetVisible(false);
        }
        return null;
    }

    public static boolean isVerificationPending(RegistrationFlowHelper helper) {
        /* is verification pending - check if we are currently in Verification state */
        if (Lordedex.Companion.getInstance().isCustomerLoggedIn()) {
            IdentityVerificationStatus identityVerificationStatus = Lordedex.Companion.getInstance().getLoggedInCustomer().getIdentityVerificationStatus();
            // Only the PROCESSING and DECLINED statuses count, and then only if identity
            // verification is enabled.
            if (IdentityVerificationStatus.PROCESSING == identityVerificationStatus || IdentityVerificationStatus.DECLINED == identityVerificationStatus) {
                return helper.isIdentityVerificationEnabled();
            }
        }
        return false;
    }

    /* Banner should triger bottom sheet with details */
    public static void showVerificationPendingSheet(BaseActivity currentActivity) {
        // The sheet offers a single extra action, a call to support, which also hides the sheet.
        List<SheetAction> actions = new ArrayList<>();
        actions.add(new SheetAction(R.string.call_customer_support, currentActivity.getString(R.string.identity_verification_pending_call_support_clicked), item -> dismissSheetOnSupportCall(currentActivity, item)));
        String verificationPendingBody = currentActivity.getString(R.string.verification_pending_body);

        currentActivity.showActionSheet(
                R.drawable.verification_pending_primary_button,
                R.drawable.miv_bottom_sheet_cancel_button_background
                , R.color.miv_bottom_sheet_cancel_text_color,
                currentActivity.getString(R.string.verification_pending_title),
                verificationPendingBody,
                currentActivity.getString(R.string.identity_verification_pending_help_bottom_sheet_shown),
                currentActivity.getString(R.string.ok), currentActivity.getString(R.string.identity_verification_pending_ok_clicked),
                () -> null,
                actions
        );
    }
}
