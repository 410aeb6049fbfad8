// Stand-in for com.continental.kaas.logging.DebugTree, the debug logger of the Continental
// car-key (KAAS) SDK, a vendor SDK that no registry serves: writes to the Android log.
package com.continental.kaas.logging

import android.util.Log

class DebugTree {
    fun log(message: String) {
        Log.d("KAAS", message)
    }
}
