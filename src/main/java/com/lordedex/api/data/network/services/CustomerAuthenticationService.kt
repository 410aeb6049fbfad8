/*
 * Each account action is one suspending Retrofit call. Methods that return a body type hand back
 * the parsed object and throw HttpException on a non-2xx status. Methods that return
 * Response<Unit> hand the status back instead of throwing, and methods with no return type only
 * throw. A path that starts with the microserviceBaseUrl placeholder gets a full URL spliced in,
 * which makes the path absolute, so it replaces the client's base URL. Customer ids are a Long for
 * the profile calls and a String for the phone and PIN calls.
 */
package com.lordedex.api.data.network.services

import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.domain.userprofile.UpdateMailingAddressRequest
import com.lordedex.api.domain.userprofile.UpdateUserProfileRequest
import com.lordedex.api.impl.requests.LinkBusinessProfileRequest
import com.lordedex.api.impl.requests.MFADeviceVerifyRequest
import com.lordedex.api.impl.requests.OauthAuthenticationRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.requests.ResetPasswordRequest
import com.lordedex.api.impl.requests.VerificationCodeRequest
import com.lordedex.api.impl.requests.VerifyPhoneNumberRequest
import com.lordedex.api.impl.responses.Authentication
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.ResetPasswordResponse
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.reservationcriteria.AvailableReservationSteps
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for customer authentication and the customer's account, used by
 * CustomerAuthenticationRepository. Log-in goes to the core endpoint; the customer calls go to
 * the API gateway, whose URL (MICROSERVICE_BASE_URL) is read when each call is made, as in
 * RetrofitCalls. The gateway URL comes last so that callers pass the other arguments in order.
 */
interface CustomerAuthenticationService {

    /**
     * The leading slash resolves this path from the root of the core host and drops any path the
     * base URL has. The three values travel as named parts of a multipart body.
     */
    @Multipart
    @POST("/api/v2/authenticate/")
    suspend fun login(
        @Part("username") email: String,
        @Part("password") password: String,
        @Part("device_id") deviceId: String
    ): Authentication

    /**
     * Without a leading slash, this path is appended to the base URL's own path, and the request
     * object goes out as the JSON body.
     */
    @POST("api/v3/oauth_authenticate")
    suspend fun oauthLogin(@Body oauthAuthenticationRequest: OauthAuthenticationRequest): Authentication

    /**
     * Exchanges the given token, sent as a multipart part, for a new Authentication.
     */
    @Multipart
    @POST("{microserviceBaseUrl}/api/v3/accounts/actions/token_renew/")
    suspend fun reAuth(
        @Part("token") authenticationToken: String,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Authentication

    /**
     * Returns the same Authentication type as login, so a passed device check is answered with
     * credentials in the same call.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/mfa/verify/")
    suspend fun verifyUserDevice(
        @Body deviceVerifyRequest: MFADeviceVerifyRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Authentication

    /**
     * Sends the map as a JSON object of its entries. No body comes back, so only an exception
     * signals failure.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/mfa/resend/")
    suspend fun resendMfaCode(
        @Body nonce: HashMap<String, String>,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    )

    @POST("{microserviceBaseUrl}/api/v3/accounts/actions/reset_password")
    suspend fun resetPassword(
        @Body resetPasswordRequest: ResetPasswordRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): ResetPasswordResponse

    /**
     * Takes no customer id, and is a GET on the same path that createCustomer POSTs to.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/")
    suspend fun retrieveCustomer(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Customer

    @POST("{microserviceBaseUrl}/api/v3/customers/")
    suspend fun createCustomer(
        @Body registrationUserInfoStepRequest: RegistrationUserInfoStepRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Customer

    /**
     * Returns the whole Customer after the change, as updateLicense, updateMailingAddress and
     * orderRfIdCard also do.
     */
    @PATCH("{microserviceBaseUrl}/api/v3/customers/{id}/")
    suspend fun updateCustomer(
        @Path("id") customerId: Long,
        @Body customerProfileRequest: UpdateUserProfileRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Customer

    /**
     * Posts the license object itself as the body.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/driver_license/")
    suspend fun updateLicense(
        @Path("id") customerId: Long,
        @Body license: Customer.DriversLicense,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Customer

    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/mailing_address/")
    suspend fun updateMailingAddress(
        @Path("id") customerId: Long,
        @Body updateMailingAddressRequest: UpdateMailingAddressRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Customer

    /**
     * Returns Response<Unit>, so a non-2xx status does not throw and the caller has to check
     * isSuccessful.
     */
    @DELETE("{microserviceBaseUrl}/api/v3/customers/{id}/mailing_address")
    suspend fun deleteMailingAddress(
        @Path("id") customerId: Long,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Response<Unit>

    /**
     * Takes the same request type as updateMailingAddress.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/order_rfid_card/")
    suspend fun orderRfIdCard(
        @Path("id") customerId: Long,
        @Body updateMailingAddressRequest: UpdateMailingAddressRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Customer

    /**
     * Also returns Response<Unit>, so a failure shows up in the status rather than as an
     * exception.
     */
    @PATCH("{microserviceBaseUrl}/api/v3/customers/{id}/actions/link_business_profile")
    suspend fun linkBusinessProfile(
        @Path("id") customerId: Long,
        @Body linkBusinessProfileRequest: LinkBusinessProfileRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): Response<Unit>

    /**
     * Role has no default and comes after the defaulted baseUrl, so callers pass role by name or
     * give baseUrl too, for example verifyPhoneNumber(id, request, role = role).
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/actions/verify_phone_number/")
    suspend fun verifyPhoneNumber(
        @Path("id") customerId: String,
        @Body verifyPhoneNumberRequest: VerifyPhoneNumberRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl(),
        @Query("role") role: Role
    )

    /**
     * Has the same parameter order as verifyPhoneNumber, but role defaults to CUSTOMER, so a call
     * with only the id and the request is complete.
     */
    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/actions/resend_verification_code/")
    suspend fun requestVerificationCode(
        @Path("id") customerId: String,
        @Body verificationCodeRequest: VerificationCodeRequest,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl(),
        @Query("role") role: Role = Role.CUSTOMER
    )

    @POST("{microserviceBaseUrl}/api/v3/customers/{id}/actions/resend_pin/")
    suspend fun resendPin(
        @Path("id") customerId: String,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    )

    @GET("{microserviceBaseUrl}/api/v3/customers/{id}/registration_steps")
    suspend fun getRegistrationSteps(
        @Path("id") customerId: Long,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): RegistrationStepsResponse

    @GET("{microserviceBaseUrl}/api/v3/customers/{id}/reservation_steps")
    suspend fun getReservationSteps(
        @Path("id") customerId: Long,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): AvailableReservationSteps

    /**
     * Because the defaulted baseUrl comes first, latitude and longitude are passed by name. For
     * example, latitude = 52.5 and longitude = 13.4 add lat=52.5&lng=13.4 to the query.
     */
    @GET("{microserviceBaseUrl}/api/v3/customers/is_registration_allowed/")
    suspend fun getRegistrationAllowedMessage(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl(),
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double,
        @Query("role") role: Role = Role.ANONYMOUS
    ): RegistrationAllowedMessage

    @GET("{microserviceBaseUrl}/api/v3/referrals/configurations")
    suspend fun getReferralsConfiguration(
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    ): ReferralsConfiguration

    /**
     * Posts the context as JSON, with the device fields nested under device.
     */
    @POST("{microserviceBaseUrl}/api/v3/send_customer_device_context")
    suspend fun sendDeviceContext(
        @Body deviceContext: AnalyticsDeviceContext,
        @Path("microserviceBaseUrl", encoded = true) baseUrl: String = gatewayUrl()
    )

    /**
     * Sits on the companion rather than the interface, so Retrofit never treats gatewayUrl as an
     * endpoint, while every defaulted baseUrl above calls it.
     */
    companion object {
        /** The API gateway URL, read when a call is made. */
        fun gatewayUrl(): String = ApiGatewayUrlProvider.getInstance().provideUrl()
    }
}
