/*
 * Backs the manual identity verification screen: capture and upload callbacks from the UI arrive
 * through CaptureListener and DocumentUploadListener, and their outcomes are published as LiveData
 * that the screen observes. Uploads and completion go through lordedex, which takes two callbacks
 * for each call, while flowController decides what loadDocumentSpecification publishes. Each
 * upload outcome is reported to analytics before the next state change, and a successful upload
 * goes on to load the next specification.
 */
package com.lordedex.massiv.ui.registration.identityverification.manual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.capture.CaptureListener
import capture.DocumentUploadListener
import torretix.SingleLiveEvent
import com.lordedex.api.domain.verification.IdentityVerificationAnalytics
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import flow.MivFlowController
import java.io.File
import image.CapturedImage
import resources.ResourceProvider

class IdentityVerificationViewModel(
    private val flowController: MivFlowController,
    private val resourceProvider: ResourceProvider,
    private val analytics: IdentityVerificationAnalytics,
    private val lordedex: Lordedex
) : ViewModel(), CaptureListener, DocumentUploadListener {

    /**
     * Which part of the flow the screen shows: PHOTO_UPLOAD after a failed upload, and GENERAL
     * from the first completion callback.
     */
    enum class VerificationStep {
        GENERAL,
        PHOTO_UPLOAD
    }

    private val documentSpecification = MutableLiveData<DocumentSpecification>()
    private val requiresManualUpload = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val uploading = MutableLiveData<Boolean>()
    private val completionEvent = SingleLiveEvent<Unit>()
    private val step = MutableLiveData<VerificationStep>()
    /**
     * Holds the last CapturedImage passed to onCapturedImage.
     */
    private val error = MutableLiveData<CapturedImage>()

    override fun onCapturedImage(error: CapturedImage) {
        this.error.value = error
    }

    override fun onPhotoReady(isReady: Boolean) {
        // Loading is the inverse of readiness: isReady false shows loading, and true hides it.
        loading.value = !isReady
    }

    override fun onUsePhoto(documentSpecification: DocumentSpecification?, documentFile: File) {
        // With a null specification nothing is uploaded, no analytics event is sent and uploading
        // keeps its previous value.
        documentSpecification?.let {
            uploading.value = true
            lordedex.uploadIdentityVerificationDocument(
                it.id,
                documentFile,
                { _ ->
                    uploading.value = false
                    // The failure callback reports the failure string, then returns the screen to
                    // PHOTO_UPLOAD so the user can capture again; the file is not deleted on this
                    // path.
                    sendResponseEvent(
                        R.string.identity_verification_confirmation_upload_failure,
                        it
                    )
                    step.value = VerificationStep.PHOTO_UPLOAD
                },
                {
                    uploading.value = false
                    // The local file is deleted only after a successful upload, before the next
                    // specification is loaded.
                    documentFile.delete()
                    sendResponseEvent(
                        R.string.identity_verification_confirmation_upload_success,
                        it
                    )
                    loadDocumentSpecification()
                })
        }
    }

    override fun onSkip() {
        loadDocumentSpecification()
    }

    override fun completeVerification() {
        loading.value = true
        // The first callback ends loading and returns the screen to GENERAL; the second ends
        // loading and fires completionEvent.
        lordedex.completeIdentityVerification(
            {
                loading.value = false
                step.value = VerificationStep.GENERAL
            },
            {
                loading.value = false
                completionEvent.value = Unit
            })
    }

    fun getDocumentSpecification(): LiveData<DocumentSpecification> {
        return documentSpecification
    }

    fun getRequiresManualUpload(): LiveData<Boolean> {
        return requiresManualUpload
    }

    fun getError(): LiveData<CapturedImage> {
        return error
    }

    fun getStep(): LiveData<VerificationStep> {
        return step
    }

    fun getCompletionEvent(): LiveData<Unit> {
        return completionEvent
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getUploading(): LiveData<Boolean> {
        return uploading
    }

    fun onRetry() {
        loadDocumentSpecification()
    }

    /**
     * Resolves the string resource to text and sends it to analytics with the fixed label "event"
     * and the specification.
     */
    fun sendResponseEvent(stringResId: Int, documentSpecification: DocumentSpecification) {
        analytics.sendDocumentSpecificationResponseEvent(
            resourceProvider.getString(stringResId),
            "event",
            documentSpecification
        )
    }

    fun submitDocuments(data: ArrayList<DocumentSpecification?>, documentId: String) {
        flowController.submitDocuments(data, documentId)
    }

    /**
     * Publishes either the manual-upload flag or the specification, never both in one call;
     * onSkip, onRetry and a successful upload all end up here.
     */
    fun loadDocumentSpecification() {
        if (!flowController.isManualUploadRequired()) {
            requiresManualUpload.value = true
            return
        }
        documentSpecification.value = flowController.getDocumentSpecification()
    }
}
