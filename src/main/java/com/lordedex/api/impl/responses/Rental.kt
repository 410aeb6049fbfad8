package com.lordedex.api.impl.responses

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.impl.utils.GsonUtil

/**
 * Model representing an rental object.
 */
data class Rental(
    @Expose val id: Long,
    @Expose @SerializedName("booked_at") val bookedAt: String?,
    @Expose @SerializedName("booked_at_display") internal val bookedAtDisplay: String?,
    @Expose @SerializedName("cancellation_initiated_at") internal val cancellationInitiatedAt: String?,
    @Expose @SerializedName("cancellation_reason") private val cancellationReasonVal: String?,
    @Expose @SerializedName("cancelled_at") private val cancelledAt: String?,
    @Expose @SerializedName("charge_id") internal val chargeId: String?,
    @Expose @SerializedName("cleanness") internal val cleanness: String?,
    @Expose @SerializedName("customer") internal val customer: Int?,
    @Expose @SerializedName("damage_screen_shown") internal val isDamageScreenShown: Boolean?,
    @Expose @SerializedName("end_datetime_display") internal val endDateTimeDisplay: String?,
    @Expose @SerializedName("end_datetime") private val endDatetime: String?,
    @Expose @SerializedName("end_location") internal val endLocation: LocationPlus?,
    @Expose @SerializedName("event_id") internal val eventId: String?,
    @Expose @SerializedName("expired_at") internal val expiredAt: String?,
    @Expose @SerializedName("fuel_liter_end") internal val fuelLiterEnd: Any?,
    @Expose @SerializedName("fuel_liter_start") internal val fuelLiterStart: Any?,
    @Expose @SerializedName("fuel_percent_end") internal val fuelPercentEnd: Any?,
    @Expose @SerializedName("fuel_percent_start") internal val fuelPercentStart: Any?,
    @Expose @SerializedName("has_rental_data") internal val isHasRentalData: Boolean?,
    @Expose @SerializedName("idle_time") internal val idleTime: Double?,
    @Expose @SerializedName("in_progress") private val isInProgressVal: Boolean?,
    @Expose @SerializedName("mileage_driven") internal val mileageDriven: String?,
    @Expose @SerializedName("mileage_end") internal val mileageEnd: String?,
    @Expose @SerializedName("mileage_start") internal val mileageStart: String?,
    @Expose @SerializedName("parked_times") internal val parkedTimes: Any?,
    @Expose @SerializedName("parking_fee") internal val parkingFee: Any?,
    @Expose @SerializedName("parking_fee_accepted") internal val parkingFeeAccepted: Any?,
    @Expose @SerializedName("rating") internal val rating: Any?,
    @Expose @SerializedName("reservation_code") private val reservationCodeVal: String?,
    @Expose @SerializedName("row_created_at") internal val rowCreatedAt: String?,
    @Expose @SerializedName("service_id") val serviceId: Long?,
    @Expose @SerializedName("service_name") val serviceName: String?,
    @Expose @SerializedName("scheduled_rental_request_id") val scheduledRentalRequestId: Long?,
    @Expose @SerializedName("start_datetime") val startDatetime: String?,
    @Expose @SerializedName("start_location") internal val startLocation: LocationPlus?,
    @Expose @SerializedName("total_time_display") internal val totalTimeDisplay: String?,
    @Expose @SerializedName("total_to_charge_display") val totalToChargeDisplay: String?,
    @Expose @SerializedName("valid_until") val validUntil: String?,
    @Expose @SerializedName("valid_until_display") internal val validUntilDisplay: String?,
    @Expose @SerializedName("ble_event_id") val bluetoothEventId: String?,
    @Expose @SerializedName("validity") internal val validity: Int?,
    @Expose @SerializedName("vehicle") private val vehicleVal: JsonElement?,
    @Expose @SerializedName("ble_key") internal val bleKey: String?,
    @Expose @SerializedName("vendor_id") internal val vendorId: Vendor,
    /** A fully fledged scheduled rental attached to the rental model */
    @Expose @SerializedName("scheduled_rental_request") val scheduledRental: ScheduledRental?,
    /** An internal scheduled rental object attached to the rental model */
    @Expose @SerializedName("internal_scheduled_rental_request") internal var internalScheduledRental: ScheduledRental?,
    @Expose @SerializedName("is_business") val isBusiness: Boolean) {

    // Parsed lazily from the raw JSON so that a vehicle field that is not an object does not break
    // deserialization of the whole rental.
    val vehicle: Vehicle?
        get() {
            // A cached parse is returned as is, so later reads never see changes to vehicleVal.
            vehicleResponse?.let { response ->
                return response
            }
            // A null, primitive or array vehicle field yields null here. Since nothing is cached
            // in that case, the check runs again on every read.
            return if (vehicleVal is JsonObject) {
                // Only a successful parse of an object is stored, so the JSON is converted at most
                // once per instance.
                vehicleResponse = GsonUtil.GSON.fromJson(vehicleVal, Vehicle::class.java)
                vehicleResponse
            } else {
                // Callers such as isActive and the isVehicleStatus checks treat this null as no
                // vehicle status.
                null
            }
        }

    /** @return Active rental: a pending cancellation, or a reservation code that is ACK or missing */
    val isActive: Boolean
        get() = (cancellationInitiatedAt != null && cancelledAt == null)
                || (reservationCode == Status.ACK && vehicle?.vehicleStatus == "booked_parked")
                || (reservationCode == Status.ACK && bookedAt != null)
                || reservationCode == Status.ACK
                || reservationCode == null

    /** @return Scheduled Rental: a booking for some time in the future */
    val isReserved: Boolean
        get() = isInProgress
                && bookedAt == null
                && reservationCode == Status.ACK

    /** @return Booked Rental: active and can unlock vehicle */
    val isBooked: Boolean
        get() = isInProgress
                && bookedAt != null
                && reservationCode == Status.ACK

    /** @return Completed Rental: a rental with an end datetime */
    val isCompleted: Boolean
        get() = endDatetime != null

    /** @return Cancelled Rental: a rental that is cancelled */
    val isCancelled: Boolean
        get() = cancelledAt != null

    /** @return True for scheduled rentals and false for on-demand bookings */
    val isScheduledRental: Boolean
        get() = scheduledRentalRequestId != null

    /**
     * A multi-day rental will NOT have any scheduledRentalRequestId but will
     * attached an object representing the scheduled rental shown in the dashboard
     * @return boolean if rental is of type multi-day rental or not
     */
    val isMultiDayRental: Boolean
        get() = scheduledRental != null && scheduledRentalRequestId == null

    // This is just a convenience method for non-null handling and enum mapping.
    private val reservationCode: Status?
        get() {
            // A missing code and an unrecognised code both map to null. isActive counts a null
            // code as active, so any new server value is treated as active until it is added here.
            return if (reservationCodeVal != null) {
                // Matching ignores case, so "ACK" and "ack" both give ACK.
                if (reservationCodeVal.equals("ack", true)) {
                    Status.ACK
                } else if (reservationCodeVal.equals("nack", true)) {
                    Status.NACK
                } else if (reservationCodeVal.equals("nackreserved", true)) {
                    Status.NACKRESERVED
                } else if (reservationCodeVal.equals("nackbooked", true)) {
                    Status.NACKBOOKED
                } else if (reservationCodeVal.equals("nackdefect", true)) {
                    Status.NACKDEFECT
                } else {
                    // Unknown codes fall through to null rather than failing.
                    null
                }
            } else {
                null
            }
        }

    /** @return A human readable cancellation status */
    val cancellationReason: CancellationReason?
        get() {
            // A missing reason and an unrecognised reason both give null, so callers cannot tell
            // them apart.
            return if (cancellationReasonVal != null) {
                // Each match ignores case, for example "RESERVATIONTIMEOUT" still gives TIMEOUT.
                if (cancellationReasonVal.equals("reservationTimeout", true)) {
                    CancellationReason.TIMEOUT
                } else if (cancellationReasonVal.equals("byCustomer", true)) {
                    CancellationReason.CUSTOMER
                } else if (cancellationReasonVal.equals("technicalError", true)) {
                    CancellationReason.TECHNICAL
                } else if (cancellationReasonVal.equals("byCallCenter", true)) {
                    CancellationReason.CALL_CENTER
                } else if (cancellationReasonVal.equals("manual", true)) {
                    CancellationReason.MANUAL
                } else if (cancellationReasonVal.equals("remote", true)) {
                    CancellationReason.REMOTE
                } else if (cancellationReasonVal.equals("noResponse", true)) {
                    CancellationReason.NO_RESPONSE
                } else {
                    // A reason string not in this list is reported as null, not as an error.
                    null
                }
            } else {
                null
            }
        }

    /** Whether the rental is in progress; false when the flag is missing */
    val isInProgress: Boolean
        get() = isInProgressVal ?: false

    /**
     * Booking status of this rental, mapped case-insensitively from the reservation code:
     * "ack", "nack", "nackreserved", "nackbooked" and "nackdefect".
     */
    enum class Status {
        /**
         * Never deserialized directly. Values are produced only by the reservationCode mapping, so
         * a new constant also needs a branch there.
         */
        ACK, NACK, NACKRESERVED, NACKBOOKED, NACKDEFECT
    }

    /** Determine if the vehicle associated with this rental is booked or not. */
    val isVehicleStatusBooked: Boolean
        get() = vehicle?.vehicleStatus.equals("booked", true)

    /** Determine if the vehicle associated with this rental is booked parked or not. */
    val isVehicleStatusBookedParked: Boolean
        get() = vehicle?.vehicleStatus.equals("booked parked", true)

    /** Determine if the vehicle associated with this rental is reserved or not. */
    val isVehicleStatusReserved: Boolean
        get() = vehicle?.vehicleStatus.equals("reserved", true)

    /**
     * Determine the reason that a rental has been cancelled, mapped case-insensitively from:
     * - reservationTimeout: TIMEOUT
     * - byCustomer: CUSTOMER
     * - technicalError: TECHNICAL
     * - byCallCenter: CALL_CENTER
     * - manual: MANUAL
     * - remote: REMOTE
     * - noResponse: NO_RESPONSE
     */
    enum class CancellationReason {
        // Values are produced only by the cancellationReason mapping, so adding a constant here
        // has no effect until a matching string branch is added.
        TIMEOUT, CUSTOMER, TECHNICAL, CALL_CENTER, MANUAL, REMOTE, NO_RESPONSE
    }

    /** Object representing a personalized and localized price display object */
    data class PaymentDisplay(
        @Expose @SerializedName("amount") val amount: String? = null,
        @Expose @SerializedName("discount") val isDiscount: Boolean? = null,
        @Expose @SerializedName("display") val display: String? = null)

    // Cache for the parsed vehicle, filled on the first read of vehicle. It is declared outside
    // the primary constructor, so it takes no part in equals, hashCode, toString or copy, and a
    // copy starts with an empty cache.
    private var vehicleResponse: Vehicle? = null

}
