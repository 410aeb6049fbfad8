/*
 * Runs one capture step for a single document side or a selfie: it shows a live camera preview,
 * takes a photo, and lets the user retake it, use it or skip the step. The DocumentSpecification
 * passed to newInstance decides the camera settings, labels, preview aspect ratio and file name. A
 * captured frame is filtered, rotated, scaled, cropped square and written as a JPEG into the cache
 * directory. That file also serves as saved state: if it exists when the view is created, the
 * review state is shown instead of the camera. Results reach the host only through the
 * CaptureListener given to setListener.
 */
package app.capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.jumio.core.exceptions.MissingPermissionException
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.domain.verification.IdentityVerificationAnalytics
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.PhotoType
import com.lordedex.massiv.fragment.BaseFragment

import com.toyotaconnected.share.R

import dg.CameraSettings

import app.config.PermissionHelper

import java.io.File
import java.io.FileOutputStream

import kotlin.math.min

import app.binding.TakePhotoBinding

import di.AnalyticsProvider

import af.CameraController
import image.CapturedImage
import pub.devrel.easypermissions.AfterPermissionGranted
import yf.FrameFilter

class DocumentCaptureFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so any use before that throws, as lateinit requires.
     */
    private lateinit var binding: TakePhotoBinding
    private val crashReporter: CrashReporter = CrashReporter.getInstance()
    // Its getter is named apart from getAnalytics() below, which the JVM would see as the same method.
    @get:JvmName("lazyAnalytics")
    private val analytics: IdentityVerificationAnalytics by lazy {
        // requireActivity throws if the fragment is detached; the first access comes from
        // trackScreenEvent in onViewCreated, when an activity is attached.
        AnalyticsProvider.from(requireActivity()).identityVerificationAnalytics()
    }

    /**
     * Stays null until onViewCreated reads the arguments; while null, no analytics events are
     * sent, the skip button stays hidden and the file name becomes "document-null.jpeg".
     */
    private var documentSpecification: DocumentSpecification? = null
    private var listener: CaptureListener? = null

    private var cameraController: CameraController? = null
    private var capturedBitmap: Bitmap? = null
    /**
     * Set only by onPermissionsGranted; requestCameraPermission uses it to choose between asking
     * again and showing the denied dialog.
     */
    private var cameraPermissionGranted = false

    companion object Factory {
        fun newInstance(documentSpecification: DocumentSpecification) = DocumentCaptureFragment().apply {
            // onViewCreated reads this same key back and casts the value to DocumentSpecification.
            arguments = Bundle().apply { putSerializable(REQUIRED_DOCUMENT_KEY, documentSpecification) }
        }

        private const val REQUIRED_DOCUMENT_KEY = "data_key"
        private const val CAMERA_PERMISSION_CODE = 19
    }

    fun setListener(listener: CaptureListener?) {
        this.listener = listener
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == CAMERA_PERMISSION_CODE) {
            cameraPermissionGranted = true
        }

        super.onPermissionsGranted(requestCode, perms)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TakePhotoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The save button's visibility acts as the review-state flag: it is visible only after
        // showCapturedState, so the camera is not restarted while a taken photo is on screen.
        if (!photoTakenImageIsVisible()) {
            launchCamera()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getSerializable(REQUIRED_DOCUMENT_KEY)?.let {
            documentSpecification = it as DocumentSpecification
        }

        setupClickListeners()
        // The controller must exist before onResume calls launchCamera, and onViewCreated runs
        // before onResume.
        createCameraController()
        // A file left from an earlier capture of this document restores the review state with its
        // image instead of opening the camera.
        if (getPhotoFile().exists()) {
            showCapturedState()
            loadPreview()
        } else {
            showCaptureState()
        }


        trackScreenEvent(getString(R.string.identity_verification_screen_shown), "screen")
    }

    private fun setupClickListeners() {
        binding.takePhotoButton.setOnClickListener(::onCaptureClick)
        binding.retakePhotoButton.setOnClickListener(::onRetakeClick)
        binding.saveButton.setOnClickListener(::onUsePhotoClick)
        binding.skipButton.setOnClickListener(::onSkipClick)
    }

    private fun createCameraController() {
        cameraController = CameraController(
            requireContext(), binding.cameraPreview,
            photoCallback = createPhotoCallback(),
            cameraSettings = if (documentSpecification?.photoType == PhotoType.SELFIE) {
                CameraSettings.forSelfie()
            } else {
                CameraSettings.forDocument()
            }
        )
    }

    private fun onCaptureClick(view: View) {
        onCaptureClicked()
    }

    private fun onRetakeClick(view: View) {
        onRetake()
    }

    private fun photoTakenImageIsVisible() = binding.saveButton.visibility == View.VISIBLE
    private fun hasCameraPermission(): Boolean = PermissionHelper.hasPermission(context)
    /**
     * The name depends only on the document id, so a new capture for the same id overwrites the
     * previous file.
     */
    private fun getPhotoFileName() = "document-${documentSpecification?.id}.jpeg"
    private fun getPhotoFile() = File(context?.cacheDir, getPhotoFileName())

    /**
     * EasyPermissions invokes this method again once the request with this code is granted, so the
     * camera starts without a further tap.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_CODE)
    private fun launchCamera() {
        if (hasCameraPermission()) {
            cameraController?.start()
        } else {
            requestCameraPermission()
        }
    }

    private fun processCapturedPhoto() {
        val photoResult = cameraController?.takePicture()
        // The listener is told the photo is not ready while processing runs, and ready again on
        // the UI thread once the saved bitmap arrives.
        listener?.onPhotoReady(false)
        // The captured photo is turned upright, scaled, cropped square and saved before it is shown
        photoResult
            ?.toBitmap {
                // The camera is stopped once the frame is converted, before the default filter
                // runs on it.
                cameraController?.stop()
                FrameFilter.defaultFilter().invoke(it)
            }
            ?.transform {
                // Rotates by the complement of the reported rotation; for example, a rotation of
                // 90 turns the bitmap by 270 degrees.
                it.bitmap.rotate(360 - it.rotation)
            }
            ?.transform(::scaleBitmap)
            ?.transform(::cropSquare)
            ?.transform { saveBitmap(it) }
            ?.whenAvailable {
                // A null result from any earlier step leaves the fragment in capture state with no
                // callback.
                if (it != null) {
                    binding.takenPhotoImage.setImageBitmap(it)
                    activity?.runOnUiThread {
                        getListenerOrNull()?.onPhotoReady(true)
                        showCapturedState()
                    }
                    capturedBitmap = it
                }
            }
    }

    private fun createPhotoCallback(): (CapturedImage) -> Unit {
        return {
            // Forwards the CapturedImage delivered by the controller, separately from the
            // takePicture chain in processCapturedPhoto.
            getListenerOrNull()?.onCapturedImage(it)
        }
    }

    private fun onCaptureClicked() {
        if (hasCameraPermission()) {
            processCapturedPhoto()
        } else {
            requestCameraPermission()
        }
    }

    fun getListenerOrNull() = listener

    private fun stopCamera() {
        cameraController?.stop()
    }

    private fun onRetake() {
        showCaptureState()
        // The camera is restarted before the old file is deleted; after deletion, a recreated view
        // opens in capture state.
        launchCamera()
        deletePhotoFile()
    }

    private fun onSkip() {
        listener?.onSkip()
    }

    private fun cropSquare(bitmap: Bitmap?): Bitmap? {
        return bitmap?.let {
            // The difference between the sides is trimmed evenly from the longer one: 1000x1500
            // gives size 500, so the crop starts at y 250 and is 1000x1000; 1600x1000 starts at x
            // 300.
            val size = Math.abs(bitmap.height - bitmap.width)
            if (size == 0) {
                return bitmap
            }

            if (bitmap.height > bitmap.width) {
                return Bitmap.createBitmap(bitmap, 0, size / 2,
                    bitmap.width, bitmap.height - size)
            }
            return Bitmap.createBitmap(bitmap, size / 2, 0,
                bitmap.width - size, bitmap.height)
        }
    }

    private fun requestCameraPermission() {
        try {
            // Once a grant for this request code has been recorded, a still-missing permission
            // shows the denied dialog instead of a new request.
            if (cameraPermissionGranted) {
                showPermissionDeniedDialog()
            } else {
                context?.let { PermissionHelper.requestPermission(this, it) }
            }
        } catch (e: MissingPermissionException) {
            // The exception is reported and printed but not rethrown, so the screen stays in its
            // current state.
            crashReporter.logException(e)
            e.printStackTrace()
        }
    }

    private fun updateLabels(isPhotoConfirmation: Boolean) {
        val photoType = documentSpecification?.photoType
        // Review labels set the retake and save buttons; the take-photo button is hidden in that
        // state, so its text is left alone.
        if (isPhotoConfirmation) {
            when (photoType) {
                PhotoType.SELFIE -> {
                    binding.takePhotoDescription.text = getString(R.string.check_selfie_title)
                    binding.retakePhotoButton.text = getString(R.string.retake_selfie_button)
                    binding.saveButton.text = getString(R.string.use_selfie_button)
                    binding.skipButton.text = getString(R.string.skip_button)
                }

                PhotoType.FRONT, PhotoType.BACK -> {
                    binding.takePhotoDescription.text = getString(R.string.doc_verification_title)
                    binding.retakePhotoButton.text = getString(R.string.retake_photo_button)
                    binding.saveButton.text = getString(R.string.use_photo_button)
                    binding.skipButton.text = getString(R.string.skip_button)
                }

                else -> {}
            }
        } else {
            when (photoType) {
                PhotoType.SELFIE -> {
                    binding.takePhotoDescription.text = getString(R.string.selfie_title)
                    binding.takePhotoButton.text = getString(R.string.selfie_button)
                    binding.skipButton.text = getString(R.string.skip_button)
                }

                PhotoType.FRONT -> {
                    // The display name fills the format placeholder; a null specification formats
                    // it as "null".
                    binding.takePhotoDescription.text = String.format(
                        getString(R.string.verification_title_front),
                        documentSpecification?.displayName
                    )
                    binding.takePhotoButton.text = getString(R.string.verification_button)
                    binding.skipButton.text = getString(R.string.skip_button)
                }

                PhotoType.BACK -> {
                    binding.takePhotoDescription.text = String.format(
                        getString(R.string.verification_title_back),
                        documentSpecification?.displayName)
                    binding.takePhotoButton.text = getString(R.string.verification_button)
                    binding.skipButton.text = getString(R.string.skip_button)
                }

                else -> {}
            }
        }
    }

    private fun showCaptureState() {
        binding.dumbRetakePhotoButton.visibility = View.INVISIBLE
        binding.retakePhotoButton.visibility = View.GONE
        binding.saveButton.visibility = View.GONE
        binding.takePhotoButton.visibility = View.VISIBLE
        binding.takenPhotoImage.visibility = View.GONE

        updateLabels(false)
        // The skip button shows only when required is explicitly false; a null specification or a
        // required one hides it.
        if (documentSpecification?.required == false) {
            binding.skipButton.visibility = View.VISIBLE
        } else {
            binding.skipButton.visibility = View.GONE
        }

        if (documentSpecification?.photoType == PhotoType.SELFIE) {
            binding.faceMaskImage.visibility = View.VISIBLE
        } else {
            binding.faceMaskImage.visibility = View.GONE
        }

        adjustPreviewAspect()
    }

    private fun adjustPreviewAspect() {
        val params = binding.photoFrameCardView.layoutParams as ConstraintLayout.LayoutParams
        // Selfies get a square frame, and documents get an 8:5 frame.
        params.dimensionRatio = if (documentSpecification?.photoType == PhotoType.SELFIE) "1.0:1.0" else "8.0:5.0"

         // The params are assigned back and a layout is requested so the new ratio takes effect.
         binding.photoFrameCardView.layoutParams = params

        binding.photoFrameCardView.invalidate()
        binding.photoFrameCardView.requestLayout()
    }

    private fun showCapturedState() {
        binding.dumbRetakePhotoButton.visibility = View.GONE

        // Sent each time the review state is shown, including when it is restored from an existing
        // file.
        trackScreenEvent(
            getString(R.string.identity_verification_confirmation_screen_shown),
            "screen")
        binding.retakePhotoButton.visibility = View.VISIBLE
        binding.saveButton.visibility = View.VISIBLE
        binding.takePhotoButton.visibility = View.INVISIBLE
        binding.takenPhotoImage.visibility = View.VISIBLE

        updateLabels(true)
        // Same rule as in showCaptureState: skip is visible only when required is false.
        if (documentSpecification?.required != false) {
            binding.skipButton.visibility = View.GONE
        } else {
            binding.skipButton.visibility = View.VISIBLE
        }

        // The face mask is hidden for the review of a selfie; showCaptureState shows it again on
        // retake.
        if (documentSpecification?.photoType == PhotoType.SELFIE) {
            binding.faceMaskImage.visibility = View.GONE
        }

        adjustPreviewAspect()
    }

    private fun loadPreview() {
        // decodeFile returns null if the file cannot be decoded, which leaves the image view
        // empty.
        val previewBitmap = BitmapFactory.decodeFile(getPhotoFile().absolutePath)
        binding.takenPhotoImage.setImageBitmap(previewBitmap)
    }

    private fun saveBitmap(bitmap: Bitmap?): Bitmap? {
        bitmap?.let {
            FileOutputStream(
                File(context?.cacheDir, getPhotoFileName())
            ).use {
                // Writes JPEG at quality 90; use closes the stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
        }
        // Returns the input unchanged, so the chain passes the same bitmap on to whenAvailable.
        return bitmap
    }

    private fun scaleBitmap(bitmap: Bitmap?): Bitmap? {
        return bitmap?.let {

            val width = bitmap.width
            val height = bitmap.height

            val desiredSize = 1000
            // The shorter side is scaled to 1000 while keeping the aspect ratio: 3000x4000 gives a
            // factor of 3.0 and 1000x1333, while 500x800 gives 0.5 and is enlarged to 1000x1600.
            val aspectRatio = min(width, height).toFloat() / desiredSize.toFloat()
            val resizedWidth = (width / aspectRatio).toInt()
            val resizedHeight = (height / aspectRatio).toInt()

            return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false)
        }
    }

    private fun Bitmap?.rotate(degrees: Int): Bitmap? {
        if (degrees == 0 || this == null) {
            return this
        }

        val matrix = Matrix()

        // Rotation is about the centre, and createBitmap sizes the result to the rotated bounds,
        // so 90 or 270 degrees swaps width and height.
        matrix.setRotate(degrees.toFloat(), (this.width / 2).toFloat(), (this.height / 2).toFloat())

        // Selfies are additionally flipped vertically
        if (documentSpecification?.photoType == PhotoType.SELFIE) {
            // preScale applies the flip before the rotation when the matrix maps the pixels.
            matrix.preScale(1f, -1f)
        }

        return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
    }

    private fun getAnalytics(): IdentityVerificationAnalytics {
        return analytics
    }

    private fun trackScreenEvent(screenName: String, element: String) {
        // Events are dropped while documentSpecification is null.
        documentSpecification?.let { getAnalytics().sendDocumentSpecificationUiEvent(screenName, element, it) }
    }

    private fun onUsePhotoClick(view: View) {
        onUsePhoto()
    }

    private fun onSkipClick(view: View) {
        onSkip()
    }

    private fun onUsePhoto() {
        // The listener receives the file that saveBitmap wrote, or the one found when the view was
        // created.
        stopCamera()
        listener?.onUsePhoto(documentSpecification, getPhotoFile())
    }

    private fun deletePhotoFile() {
        // The boolean result of delete is ignored, so a missing file is not an error.
        getPhotoFile().delete()
    }
}
