/*
 * Each event pairs one of three categories (APP_EVENT, UI_EVENT or STATE_CHANGE) with a
 * subcategory. The subcategory is always the constant's name in lower case, for example
 * SESSION_CREATION with "session_creation".
 */
package com.lordedex.api.interfaces.models

/**
 * Analytics events the app and the SDK report, each with its category and subcategory.
 */
enum class AnalyticsEvent(val category: String, val subCategory: String) {
    SESSION_CREATION("APP_EVENT", "session_creation"),
    RENTAL_RESERVE_CAR_SELECTED("UI_EVENT", "rental_reserve_car_selected"),
    RENTAL_CANCEL_CANCEL_RESERVATION_SELECTED("UI_EVENT", "rental_cancel_cancel_reservation_selected"),
    RENTAL_START_DRIVE_START_DRIVE_SELECTED("UI_EVENT", "rental_start_drive_start_drive_selected"),
    RENTAL_END_LOCK_AND_END_SELECTED("UI_EVENT", "rental_end_lock_and_end_selected"),
    /**
     * The STATE_CHANGE entries cover the network, the customer, the Firebase connection and
     * vehicle availability.
     */
    NETWORK_STATE_CHANGE("STATE_CHANGE", "network_state_change"),
    CUSTOMER_STATE_CHANGE("STATE_CHANGE", "customer_state_change"),
    FIREBASE_STATE_CHANGE("STATE_CHANGE", "firebase_state_change"),
    VEHICLE_AVAILABILITY("STATE_CHANGE", "vehicle_availability")
}
