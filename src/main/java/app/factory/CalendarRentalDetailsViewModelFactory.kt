/*
 * Builds CalendarRentalDetailsViewModel from the application, Lordedex and Carsharing it is given.
 * Neither SDK interface has a default, so callers must supply both.
 */
package app.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import app.torretix.CalendarRentalDetailsViewModel
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex

@Suppress("UNCHECKED_CAST")
class CalendarRentalDetailsViewModelFactory(
    private val application: Application,
    private val lordedex: Lordedex,
    private val carsharing: Carsharing
) : BaseViewModelFactory(application, CalendarRentalDetailsViewModel::class.java) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This throws IllegalArgumentException for a class the built view model can't be assigned
        // to, so the cast on the next line returns it only where it fits the request.
        checkModelClass(modelClass)
        return CalendarRentalDetailsViewModel(application, lordedex, carsharing) as T
    }
}
