package app.torretix

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.ApplicationHelper
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex

/**
 * The QR code that opens parking facilities during a rental: fetched for the rental's vehicle and
 * kept under "qr_code_text" until the rental ends.
 */
class FacilityViewModel : ViewModel() {

    val qrCode = MutableLiveData<String>()

    /** Fetches the code for the current rental; nothing happens without a rental vehicle. */
    fun fetchQrCode(context: Context) {
        val rental = Lordedex.getInstance().getRental() ?: return
        val vin = rental.vehicle?.vin ?: return
        val helper = ApplicationHelper.getInstance(context)
        Carsharing.getInstance().getFacilitiesQR(vin, rental.id, { }) { access ->
            helper.setString("qr_code_text", access.qr_code)
            qrCode.value = access.qr_code
        }
    }
}
