package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The mailing-address form's view model, kept by the hosting activity across configuration
 * changes.
 */
class AddressViewModel(application: Application) : AndroidViewModel(application)
