package navigation

import androidx.fragment.app.Fragment
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.massiv.ui.registration.identityverification.manual.ManualIdentityVerificationActivity

/** Opens the document photos of the manual identity verification; the result comes back under [REQUEST_CODE]. */
object ScanNavigator {

    const val REQUEST_CODE = 300

    fun navigate(fragment: Fragment, documents: List<DocumentSpecification>, stepInformation: String?) {
        val context = fragment.context ?: return
        fragment.startActivityForResult(ManualIdentityVerificationActivity.newIntent(context, documents, stepInformation), REQUEST_CODE)
    }
}
