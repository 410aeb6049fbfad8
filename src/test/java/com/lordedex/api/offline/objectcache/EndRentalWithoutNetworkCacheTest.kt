package com.lordedex.api.offline.objectcache

import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.impl.responses.EndRentalWithoutNetworkData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EndRentalWithoutNetworkCacheTest {

    @Test
    fun keepsTheEndedRentalUntilItIsUploaded() {
        val context = RuntimeEnvironment.getApplication()
        val ended = EndRentalWithoutNetworkData(7, "2026-12-16T05:00:00.000Z", Vendor.OTAKEYS)
        EndRentalWithoutNetworkCache(context).set(ended)

        // A cache opened later, as after a restart, still holds it.
        val later = EndRentalWithoutNetworkCache(context)
        assertEquals(ended, later.get())
        // Uploading clears it.
        later.clear()
        assertNull(EndRentalWithoutNetworkCache(context).get())
    }
}
