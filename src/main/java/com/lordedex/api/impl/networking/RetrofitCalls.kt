/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. They cover settings,
 * accounts and customers, vehicles and stations, rentals and scheduled rentals, payment cards,
 * privacy agreements and analytics. Each method only builds a Call: nothing is sent until a caller
 * runs execute or enqueue on it, and each Call can run once, so a retry needs a clone. Paths come
 * in two forms: paths resolved against the Retrofit base URL, and paths that begin with an
 * unencoded microserviceBaseUrl segment passed in by the caller. Three methods default that
 * segment to the private helper at the end, which reads the ApiGatewayUrlProvider singleton each
 * time the argument is omitted.
 */
package com.lordedex.api.impl.networking

import com.google.gson.JsonObject
import com.lordedex.api.analytics.impl.responses.AnalyticsData
import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext
import com.lordedex.api.analytics.impl.responses.AnalyticsLog
import com.lordedex.api.analytics.impl.responses.AnalyticsSettings
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.domain.userprofile.UpdateMailingAddressRequest
import com.lordedex.api.domain.userprofile.UpdateUserProfileRequest
import com.lordedex.api.impl.requests.CreateRentalRequest
import com.lordedex.api.impl.requests.CreditCardRequest
import com.lordedex.api.impl.requests.DamageModelRequest
import com.lordedex.api.impl.requests.EndRentalWithoutNetworkRequest
import com.lordedex.api.impl.requests.InUseCreditCardRequest
import com.lordedex.api.impl.requests.LinkBusinessProfileRequest
import com.lordedex.api.impl.requests.MFADeviceVerifyRequest
import com.lordedex.api.impl.requests.MultiDayRentalRequest
import com.lordedex.api.impl.requests.OauthAuthenticationRequest
import com.lordedex.api.impl.requests.PrivacyAgreementRequest
import com.lordedex.api.impl.requests.PrivacyDecisionRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.requests.ResetPasswordRequest
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.requests.UpdateDoorStatusRequest
import com.lordedex.api.impl.requests.UpdateScheduledRentalRequest
import com.lordedex.api.impl.requests.VehicleConditionReportInternal
import com.lordedex.api.impl.requests.VerificationCodeRequest
import com.lordedex.api.impl.requests.VerifyPhoneNumberRequest
import com.lordedex.api.impl.responses.ActivatePromoCode
import com.lordedex.api.impl.responses.Authentication
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CancellationFees
import com.lordedex.api.impl.responses.CreditBalanceInfo
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.CreditCardAuthentication
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.FacilityAccess
import com.lordedex.api.impl.responses.FacilityFeedback
import com.lordedex.api.impl.responses.Geofence
import com.lordedex.api.impl.responses.LocationPlus
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.PricingInfo
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.responses.RatingReason
import com.lordedex.api.impl.responses.RatingSubmissionRequest
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationInfo
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.RequiredActions
import com.lordedex.api.impl.responses.ResetPasswordResponse
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.ScheduledRentalDateTimeDetails
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.SupportPhoneNumbers
import com.lordedex.api.impl.responses.TripActivities
import com.lordedex.api.impl.responses.UpgradeType
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleConditionReportResponse
import com.lordedex.api.impl.responses.VehicleConditionsInfoResponse
import com.lordedex.api.impl.responses.VehicleDocument
import com.lordedex.api.impl.responses.VehicleMarkerUrl
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.impl.responses.VehicleTypeTimeLine
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.responses.multiday.MultiDayPricingPackage
import com.lordedex.api.impl.responses.rentalextension.MaxRentalExtensionDetails
import com.lordedex.api.impl.responses.rentalextension.ScheduledRentalPricingDetails
import com.lordedex.api.impl.responses.reservationcriteria.AvailableReservationSteps
import com.lordedex.api.interfaces.models.ActivityResource
import com.lordedex.api.interfaces.models.RoleResourceModel

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit.create turns this interface into a proxy in which each abstract method maps to one
 * request; its annotations fix the verb, the path and where each argument goes (path, query, part,
 * field or body). Being internal, it is visible only inside its own module. Request bodies and
 * responses pass through the converter factories installed on the Retrofit instance. For
 * Call<Void>, the response body is discarded and only the status and headers reach the caller.
 */
internal interface RetrofitCalls {

    /**
     * A leading slash makes the path absolute. Retrofit then resolves it against the scheme and
     * host of the base URL and drops any path the base URL carries. A path without the slash, as
     * in endRental, is appended after the base URL's own path instead.
     */
    @GET("/api/v2/settings/")
    fun getSettings(): Call<Settings>

    /**
     * Returns the raw UpgradeType list; nothing here compares it with the installed app, so any
     * upgrade decision is made by the caller.
     */
    @GET("/api/v2/appreleases/")
    fun shouldUpgradeApp(): Call<List<UpgradeType>>

    /**
     * Returns all geofences in one unpaginated list; no query narrows the result.
     */
    @GET("/api/v2/geofences/")
    fun getGeofences(): Call<List<Geofence>>

    /**
     * encoded = true inserts baseUrl verbatim, keeping its slashes and colons, so a value holding
     * a scheme and host makes that host the request target; Retrofit then resolves the whole
     * string against its base URL. page and page_size are appended as query values, e.g. 1 and 20
     * give page=1&page_size=20. roleResourceModel is turned into text by the converters, by
     * default through toString.
     */
    @GET("{microserviceBaseUrl}/api/v3/vehicle_types/")
    fun getVehicleTypes(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long,
        @Query("role") roleResourceModel: RoleResourceModel
    ): Call<Paginated<VehicleType>>

    /**
     * The Long id becomes decimal text, so 42 yields /api/v3/carsharing_vehicles/42, with no
     * trailing slash.
     */
    @GET("/api/v3/carsharing_vehicles/{id}")
    fun getVehicle(@Path("id") id: Long): Call<Vehicle>

    /**
     * vehicle_id is an ordinary path value and is URL-encoded; only the prefix segment skips
     * encoding.
     */
    @GET("{microserviceBaseUrl}/api/v3/vehicles/{vehicle_id}/vehicle_conditions_info")
    fun getVehicleConditions(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("vehicle_id") vehicleId: Long
    ): Call<VehicleConditionsInfoResponse>

    /**
     * The fixed type=parking query stays in the template, and the paging values are appended after
     * it, giving ...facilities?type=parking&page=1&page_size=50.
     */
    @GET("{microserviceBaseUrl}/api/v3/facilities?type=parking")
    fun getParkingFacilities(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long
    ): Call<Paginated<Facility>>

    /**
     * A multipart POST in which vin and rental_id each become a separate form-data part, each
     * serialized by the installed request-body converter. Despite its name, this call sends data
     * and returns a FacilityAccess.
     */
    @Multipart
    @POST("{microserviceBaseUrl}/api/v3/facilities/access_event/")
    fun getFacilityQR(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Part("vin") vin: String,
        @Part("rental_id") rental_id: Long
    ): Call<FacilityAccess>

    @Multipart
    @POST("{microserviceBaseUrl}/api/v3/facilities/feedback/")
    fun sendFacilityFeedback(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Part("customer_id") customerId: Long,
        @Part("rental_id") rentalId: Long?,
        @Part("facility") facilityId: Long,
        @Part("rating") rating: Long,
        @Part("comment") comment: String
    ): Call<FacilityFeedback>

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "{microserviceBaseUrl}/api/v3/facilities/access_codes/", hasBody = true)
    fun revokeFacilitiesAccess(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body vin: String
    ): Call<Void>

    /**
     * The argument named vehicleId fills the rental_id path segment, so the value the server
     * receives there is read as a rental id. The body is the converted
     * EndRentalWithoutNetworkRequest.
     */
    @POST("{microserviceBaseUrl}/api/v3/rentals/{rental_id}/end_rental_no_mobile_network")
    fun endRentalWithoutNetwork(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("rental_id") vehicleId: Long,
        @Body rentalCommand: EndRentalWithoutNetworkRequest
    ): Call<Void>

    /**
     * This path has no leading slash, so it is resolved under the base URL's path rather than at
     * its root. The PATCH carries a single end_datetime part, and the caller chooses that string's
     * date format.
     */
    @Multipart
    @PATCH("api/v2/rentals/{id}/")
    fun endRental(@Path("id") id: Long, @Part("end_datetime") dateTime: String): Call<Void>

    /**
     * Targets the same v2 rentals resource as endRental, but with PUT, a leading slash and a
     * single cancelled_at part.
     */
    @Multipart
    @PUT("/api/v2/rentals/{id}/")
    fun cancelRental(@Path("id") id: Long, @Part("cancelled_at") dateTime: String): Call<Void>

    /**
     * The login is sent as three multipart parts; the Kotlin parameter email fills the username
     * part, and id fills device_id.
     */
    @Multipart
    @POST("/api/v2/authenticate/")
    fun authenticate(
        @Part("username") email: String,
        @Part("password") password: String,
        @Part("device_id") id: String
    ): Call<Authentication>

    @GET
    fun getStations(@Url url: String): Call<Paginated<Station>>

    /**
     * Takes no parameters, and the URL carries no user id.
     */
    @GET("/api/v2/creditbalances/getforuser/")
    fun getPromoCreditBalanceInfo(): Call<CreditBalanceInfo>

    /**
     * When baseUrl is omitted, Kotlin evaluates microserviceBaseUrl() at that call, so a change in
     * the provider's URL takes effect on the next refresh. The token goes as a multipart part.
     */
    @Multipart
    @POST("{microserviceBaseUrl}/api/v3/accounts/actions/token_renew/")
    fun refreshToken(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = microserviceBaseUrl(),
        @Part("token") token: String
    ): Call<Authentication>

    /**
     * lat and lng are nullable, and Retrofit drops a null query value. A call with both null
     * requests the path with no query string. The path has no leading slash, so it resolves under
     * the base URL's path.
     */
    @GET("api/v2/users/cc_auth_token/")
    fun getCreditCardAuthentication(
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?
    ): Call<CreditCardAuthentication>

    @POST("{microserviceBaseUrl}/api/v3/customers/promo_code/{code}/actions/activate/")
    fun activatePromoCode(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("code") code: String,
        @Query("role") role: Role
    ): Call<ActivatePromoCode>

    /**
     * Unlike most v3 paths, this one ends without a trailing slash, and the server receives it
     * exactly as written.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/{id}/registration_steps")
    fun getRegistrationSteps(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") id: Long
    ): Call<RegistrationStepsResponse>

    /**
     * Mirrors getRegistrationSteps, but the response type here is AvailableReservationSteps.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/{id}/reservation_steps")
    fun getReservationSteps(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") id: Long
    ): Call<AvailableReservationSteps>

    /**
     * Posts the converted RegistrationUserInfoStepRequest and returns the Customer built from the
     * response.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/")
    fun createCustomer(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body registrationUserInfoStepRequest: RegistrationUserInfoStepRequest
    ): Call<Customer>

    /**
     * PATCH with a JSON body; Call<Void> means only success or failure reaches the caller.
     */
    @PATCH("{microserviceBaseUrl}/api/v3/customers/{id}/actions/link_business_profile")
    fun linkBusinessProfile(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: Long,
        @Body linkBusinessProfileRequest: LinkBusinessProfileRequest
    ): Call<Void>

    /**
     * This path is shared with createMultiDayRental. The two requests differ only in the body the
     * converter produces from each request type.
     */
    @POST("/api/v3/scheduled_rental_requests/")
    fun createScheduledRental(@Body scheduledRentalRequest: ScheduledRentalRequest): Call<ScheduledRental>

    @POST("/api/v3/scheduled_rental_requests/")
    fun createMultiDayRental(@Body multiDayRentalRequest: MultiDayRentalRequest): Call<ScheduledRental>

    /**
     * expand=vehicle is fixed in the template, so every call requests the vehicle expanded inside
     * the Rental response.
     */
    @POST("/api/v2/rentals?expand=vehicle")
    fun createRental(@Body rentalRequest: CreateRentalRequest): Call<Rental>

    /**
     * The v3 update sends a typed body through the converter, while the v2 updateCustomer below
     * sends form fields.
     */
    @PATCH("{microserviceBaseUrl}/api/v3/customers/{id}/")
    fun updateCustomerV3(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: Long,
        @Body customer: UpdateUserProfileRequest
    ): Call<Customer>

    /**
     * Each map entry becomes one key=value field in an application/x-www-form-urlencoded body,
     * with keys and values encoded. Only keys present in the map are sent, and an empty map sends
     * an empty form body.
     */
    @FormUrlEncoded
    @PATCH("/api/v2/carsharingcustomers/{id}/")
    fun updateCustomer(@Path("id") customerId: Long, @FieldMap data: Map<String, String>): Call<Customer>

    /**
     * Defaults its prefix the same way refreshToken does. The URL has no customer id; the path
     * alone selects the current customer.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/")
    fun getCurrentCustomer(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = microserviceBaseUrl()
    ): Call<Customer>

    /**
     * A DELETE with no body; Call<Void> exposes only the status.
     */
    @DELETE("{microserviceBaseUrl}/api/v3/customers/{id}/mailing_address")
    fun deleteMailingAddress(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: Long
    ): Call<Void>

    /**
     * Uses the api-gateway/v3 segment instead of api/v3, and takes the id as a String. Both body
     * and response are raw Gson JsonObjects, so the caller builds and reads the field names
     * itself.
     */
    @POST("{microserviceBaseUrl}/api-gateway/v3/customers/{id}/actions/update_phone_number_send_sms/")
    fun updateCustomerPhoneNumber(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: String,
        @Body updatePhoneNumberRequest: JsonObject
    ): Call<JsonObject>

    /**
     * The role enum goes into the query through the converters' string form; the body is the
     * converted VerifyPhoneNumberRequest.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/actions/verify_phone_number/")
    fun verify(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: String,
        @Query("role") role: Role,
        @Body updatePhoneNumberRequest: VerifyPhoneNumberRequest
    ): Call<Void>

    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/actions/resend_pin/")
    fun resendPin(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: String
    ): Call<Void>

    /**
     * The scheduled rental id is a String here and in cancelScheduledRental, but a Long in
     * getScheduledRental.
     */
    @PATCH("{microserviceBaseUrl}/api/v3/scheduled_rentals/{id}")
    fun updateScheduledRental(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") scheduledRental: String,
        @Body updateScheduledRentalRequest: UpdateScheduledRentalRequest
    ): Call<ScheduledRental>

    @Headers("Content-Type: application/json")
    @POST("{microserviceBaseUrl}/api/v3/scheduled_rentals/{id}/actions/cancel_rental/")
    fun cancelScheduledRental(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") scheduledRental: String,
        @Query("role") role: Role
    ): Call<Void>


    /**
     * lat and lng are non-null Doubles, so both always appear in the query.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/is_registration_allowed/")
    fun getRegistrationAllowedMessage(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("role") role: Role
    ): Call<RegistrationAllowedMessage>

    /**
     * Posts the converted MFADeviceVerifyRequest and returns an Authentication.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/mfa/verify/")
    fun verifyUserDevice(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body deviceVerifyRequest: MFADeviceVerifyRequest
    ): Call<Authentication>

    /**
     * Carries customer id, role and a converted VerificationCodeRequest body; the response has no
     * content.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/actions/resend_verification_code/")
    fun requestVerificationCode(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: String,
        @Query("role") role: Role,
        @Body verificationCodeRequest: VerificationCodeRequest?
    ): Call<Void>

    /**
     * The map is the whole body. With a Gson converter, each entry becomes one field of a JSON
     * object.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/mfa/resend/")
    fun resendMfaCode(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body nonce: HashMap<String, String>
    ): Call<Void>

    /**
     * vehicle goes as a number, while customer and rental_mode go as free-form strings the caller
     * supplies.
     */
    @GET("{microserviceBaseUrl}/api/v3/rentals/pricing_info/")
    fun getPricingInfo(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("vehicle") vehicleId: Long,
        @Query("customer") customer: String,
        @Query("rental_mode") rental_mode: String
    ): Call<PricingInfo>

    /**
     * stationId is optional, and a null drops station_id from the query. The estimate is then
     * keyed only by times, vehicle type and service.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/pricing_info")
    fun getScheduledRentalEstimate(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("start_date_time") startDateTimeString: String,
        @Query("end_date_time") endDateTimeString: String,
        @Query("vehicle_type_id") vehicleTypeId: String,
        @Query("service_id") serviceId: String,
        @Query("station_id") stationId: String?
    ): Call<Price>

    /**
     * Paginated search. stationId and vehicleTypeId are dropped when null, which widens the
     * search.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_vehicle_types/")
    fun getAvailableVehicleTypes(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long, @Query("page_size") pageSize: Long,
        @Query("role") role: Role,
        @Query("start_date_time") startDate: String,
        @Query("end_date_time") endDate: String,
        @Query("station_id") stationId: String?,
        @Query("vehicle_type_id") vehicleTypeId: String?,
        @Query("rental_mode") rentalMode: String
    ): Call<Paginated<AvailableVehicleTypeDetail>>

    /**
     * Hits the same endpoint as getAvailableVehicleTypes, but sends rental_hours instead of dates
     * and paging. The Double is rendered by toString, so 48 hours goes as rental_hours=48.0.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_vehicle_types/")
    fun getFinalMultiDayPrice(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("role") role: Role,
        @Query("service_id") serviceId: String?,
        @Query("rental_hours") rentalHours: Double,
        @Query("vehicle_type_id") vehicleTypeId: String?
    ): Call<Paginated<AvailableVehicleTypeDetail>>

    /**
     * role defaults to Role.CUSTOMER when omitted. The result is a plain list, not a Paginated
     * wrapper.
     */
    @GET("{microserviceBaseUrl}/api/v3/services/pricing_packages/")
    fun getMultiDayPricingPackages(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("service_id") serviceId: Long,
        @Query("vehicle_type") vehicleTypeId: String?,
        @Query("role") role: Role = Role.CUSTOMER
    ): Call<List<MultiDayPricingPackage>>

    /**
     * upcoming=true is fixed in the template. Booleans are rendered as true or false, and type
     * uses the enum's string form.
     */
    @GET("/api/v3/activities/?upcoming=true")
    fun getUpcomingActivities(
        @Query("page") pageNumber: Long, @Query("page_size") pageSize: Long,
        @Query("is_cancelled") cancelled: Boolean,
        @Query("in_progress") inProgress: Boolean,
        @Query("role") role: Role,
        @Query("type") type: ActivityResource.ActivityType
    ): Call<TripActivities>

    /**
     * Identical to getUpcomingActivities except for the fixed past=true query.
     */
    @GET("/api/v3/activities/?past=true")
    fun getPastActivities(
        @Query("page") pageNumber: Long, @Query("page_size") pageSize: Long,
        @Query("is_cancelled") cancelled: Boolean,
        @Query("in_progress") inProgress: Boolean,
        @Query("role") role: Role,
        @Query("type") type: ActivityResource.ActivityType
    ): Call<TripActivities>

    /**
     * Adds a card through the v2 customer resource and returns the created CreditCard.
     */
    @POST("/api/v2/carsharingcustomers/{id}/cards/")
    fun addCreditCard(
        @Path("id") customerId: Long,
        @Body stripeToken: CreditCardRequest
    ): Call<CreditCard>

    /**
     * userId and marketId may be null and are then dropped; tenant_id is always required.
     */
    @GET("{microserviceBaseUrl}/user-agreements/api/v3/consent_options/")
    fun getPrivacyOptions(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long,
        @Query("user_id") userId: String?,
        @Query("tenant_id") tenantId: String,
        @Query("market_id") marketId: Long?
    ): Call<Paginated<PrivacyOption>>

    /**
     * Unlike getPrivacyOptions, userId is non-null here, so user_id is always sent.
     */
    @GET("{microserviceBaseUrl}/user-agreements/api/v3/actions_required/")
    fun getRequiredActions(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("user_id") userId: String,
        @Query("tenant_id") tenantId: String,
        @Query("market_id") marketId: Long?
    ): Call<RequiredActions>

    /**
     * marketId is optional; without it, the query carries only tenant and paging.
     */
    @GET("{microserviceBaseUrl}/user-agreements/api/v3/policy_documents/")
    fun getPrivacyPolicyDocuments(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long,
        @Query("tenant_id") tenantId: String,
        @Query("market_id") marketId: Long?
    ): Call<Paginated<PrivacyPolicyDocument>>

    /**
     * The response is one JSON object read as a map from string keys to string values.
     */
    @GET("{microserviceBaseUrl}/api/v3/vehicles/location_feedback_strings/")
    fun getLocationFeedbackStrings(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String
    ): Call<Map<String, String>>

    /**
     * All feedback ids travel in a single String part, so any joining of several ids happens
     * before this call.
     */
    @Multipart
    @POST("{microserviceBaseUrl}/api/v3/vehicles/{id}/location_feedback/")
    fun sendLocationFeedbackStrings(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") vehicleId: Long,
        @Part("location_feedback") locationFeedbackIds: String
    ): Call<Void>

    /**
     * The service-based date and time lookups form a sequence. Start dates need only the service.
     * Start times need a chosen date, end dates need a start date-time, and end times need both a
     * start date-time and an end date.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_start_dates/")
    fun getAvailableStartDateStrings(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("service_id") carsharingServiceId: String,
        @Query("role") role: Role,
    ): Call<List<String>>

    /**
     * The parameter named carsharingServiceId fills station_id here. The station variants also add
     * rental_mode.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/station_available_start_dates/")
    fun getAvailableStartDateStringsForStation(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("station_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("rental_mode") rental_mode: String

    ): Call<List<String>>

    /**
     * start_date_time must already be chosen, so this call follows a start-time lookup.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_end_dates/")
    fun getAvailableEndDateStrings(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("service_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("start_date_time") startDateTimeString: String
    ): Call<List<String>>

    /**
     * The station form of getAvailableEndDateStrings; carsharingServiceId again fills station_id.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/station_available_end_dates/")
    fun getAvailableEndDateStringsForStation(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("station_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("start_date_time") startDateTimeString: String,
        @Query("rental_mode") rental_mode: String
    ): Call<List<String>>

    /**
     * The date string picks the day for which start times are listed.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_start_times/")
    fun getAvailableStartDateTimeStrings(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("service_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("date") startDateString: String
    ): Call<List<String>>

    /**
     * The station form of getAvailableStartDateTimeStrings, with rental_mode added.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/station_available_start_times/")
    fun getAvailableStartDateTimeStringsForStation(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("station_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("date") startDateString: String,
        @Query("rental_mode") rental_mode: String
    ): Call<List<String>>

    /**
     * Requires both the chosen start date-time and an end date, the last step of the service-based
     * sequence.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_end_times/")
    fun getAvailableEndDateTimeStrings(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("service_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("start_date_time") startDateTimeString: String,
        @Query("date") endDateString: String
    ): Call<List<String>>

    /**
     * The station form of the final step, with rental_mode added.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/station_available_end_times/")
    fun getAvailableEndDateTimeStringsForStation(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("station_id") carsharingServiceId: String,
        @Query("role") role: Role,
        @Query("start_date_time") startDateTimeString: String,
        @Query("date") endDateString: String,
        @Query("rental_mode") rental_mode: String
    ): Call<List<String>>

    @HTTP(method = "DELETE", path = "/api/v2/carsharingcustomers/{id}/delete_card/", hasBody = true)
    fun deletePaymentCard(@Path("id") customerId: Long, @Body card: InUseCreditCardRequest): Call<Void>

    /**
     * Lists cards through v3 with a String id, while adding, deleting and marking cards go through
     * v2 with a Long id.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/{id}/cards/")
    fun getCreditCards(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: String,
        @Query("role") role: Role
    ): Call<List<CreditCard>>

    /**
     * Builds the first add-on query from the booking criteria; stationId is dropped when null.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/available_addons/")
    fun getAvailableAddOns(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("vehicle_type_id") vehicleTypeId: String,
        @Query("service_id") serviceId: String,
        @Query("start_date_time") startDate: String,
        @Query("end_date_time") endDate: String,
        @Query("role") role: Role,
        @Query("station_id") stationId: String?
    ): Call<Paginated<AddOn>>

    @GET
    fun getAvailableAddOns(@Url nextUrl: String): Call<Paginated<AddOn>>

    /**
     * The map is the POST body; with a Gson converter, each entry becomes one JSON field.
     */
    @POST("{microserviceBaseUrl}/api/v3/scheduled_rentals/{id}/price_check")
    fun getScheduledRentalExtensionPrice(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") scheduledRentalId: String,
        @Body endDateTimeString: HashMap<String, String>
    ): Call<ScheduledRentalPricingDetails>

    /**
     * Paginated list of markets; the trailing comma after role is valid Kotlin.
     */
    @GET("{microserviceBaseUrl}/api/v3/markets")
    fun getMarkets(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long,
        @Query("role") role: Role,
    ): Call<Paginated<Market>>

    @GET("{microserviceBaseUrl}/api/v3/referrals/configurations")
    fun getReferralsConfiguration(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String
    ): Call<ReferralsConfiguration>

    /**
     * Both product and role enums reach the query through their string forms.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/{id}/actions/registration_info/")
    fun getRegistrationInfo(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") id: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("product") product: Service.Product,
        @Query("role") role: Role
    ): Call<RegistrationInfo>

    /**
     * marketId and stationId are optional and dropped when null; preferred_timezone and
     * rental_mode are always sent.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/time_blocks")
    fun getScheduledRentalDateTimeDetails(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("preferred_timezone") timezone: String,
        @Query("market_id") marketId: Long?,
        @Query("station_id") stationId: String?,
        @Query("rental_mode") rentalMode: String
    ): Call<ScheduledRentalDateTimeDetails>

    /**
     * marketId is a String here but a Long in getStations and getPrivacyOptions.
     */
    @GET("/api/v3/carsharing_services")
    fun getCarsharingServicesByMarketId(
        @Query("market_id") marketId: String,
        @Query("role") role: Role
    ): Call<Paginated<Service>>

    @GET("/api/v3/carsharing_services/{service_id}")
    fun getCarsharingService(@Path("service_id") serviceId: String): Call<Service>

    /**
     * Cache-Control: no-cache makes any HTTP cache, including one in the client, revalidate with
     * the server instead of serving a stored copy. Three methods share this path and differ only
     * in their query. This one takes service_ids as a single string, so the caller formats any
     * list.
     */
    @GET("/api/v3/service_regions/")
    @Headers("Cache-Control: no-cache")
    fun getServiceRegions(
        @Query("service_ids") serviceIds: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long
    ): Call<Paginated<ServiceRegion>>

    /**
     * customerId defaults to null, which leaves customer_id out. include_hidden_regions is taken
     * from the Boolean argument.
     */
    @GET("/api/v3/service_regions/")
    @Headers("Cache-Control: no-cache")
    fun getServiceRegionsForMarket(
        @Query("include_hidden_regions") isScheduledServiceRegionEnabled: Boolean,
        @Query("market_id") marketId: String,
        @Query("customer_id") customerId: Long? = null,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long
    ): Call<Paginated<ServiceRegion>>

    /**
     * An overload keyed by rental_id instead of market_id, sharing the no-cache header.
     */
    @GET("/api/v3/service_regions/")
    @Headers("Cache-Control: no-cache")
    fun getServiceRegions(
        @Query("include_hidden_regions") isScheduledServiceRegionEnabled: Boolean,
        @Query("rental_id") rentalId: Long,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long
    ): Call<Paginated<ServiceRegion>>

    /**
     * Returns a RentalDetail, unlike the Rental returned by createRental.
     */
    @GET("/api/v3/rentals/{id}")
    fun getRental(
        @Path("id") id: Long,
        @Query("role") role: Role
    ): Call<RentalDetail>

    /**
     * The id is a Long here but a String in updateScheduledRental and cancelScheduledRental.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/{id}")
    fun getScheduledRental(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") scheduledRentalId: Long
    ): Call<ScheduledRental>

    /**
     * Cancellation fees come from the scheduled_rental_requests resource, not from
     * scheduled_rentals.
     */
    @GET("/api/v3/scheduled_rental_requests/{id}/cancellation_fees")
    fun getScheduledRentalCancellationFees(@Path("id") scheduledRentalId: Long): Call<CancellationFees>

    @GET("/api/v3/locations/{id}")
    fun getLocation(@Path("id") locationId: Long): Call<LocationPlus>

    /**
     * The path has no leading slash, so it resolves under the base URL's path.
     */
    @POST("api/v3/oauth_authenticate")
    fun oauthAuthenticate(@Body oauthAuthenticationRequest: OauthAuthenticationRequest): Call<Authentication>

    /**
     * The vehicle id is a String here, unlike the Long in getVehicle.
     */
    @POST("{microserviceBaseUrl}/api/v3/vehicles/{id}/actions/update_door_status/")
    fun updateDoorStatus(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") vehicleId: String,
        @Query("role") role: Role,
        @Body doorStatusRequest: UpdateDoorStatusRequest
    ): Call<Void>

    /**
     * Posts a RatingSubmissionRequest for the rental; Call<Void> reports only success or failure.
     */
    @POST("{microserviceBaseUrl}/api/v3/rentals/{id}/ratings/")
    fun rateRental(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") rentalId: String,
        @Query("role") role: Role,
        @Body ratingRentalRequest: RatingSubmissionRequest
    ): Call<Void>

    /**
     * Reasons come back as a plain list, while damage types and locations below are paginated.
     */
    @GET("{microserviceBaseUrl}/api/v3/rentals/rating_reasons/")
    fun getRatingReason(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("role") role: Role
    ): Call<List<RatingReason>>

    /**
     * Returns the vehicle's existing damage reports as a plain list.
     */
    @GET("{microserviceBaseUrl}/api/v3/vehicles/{id}/damage_reports/")
    fun getDamageReports(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") vehicleId: String,
        @Query("role") role: Role
    ): Call<List<DamageInfo.Report>>

    /**
     * Paginated, although no page or page_size query is sent.
     */
    @GET("{microserviceBaseUrl}/api/v3/services/damage_types")
    fun getDamageTypes(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("role") role: Role
    ): Call<Paginated<DamageInfo.Type>>

    @GET("{microserviceBaseUrl}/api/v3/services/damage_locations")
    fun getDamageLocations(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("role") role: Role
    ): Call<Paginated<DamageInfo.Location>>

    /**
     * Posts a DamageModelRequest to the damage report collection and returns a list of reports,
     * not a single one.
     */
    @POST("{microserviceBaseUrl}/api/v3/vehicles/damage_reports/")
    fun createVehicleTorreTix(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("role") role: Role,
        @Body damageModelRequest: DamageModelRequest
    ): Call<List<DamageInfo.Report>>

    /**
     * Sends the converted device context; nothing is returned.
     */
    @POST("{microserviceBaseUrl}/api/v3/send_customer_device_context")
    fun sendDeviceContext(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body deviceContext: AnalyticsDeviceContext
    ): Call<Void>

    /**
     * Shares its endpoint with sendInitialAnalyticsData. Both return AnalyticsSettings, so any
     * analytics post can hand back new settings.
     */
    @POST("{microserviceBaseUrl}/api/v3/analytics/consumer_logs/")
    fun sendAnalyticsData(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body customerLogRequest: AnalyticsLog
    ): Call<AnalyticsSettings>

    /**
     * Defaults baseUrl to the provider, so it can be called without the caller looking up the URL.
     */
    @POST("{microserviceBaseUrl}/api/v3/analytics/consumer_logs/")
    fun sendInitialAnalyticsData(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = microserviceBaseUrl(),
        @Body initialAnalyticsData: AnalyticsData
    ): Call<AnalyticsSettings>

    /**
     * A single station addressed by a String id under the services resource.
     */
    @GET("{microserviceBaseUrl}/api/v3/services/stations/{id}")
    fun getStation(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") stationId: String
    ): Call<Station>

    /**
     * exclude_tag=Lease is fixed in the template, and market, mode and paging are appended after
     * it.
     */
    @GET("{microserviceBaseUrl}/api/v3/services/stations?exclude_tag=Lease")
    fun getStations(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("market_id") marketId: Long,
        @Query("rental_mode") rentalMode: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long
    ): Call<Paginated<Station>>

    /**
     * A third getStations overload with a different endpoint, still returning Paginated<Station>.
     * lat and lng are Strings, so the caller sets their decimal format; null stationId and
     * marketId are dropped.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/station_available_vehicle_types?exclude_tag=Lease")
    fun getStations(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("station_id") stationId: String?,
        @Query("start_date_time") startDateTimeString: String,
        @Query("end_date_time") endDateTimeString: String,
        @Query("role") role: Role,
        @Query("market_id") marketId: Long?,
        @Query("rental_mode") rentalMode: String,
        @Query("include_empty_vehicle_type") includeEmptyVehicleType: Boolean
    ): Call<Paginated<Station>>

    /**
     * Both coordinates are always sent.
     */
    @GET("{microserviceBaseUrl}/api/v3/support_phone_numbers")
    fun getSupportPhoneNumbers(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<SupportPhoneNumbers>

    /**
     * resolution is a free-form string passed through to the query.
     */
    @GET("/api/v3/vehicle_markers/types/")
    fun getVehicleMarkers(
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long,
        @Query("resolution") resolution: String
    ): Call<Paginated<VehicleMarkerUrl>>

    /**
     * optimized is sent as true or false; every other query value here is required.
     */
    @GET("{microserviceBaseUrl}/api/v3/services/stations/{station_id}/vehicle_type_timeline")
    fun getVehicleTypeTimeLine(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("station_id") stationId: String,
        @Query("start_date_time") startDate: String,
        @Query("end_date_time") endDate: String,
        @Query("vehicle_type_id") vehicleTypeId: String,
        @Query("service_id") serviceId: String,
        @Query("optimized") optimized: Boolean
    ): Call<VehicleTypeTimeLine>

    /**
     * The v3 reset takes a typed request and returns a ResetPasswordResponse.
     */
    @POST("{microserviceBaseUrl}/api/v3/accounts/actions/reset_password")
    fun sendPasswordResetLink(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body body: ResetPasswordRequest
    ): Call<ResetPasswordResponse>

    /**
     * The api-gateway variant takes a raw JsonObject and returns no body.
     */
    @POST("{microserviceBaseUrl}/api-gateway/v3/accounts/actions/reset_password")
    fun sendPasswordResetLinkV2(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body resetPasswordRequest: JsonObject
    ): Call<Void>

    /**
     * Posts the converted report and returns the server's VehicleConditionReportResponse.
     */
    @POST("{microserviceBaseUrl}/api/v3/vehicle_conditions/incidents")
    fun sendVehicleIncidents(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Body vehicleConditionReport: VehicleConditionReportInternal
    ): Call<VehicleConditionReportResponse>

    /**
     * Uses the same InUseCreditCardRequest body type as deletePaymentCard.
     */
    @POST("/api/v2/carsharingcustomers/{id}/mark_card_in_use/")
    fun markCardInUse(@Path("id") customerId: Long, @Body inUseCard: InUseCreditCardRequest): Call<Void>

    /**
     * The list body is serialized as a JSON array, and user and tenant go in the query.
     */
    @POST("{microserviceBaseUrl}/user-agreements/api/v3/consent_decisions/")
    fun sendPrivacyDecisions(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("user_id") userId: String,
        @Query("tenant_id") tenantId: String,
        @Body privacyDecisionsRequest: List<PrivacyDecisionRequest>
    ): Call<Void>

    /**
     * Returns the same Paginated<PrivacyPolicyDocument> type as getPrivacyPolicyDocuments.
     */
    @GET("{microserviceBaseUrl}/user-agreements/api/v3/policy_document_agreements/")
    fun getPrivacyPolicyDocumentAgreement(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long,
        @Query("tenant_id") tenantId: String,
        @Query("user_id") userId: String
    ): Call<Paginated<PrivacyPolicyDocument>>

    /**
     * Sends the agreements as a list body, with user and tenant in the query.
     */
    @POST("{microserviceBaseUrl}/user-agreements/api/v3/policy_document_agreements/")
    fun sendPrivacyAgreements(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Query("user_id") userId: String,
        @Query("tenant_id") tenantId: String,
        @Body privacyAgreements: List<PrivacyAgreementRequest>
    ): Call<Void>

    @POST("{microserviceBaseUrl}/api/v3/rentals/{id}/actions/send_receipt/")
    fun sendReceipt(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") rentalId: Long
    ): Call<Void>

    /**
     * Filtered by document_type and paged.
     */
    @GET("{microserviceBaseUrl}/api/v3/carsharing_vehicles/{vehicle_id}/documents?")
    fun getVehicleDocuments(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("vehicle_id") vehicleId: Long,
        @Query("document_type") documentType: String,
        @Query("page") pageNumber: Long,
        @Query("page_size") pageSize: Long
    ): Call<Paginated<VehicleDocument>>

    /**
     * The id is a String here, unlike the Long id in getScheduledRental.
     */
    @GET("{microserviceBaseUrl}/api/v3/scheduled_rentals/{id}/max_extension_time_details")
    fun getMaxExtensionTimeDetails(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") scheduledRentalId: String
    ): Call<MaxRentalExtensionDetails>

    /**
     * The request body is the nested Customer.DriversLicense type, and the updated Customer is
     * returned.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/driver_license/")
    fun updateCustomerLicense(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: Long,
        @Body licenseRequest: Customer.DriversLicense
    ): Call<Customer>

    /**
     * orderRfidCard below posts the same UpdateMailingAddressRequest type to a different action.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/mailing_address/")
    fun updateMailingAddressV3(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: Long,
        @Body updateMailingAddressRequest: UpdateMailingAddressRequest
    ): Call<Customer>

    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/order_rfid_card/")
    fun orderRfidCard(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String,
        @Path("id") customerId: Long,
        @Body updateMailingAddressRequest: UpdateMailingAddressRequest
    ): Call<Customer>

    /**
     * The v2 form sends only display_name and locale as multipart parts, not a full address
     * object.
     */
    @Multipart
    @POST("/api/v2/carsharingcustomers/{id}/mailing_address/")
    fun updateMailingAddress(
        @Path("id") customerId: Long,
        @Part("display_name") displayName: String,
        @Part("locale") locale: String
    ): Call<Customer>

    /**
     * Private to this interface and referenced only as the default baseUrl of refreshToken,
     * getCurrentCustomer and sendInitialAnalyticsData.
     */
    private fun microserviceBaseUrl(): String {
        // Asks the provider singleton each time, so it returns whatever URL the provider reports
        // at that moment; nothing is cached here.
        return ApiGatewayUrlProvider.getInstance().provideUrl()
    }
}
