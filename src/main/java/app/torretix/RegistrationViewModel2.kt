/*
 * An ErrorViewModel that holds a Lordedex client and adds no members.
 */
package app.torretix

import android.app.Application
import com.lordedex.api.interfaces.Lordedex

class RegistrationViewModel2(
    application: Application,
    private val lordedex: Lordedex
) : ErrorViewModel(application)
