/*
 * Adds no members of its own to ErrorViewModel.
 */
package app.torretix

import android.app.Application
import com.lordedex.api.interfaces.Lordedex

class LordedexAccountViewModel(
    private val lordedex: Lordedex,
    application: Application
) : ErrorViewModel(application)
