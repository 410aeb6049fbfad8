package com.lordedex.massiv.bean

import android.os.Parcel
import android.os.Parcelable
import com.lordedex.api.impl.responses.Vehicle

/** A vehicle the customer chose to reserve, under the pricing shown for it. */
class VehicleReservation(val vehicle: Vehicle, val pricingId: String?) : Parcelable {

    enum class Type { RENTAL, INSTANT_RENTAL }

    /** A plain reservation, or reserve and unlock at once. */
    var type: Type = Type.RENTAL

    /** A coupon code for the rental; none is offered on the home screen. */
    var promotion: String? = null

    /** Why the vehicle is rented, as the customer writes it. */
    var rentalReason: String? = null

    /** The pricing the rental is created under, as the rental request sends it. */
    val service: String
        get() = pricingId.orEmpty()

    val vehicleName: String?
        get() = vehicle.vehicleName

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(vehicle, flags)
        parcel.writeString(pricingId)
        parcel.writeString(type.name)
        parcel.writeString(promotion)
        parcel.writeString(rentalReason)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VehicleReservation> {
        override fun createFromParcel(parcel: Parcel): VehicleReservation =
            VehicleReservation(parcel.readParcelable(Vehicle::class.java.classLoader)!!, parcel.readString()).apply {
                type = Type.valueOf(parcel.readString()!!)
                promotion = parcel.readString()
                rentalReason = parcel.readString()
            }

        override fun newArray(size: Int): Array<VehicleReservation?> = arrayOfNulls(size)
    }
}
