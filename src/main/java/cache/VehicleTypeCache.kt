package cache

import android.content.Context
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.objectcache.Cacheable

/** The vehicle types kept on the device for use while offline. */
open class VehicleTypeCache(context: Context) :
    Cacheable<CachedVehicleTypes>(context, CachedVehicleTypes::class.java) {

    object CacheHolder {
        /** The cache in the SDK's application context; null before the SDK is created. */
        fun getCache(): VehicleTypeCache? =
            runCatching { (Lordedex.getInstance() as LordedexImpl).applicationContext }
                .getOrNull()
                ?.let { VehicleTypeCache(it) }
    }
}
