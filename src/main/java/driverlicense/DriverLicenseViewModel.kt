package driverlicense

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jumio.nv.NetverifyDocumentData
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.ui.registration.identityverification.driver.ExtractionMethod
import com.lordedex.massiv.ui.registration.identityverification.driver.IdentityVerificationData
import java.util.Date

/**
 * The registration's licence step: how the licence is read (the ID-scan SDK, photos of the
 * documents, or the form alone, as the market's identity verification system says), the scan's
 * data, and the documents to photograph.
 */
class DriverLicenseViewModel(application: Application, private val lordedex: Lordedex) : AndroidViewModel(application) {

    sealed class ViewState {
        object ShowProgress : ViewState()
        object HideProgress : ViewState()
        object GeneralError : ViewState()
        /** What the licence step read, to be checked on the form: the scan's data, or none when nothing is scanned. */
        class Verified(val data: IdentityVerificationData) : ViewState()
        /** The licence as confirmed on the form is saved. */
        class Confirmed(val data: IdentityVerificationData) : ViewState()
        class ShowDocumentScan(val data: List<DocumentSpecification>) : ViewState()
        class ScanTypeChosen(val scanType: ExtractionMethod) : ViewState()
    }

    private val state = MutableLiveData<ViewState>()

    fun viewState(): LiveData<ViewState> = state

    fun refreshState() {
        state.value = ViewState.ShowProgress
        lordedex.getIdentityVerificationSystem({
            state.value = ViewState.HideProgress
            state.value = ViewState.GeneralError
        }) { system ->
            state.value = ViewState.HideProgress
            val status = lordedex.getLoggedInCustomer()?.identityVerificationStatus
            state.value = when {
                system == IdentityVerificationSystem.JUMIO -> ViewState.ScanTypeChosen(ExtractionMethod.JUMIO_SCAN_LICENSE)
                // Documents already handed in are not asked for again.
                system == IdentityVerificationSystem.MANUAL_IDENTITY_VERIFICATION &&
                    (status == IdentityVerificationStatus.UNSUBMITTED || status == IdentityVerificationStatus.DECLINED) ->
                    ViewState.ScanTypeChosen(ExtractionMethod.MIV_SCAN_LICENSE)
                else -> ViewState.Verified(IdentityVerificationData(extractionMethod = ExtractionMethod.NONE))
            }
        }
    }

    /** Loads the documents the backend asks photos of. */
    fun startMivScan() {
        state.value = ViewState.ShowProgress
        lordedex.getIdentityVerificationDocumentSpecifications({
            state.value = ViewState.HideProgress
            state.value = ViewState.GeneralError
        }) {
            state.value = ViewState.HideProgress
            state.value = if (it.isEmpty()) ViewState.GeneralError else ViewState.ShowDocumentScan(it)
        }
    }

    fun processScanData(data: NetverifyDocumentData) {
        state.value = ViewState.Verified(
            IdentityVerificationData(
                firstName = data.firstName,
                lastName = data.lastName,
                idNumber = data.idNumber,
                expiryDate = data.expiryDate,
                dateOfBirth = data.dob,
                subdivision = data.subdivision,
                issuingCountry = data.issuingCountry,
                extractionMethod = ExtractionMethod.values().firstOrNull { it.name == data.extractionMethod } ?: ExtractionMethod.NONE,
                isDataFromJumio = true
            )
        )
    }

    /** Saves the licence confirmed on the form for the logged-in customer. */
    fun submitLicense(data: IdentityVerificationData, number: String, expiryDate: Date, dateOfBirth: Date, issueState: String) {
        state.value = ViewState.ShowProgress
        lordedex.createDriverLicense(number, expiryDate, dateOfBirth, issueState, {
            state.value = ViewState.HideProgress
            state.value = ViewState.GeneralError
        }) {
            state.value = ViewState.HideProgress
            state.value = ViewState.Confirmed(data)
        }
    }
}
