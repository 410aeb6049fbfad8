/*
 * A plain ViewModel holding a Lordedex instance and nothing else.
 */
package app.torretix

import androidx.lifecycle.ViewModel
import com.lordedex.api.interfaces.Lordedex

class LordedexSettingsViewModel(
    private val lordedex: Lordedex
) : ViewModel()
