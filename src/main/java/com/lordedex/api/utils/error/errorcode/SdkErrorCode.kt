/*
 * The SDK's own error codes, each pairing a number from 1000 to 1029 with a default message. Codes
 * rise by one in declaration order with no gaps. The Bluetooth and car-key enums start at 2000 and
 * the Java exception codes at 3000, so a code alone tells which enum it came from.
 */
package com.lordedex.api.utils.error.errorcode

/**
 * Errors raised by the SDK itself. Codes start at 1000 so that they never meet an HTTP status.
 */
enum class SdkErrorCode(override val code: Int, override val message: String) : LordedexErrorCode {
    /**
     * Codes 1000 to 1008 cover platform, HTTP, response-body, network and base-URL failures.
     */
    PLATFORM_ERROR(1000, "Platform error"),
    HTTP_ERROR(1001, "HTTP error"),
    UNAUTHORIZED(1002, "Unauthorized"),
    RESPONSE_BODY_NULL(1003, "Response body is null"),
    RESPONSE_ERROR_BODY(1004, "Response returned an error body"),
    RESPONSE_ERROR_BODY_NULL(1005, "Response error body is null"),
    FAILED_TO_CONNECT_TO_THE_NETWORK(1006, "Failed to connect to the network"),
    NETWORK_OFFLINE_ERROR(1007, "The network is offline"),
    API_BASE_URL_NOT_SET(1008, "API base URL is not set"),
    /**
     * Codes 1009 to 1021 cover authentication, customer, tenant, market, validation and paging
     * states. The messages of 1020 and 1021 name all() and next(), the paging calls of
     * PaginatedObservable.
     */
    FIREBASE_AUTHENTICATION_ERROR(1009, "Firebase authentication failed"),
    CUSTOMER_RETRIEVAL_ERROR(1010, "Could not retrieve the customer"),
    CUSTOMER_VERIFICATION_DISABLED(1011, "Customer verification is disabled"),
    ERROR_VERIFYING_DEVICE(1012, "Error verifying the device"),
    TWO_FACTOR_AUTHENTICATION_REQUIRED(1013, "Two-factor authentication is required"),
    NO_CUSTOMER_OBJECT(1014, "No customer object"),
    NO_TENANT_PROVIDED(1015, "No tenant provided"),
    NO_MARKETS_FOUND(1016, "No markets found"),
    OBJECT_NOT_VALID(1017, "Object is not valid"),
    LORDEDEX_TYPE_MISMATCH(1018, "Lordedex instance is not of the expected type"),
    MISSING_REGISTRATION_FEE_DETAIL(1019, "Registration fee detail is missing"),
    DISPOSE_WHILE_ALL_CALL(1020, "Observable disposed while all() was running"),
    NEXT_CALLED_AFTER_DISPOSED(1021, "next() called after the observable was disposed"),
    /**
     * Codes 1022 to 1029 cover location, distance to the vehicle, SMS fallback and rental
     * operations. A new constant takes 1030.
     */
    LOCATION_PERMISSION_MISSING(1022, "Location permission is missing"),
    LOCATION_PROVIDER_UNAVAILABLE(1023, "Location provider is unavailable"),
    LOCATION_LISTENER_NOT_STARTED(1024, "Location listener is not started"),
    LOCK_BUTTON_DISTANCE_NULL(1025, "Lock button distance is not set"),
    TOO_FAR_FROM_VEHICLE_FOR_OPERATION(1026, "You are too far from the vehicle for this operation"),
    SMS_FALLBACK_DISABLED(1027, "SMS fallback is disabled"),
    RENTAL_ENDED_OVER_BLE(1028, "Rental ended over BLE"),
    ILLEGAL_VEHICLE_CONDITION_REPORT_SUBMISSION(1029, "Vehicle condition report cannot be submitted")
}
