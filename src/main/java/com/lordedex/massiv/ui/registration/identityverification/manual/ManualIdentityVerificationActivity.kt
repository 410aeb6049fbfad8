/*
 * Runs a photo-capture flow driven by a view model. On a fresh start, the document list from the
 * intent goes to the view model once. After that, the view model's live data decide what fills the
 * fragment container: either a capture fragment for one document or an inflated submit view. The
 * two never sit there together, because showing a document removes the submit view and showing the
 * submit view removes the current fragment. Capture fragments report their results to the view
 * model, which they get as their listener when they attach. The completion event sets RESULT_OK
 * and finishes the activity.
 */
package com.lordedex.massiv.ui.registration.identityverification.manual

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.binding.ActivityManualIdentityVerificationBinding
import app.binding.SubmitPhotosBinding
import app.capture.DocumentCaptureFragment
import app.config.FragmentTransactions
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R
import di.AnalyticsProvider
import flow.MivFlowController
import resources.ResourceProvider

/**
 * The identity verification by photos: each document the backend asks for is photographed and
 * uploaded in turn (an optional one may be skipped), then the photos are handed in for
 * verification; the screen finishes with RESULT_OK once they are.
 */
class ManualIdentityVerificationActivity : BaseActivity() {

    private lateinit var binding: ActivityManualIdentityVerificationBinding
    private lateinit var viewModel: IdentityVerificationViewModel
    /**
     * The document shown last, kept so that a failed upload can show the same document again
     * without asking the view model.
     */
    private var shownDocument: DocumentSpecification? = null
    /**
     * The inflated submit view while it is in the container; null means it is not shown, and
     * showSubmit relies on that to avoid adding a second copy.
     */
    private var submitView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManualIdentityVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.registrationHeaderCard.setHeaderText(intent.getStringExtra(EXTRA_STEP).orEmpty(), getString(R.string.identity_verification_title))
        val analytics = AnalyticsProvider.from(this).identityVerificationAnalytics()
        // The provider calls this factory only when no view model exists yet for this activity;
        // after a configuration change it returns the existing one, so the flow keeps its state.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(
                IdentityVerificationViewModel(MivFlowController(), ResourceProvider(applicationContext), analytics, Lordedex.getInstance())
            )!!
        })[IdentityVerificationViewModel::class.java]
        // Every capture fragment attached after this point gets the view model as its listener, so
        // its captures and uploads report there.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment -> (fragment as? DocumentCaptureFragment)?.setListener(viewModel) }
        observeViewModel()
        // Only on a fresh start: after recreation the retained view model already holds the
        // documents, so it is not fed them twice.
        if (savedInstanceState == null) {
            @Suppress("UNCHECKED_CAST")
            val documents = intent.getSerializableExtra(EXTRA_DOCUMENTS) as ArrayList<DocumentSpecification?>
            viewModel.submitDocuments(documents, "")
            viewModel.loadDocumentSpecification()
        }
    }

    private fun observeViewModel() {
        viewModel.getDocumentSpecification().observe(this) { showDocument(it) }
        // No document is left to photograph: the photos are handed in.
        viewModel.getRequiresManualUpload().observe(this) { if (it) showSubmit() }
        // An upload failed: the same document again, with its photo kept; a failed hand-in: the submit screen again.
        viewModel.getStep().observe(this) { step ->
            when (step) {
                // If nothing has been shown yet, shownDocument is null and this step is ignored.
                IdentityVerificationViewModel.VerificationStep.PHOTO_UPLOAD -> shownDocument?.let { showDocument(it) }
                else -> showSubmit()
            }
        }
        // Loading and uploading share one progress indicator, so whichever turns false hides it,
        // even if the other is still true.
        viewModel.getLoading().observe(this) { if (it) showProgress(R.string.loading_message) else hideProgress() }
        viewModel.getUploading().observe(this) { if (it) showProgress(R.string.identity_verification_uploading) else hideProgress() }
        viewModel.getError().observe(this) { showMessage(it.error.message) }
        viewModel.getCompletionEvent().observe(this) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Takes the submit view out first, then replaces the container's fragment with a capture
     * fragment tagged with the document id.
     */
    private fun showDocument(document: DocumentSpecification) {
        shownDocument = document
        submitView?.let { container().removeView(it) }
        submitView = null
        FragmentTransactions.replace(supportFragmentManager, R.id.fragment_container, DocumentCaptureFragment.newInstance(document), document.id, false)
    }

    private fun showSubmit() {
        // The capture fragment is removed on every call, even when the submit view is already
        // present and the method returns early.
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.let { FragmentTransactions.remove(supportFragmentManager, it) }
        if (submitView != null) return
        val submit = SubmitPhotosBinding.inflate(layoutInflater, container(), true)
        submit.submitButton.setOnClickListener { viewModel.completeVerification() }
        submitView = submit.rootView
    }

    private fun container(): ViewGroup = findViewById(R.id.fragment_container)

    companion object {
        private const val EXTRA_DOCUMENTS = "com.toyotaconnected.share.Documents"
        private const val EXTRA_STEP = "com.toyotaconnected.share.StepInformation"

        // The documents are copied into an ArrayList, which is Serializable, for the extra; a null
        // step information leaves the header's step text empty.
        fun newIntent(context: Context, documents: List<DocumentSpecification>, stepInformation: String?): Intent =
            Intent(context, ManualIdentityVerificationActivity::class.java)
                .putExtra(EXTRA_DOCUMENTS, ArrayList<DocumentSpecification?>(documents))
                .putExtra(EXTRA_STEP, stepInformation)
    }
}
