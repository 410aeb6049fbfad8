/*
 * A dialog lists every Environment value so the user can switch the app to one of them. Choosing
 * an entry shows a toast, resets a stored rental ID and logs out while clearing settings. Only in
 * the logout success lambda is the choice saved by its display name, and then the process restarts
 * so the new environment takes effect.
 */
package com.lordedex.massiv.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.config.ApplicationHelper
import app.config.Logger
import app.config.Toaster
import app.config.configStore
import app.environment.Environment
import app.environment.EnvironmentStore
import app.environment.SwitcherEnvironment
import com.jakewharton.processphoenix.ProcessPhoenix
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.adapter.EnvironmentAdapter
import java.util.EnumSet

class EnvironmentDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // EnumSet iterates in declaration order, so the index `which` from the adapter maps to the
        // same entry in this list.
        val environments = ArrayList(EnumSet.allOf(Environment::class.java))

        val environmentAdapter = EnvironmentAdapter(requireActivity(), environments)

        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        return AlertDialog.Builder(activity)
            .setTitle("Choose Environment")
            .setAdapter(environmentAdapter) { _, which ->
                switchEnvironment(activity.applicationContext, environments[which])
            }
            .create()
    }

    private fun switchEnvironment(context: Context, environment: Environment) {
        Toaster.show(context, "Switched to environment ${environment.displayName}")

        // Stored as 0 before logout, even if logout later fails.
        ApplicationHelper.getInstance(requireActivity().applicationContext)
            .putLong("lastKnownRatedRentalID", 0)

        // If the lambda that logs an error is the one called, nothing is saved and the process
        // keeps running in the old environment.
        Lordedex.getInstance().logoutAndClearSettings(
            context,
            { Logger.error("Failed to clear cache") },
            {
                // The cast throws ClassCastException if configStore returns any other type for
                // SwitcherEnvironment.
                val store = configStore(SwitcherEnvironment, context) as EnvironmentStore
                // The display name is saved, not the enum constant name.
                store.saveEnvironment(environment.displayName)

                // Restart the process so the new environment takes effect
                ProcessPhoenix.triggerRebirth(context)
            }
        )
    }
}
