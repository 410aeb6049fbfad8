package com.lordedex.api.impl.responses

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.data.network.geojson.Geometry
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.mapper.mapToIdentityVerificationSystem
import com.lordedex.api.utils.centroid
import com.lordedex.api.utils.latLngs

/**
 * A market: the area (a GeoJSON polygon) in which a set of services is offered.
 */
@ConsistentCopyVisibility
data class Market internal constructor(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("name") val name: String?,
    @Expose @SerializedName("geometry") private val geometry: Geometry?,
    @Expose @SerializedName("on_demand_carsharing_service") val onDemandCarsharingService: Boolean,
    @Expose @SerializedName("scheduled_carsharing_service") val scheduledCarsharingService: Boolean,
    @Expose @SerializedName("service_ids") val serviceIds: List<Long>,
    @Expose @SerializedName("identity_verification_system") private val identityVerificationSystemString: String?,
    @Expose @SerializedName("currency_prefix") val currencyPrefix: String? = null,
    @Expose @SerializedName("currency_suffix") val currencySuffix: String? = null
) {

    /** The outline of the market; empty when the market has no geometry. */
    val geometryCoordinates: List<LatLng>
        get() = geometry?.latLngs() ?: emptyList()

    /** The centre of the outline. */
    val position: LatLng
        get() = geometryCoordinates.centroid()

    val identityVerificationSystem: IdentityVerificationSystem
        get() = mapToIdentityVerificationSystem(identityVerificationSystemString)
}
