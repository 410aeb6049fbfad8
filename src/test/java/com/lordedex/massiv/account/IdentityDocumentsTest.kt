package com.lordedex.massiv.account

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lordedex.massiv.BackendApplication
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.home.launchInMarket
import com.lordedex.massiv.rental.await
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.view.ActionSheetFragment
import com.lordedex.massiv.account.Screens.await
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.ui.registration.identityverification.manual.ManualIdentityVerificationActivity
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityDocumentsTest {

    @Test fun documentPhotosTakenRetakenUploadedAndHandedIn() {
        val backend = BackendApplication.backend
        backend.setting("identity_verification_required", true)
        backend.setting("identity_verification_system", "manual_identity_verification")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // What the camera sees: a 2000x1500 picture.
        val picture = File.createTempFile("camera", ".jpg").also { ImageIO.write(BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        System.setProperty("camera.image", picture.path)
        Screens.logIn("dora@example.com", "Secret321")
        val main = Screens.launch()
        Screens.drawer(main, R.id.nav_account)
        await("the licence step's photo prompt") { main.findViewById<View>(R.id.button_scan_license) != null }
        tap(main.findViewById(R.id.button_scan_license))
        // Robolectric records activities started for a result instead of running them. The request
        // is therefore peeked until it appears, then taken, and its intent is used to build the
        // photos activity by hand.
        await("the photos screen") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult
        val photos = Robolectric.buildActivity(ManualIdentityVerificationActivity::class.java, request.intent).setup().get()

        // Front: taken, retaken, used; the photo kept is upright, cropped square at 1000 px
        val front = File(app.cacheDir, "document-license_front.jpeg")
        takePhoto(photos)
        val kept = ImageIO.read(front)
        // A 2000x1500 source kept as 1000x1000 shows both the square crop and the scaling to 1000
        // px.
        assertEquals(1000 to 1000, kept.width to kept.height)
        tap(photos.findViewById(R.id.btnRetakePhoto))
        // Retaking deletes the cached front photo and brings the take button back.
        assertFalse(front.exists())
        assertEquals(View.VISIBLE, photos.findViewById<View>(R.id.btnTakePhoto).visibility)
        takePhoto(photos)
        tap(photos.findViewById(R.id.btnSave))

        // Back: taken and used; the optional selfie skipped; the photos handed in
        await("the back of the licence") { text(photos, R.id.tvTakePhotoDescription).contains("back") }
        // Checked only once the back step is showing, so by then the front has been saved and
        // removed from the cache.
        assertFalse("an uploaded photo leaves the cache", front.exists())
        takePhoto(photos)
        tap(photos.findViewById(R.id.btnSave))
        await("the selfie") { text(photos, R.id.tvTakePhotoDescription) == "Take a selfie." }
        tap(photos.findViewById(R.id.btnSkip))
        await("the submit screen") { photos.findViewById<View>(R.id.submitButton) != null }
        tap(photos.findViewById(R.id.submitButton))
        await("the photos handed in") { photos.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(photos).resultCode)

        val dora = backend.customer("dora@example.com")
        // Set equality requires exactly the two licence sides, so the skipped selfie must not
        // appear among the documents.
        assertEquals(setOf("license_front", "license_back"), dora.getAsJsonObject("identity_documents").keySet())
        assertEquals("processing", dora.getAsJsonObject("identity_verification").get("status").asString)
        // Back on the licence step, the licence is entered on the form
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        await("the licence form") { main.findViewById<View>(R.id.button_submit_driver_info) != null }
    }

    /**
     * Builds a pending verification without the camera: two 8x8 photos are uploaded through the
     * SDK and the verification is completed. It then waits for the customer's status to read
     * PROCESSING before opening the home in a market, so the home starts with that status.
     */
    @Test fun pendingVerificationsSupportCallHidesTheHomeSheet() {
        BackendApplication.backend.setting("identity_verification_required", true)
        Screens.logIn("ana@example.com", "Secret123")
        // Ana's licence photos are handed in: her verification is pending.
        val photo = File.createTempFile("licence", ".jpg").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        for (document in listOf("license_front", "license_back")) {
            await<Unit> { err, ok -> Lordedex.getInstance().uploadIdentityVerificationDocument(document, photo, err) { ok(Unit) } }
        }
        await<Unit> { err, ok -> Lordedex.getInstance().completeIdentityVerification(err) { ok(Unit) } }
        idleUntil("the verification pending") { Lordedex.getInstance().getLoggedInCustomer()?.identityVerificationStatus == IdentityVerificationStatus.PROCESSING }
        val main = launchInMarket()
        val sheet = BottomSheetBehavior.from(main.findViewById<View>(R.id.carsharing_bottom_sheet))
        val banner = main.findViewById<View>(R.id.view_pending_verification)
        // The banner counts as shown only when its translationY is back to 0 and the sheet is
        // collapsed.
        idleUntil("the home's sheet with the banner") { sheet.state == BottomSheetBehavior.STATE_COLLAPSED && banner.translationY == 0f }
        tap(banner)
        // A lambda rather than a value: the action sheet does not exist yet, so the newest
        // ActionSheetFragment's view is looked up again on each poll.
        val actions = { main.supportFragmentManager.fragments.filterIsInstance<ActionSheetFragment>().lastOrNull()?.view }
        idleUntil("the verification sheet") { find(actions(), "Call customer support") != null }
        tap(find(actions(), "Call customer support")!!)
        idleUntil("the home's sheet hidden") { sheet.state == BottomSheetBehavior.STATE_HIDDEN }
    }

    /**
     * Waits for the take button (findViewById may still return null), taps it, waits for the
     * confirm button, and checks that the preview of the taken photo is on screen.
     */
    private fun takePhoto(photos: Activity) {
        await("the camera") { photos.findViewById<View>(R.id.btnTakePhoto)?.visibility == View.VISIBLE }
        tap(photos.findViewById(R.id.btnTakePhoto))
        await("the photo to confirm") { photos.findViewById<View>(R.id.btnSave).visibility == View.VISIBLE }
        assertTrue(photos.findViewById<View>(R.id.ivTakenPhoto).isShown)
    }

    /**
     * Returns an empty string when the view is missing or its text is null, so callers can compare
     * without null checks.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString().orEmpty()
}
