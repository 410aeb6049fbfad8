package com.lordedex.api.impl.cache

import com.lordedex.api.data.database.LordedexDatabase
import com.lordedex.api.impl.cache.condition.VehicleConditionDetailsInternal
import com.lordedex.api.impl.cache.condition.VehicleConditionEntity
import com.lordedex.api.impl.cache.damage.DamageEntity
import com.lordedex.api.impl.cache.damage.DamageInfoCacheManager
import com.lordedex.api.impl.requests.VehicleConditionReportInternal
import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.interfaces.Error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoomCachesTest {
    private val database = LordedexDatabase.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun vehicleConditionCacheStoresAndReadsBackAReportUntilSynced() = runBlocking {
        val dao = database.vehicleConditionDao
        val report = VehicleConditionReportInternal(5, null, "scratch on the door", null, null, true, null, null, emptyList())
        dao.addVehicleCondition(VehicleConditionEntity(5, 9, VehicleConditionDetailsInternal(null, null, null, report), false))

        assertEquals(report, dao.getVehicleCondition(9)?.data?.unSyncedVehicleConditionReport)
        assertEquals(listOf(5L), dao.getUnSyncedConditions().map { it.rentalId })
        dao.setSynced(5)
        assertTrue(dao.getUnSyncedConditions().isEmpty())
    }

    @Test
    fun damageCacheStoresAndReadsBackDamageInfo() = runBlocking {
        val manager = DamageInfoCacheManager.getInstance(database.damageDao(), true, object : DamageInfoCacheManager.DamageInfoCacheManagerListener {
            override fun submitDamageInfo(response: DamageEntity, errorCallback: (Error) -> Unit, completeCallback: () -> Unit) {}
            override fun fetchDamageInfo(vehicleId: Long, rentalId: Long, errorCallback: (Error) -> Unit, responseCallback: (DamageInfo) -> Unit) {}
        }, Dispatchers.IO)
        val reports = listOf(DamageInfo.Report(22, 2, 1, 5))
        manager.addDamageInfo(DamageEntity(11, 22, DamageInfo(emptyList(), emptyList(), reports), false))

        val stored = database.damageDao().getDamageInfo(11, 22)!!
        assertEquals(reports, stored.data.reports)
        assertEquals(listOf(11L to 22L), database.damageDao().getAllUnsyncedDamages().map { it.rentalId to it.vehicleId })
        manager.dispose()
    }
}
