/*
 * Wraps the customer repository calls for the signed-in customer and keeps the shared customer
 * state flow in step with the server. Most methods first read the customer id from the state flow
 * and throw an SdkException before any network call when no customer is logged in. Most write
 * operations then fetch the customer again and publish a new LoggedInCustomerState, so anything
 * collecting the flow sees the server's copy rather than a locally patched one. Verification
 * status can be read once or observed through a Firebase-backed observable, with a cached value
 * pushed first when offline.
 */
package com.lordedex.api.data.network.managers

import com.lordedex.api.domain.userprofile.UpdateMailingAddressRequest
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.impl.events.firebase.customer.CustomerPropertiesFirebaseObservable
import com.lordedex.api.impl.mapper.NotificationMode
import com.lordedex.api.impl.networking.repository.customer.CustomerAuthenticationRepository
import com.lordedex.api.impl.requests.ResetPasswordRequest
import com.lordedex.api.impl.requests.VerificationCodeRequest
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.reservationcriteria.ReservationSteps
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.impl.utils.NullParameterException
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The state flow is both read and written here, so other holders of the same flow observe every
 * refresh these methods publish.
 */
internal class CustomerManager(
    private val customerAuthenticationRepository: CustomerAuthenticationRepository,
    private val customerStateFlow: MutableStateFlow<SdkCustomerState>,
) {
    /**
     * Only updateProfile calls this, when the requested address is null or blank; it refreshes
     * state itself, so the caller must not refresh again.
     */
    private suspend fun deleteMailingAddress() {
        // The id check comes before the network call, so without a logged-in customer nothing is
        // sent.
        val customerId = customerStateFlow.value.loggedInCustomer()?.id ?: throw SdkException(
            SdkErrorCode.NO_CUSTOMER_OBJECT
        )
        customerAuthenticationRepository.deleteMailingAddress(customerId)

        // Retrieving the customer after the delete makes the published state show the removed
        // address as the server now reports it.
        val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
    }

    /**
     * Used for updating the driver's license information in the user's profile
     * @param driverLicenseNumber, driver's license number string
     * @param driverLicenseExpiryDate, driver's license expiry date
     * @param driverLicenseIssueState, the issuing state for the driver's license
     * @param dateOfBirth, date of birth for the customer
     */
    suspend fun createDriverLicense(
        driverLicenseNumber: String?,
        driverLicenseExpiryDate: Date?,
        dateOfBirth: Date?,
        driverLicenseIssueState: String?,
    ) {

        // A null date stays null instead of being formatted, so that field reaches the request as
        // null.
        val formattedDriverLicenseExpiryDate =
            driverLicenseExpiryDate?.let { DateUtil.formatToDateString(it) }
        val formattedDateOfBirth =
            dateOfBirth?.let { DateUtil.formatToDateString(it) }

        // The dates are formatted before this check, but no request is made when no customer is
        // logged in.
        val customerId = customerStateFlow.value.loggedInCustomer()?.id ?: throw SdkException(
            SdkErrorCode.NO_CUSTOMER_OBJECT
        )
        val driversLicense = Customer.DriversLicense(driverLicenseNumber = driverLicenseNumber,
            driverLicenseExpiryDate = formattedDriverLicenseExpiryDate,
            dateOfBirth = formattedDateOfBirth,
            driverLicenseIssueState = driverLicenseIssueState,
            null)
        customerAuthenticationRepository.updateLicense(customerId, driversLicense)

        val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
    }

    /**
     * Always fetches from the repository rather than the cached state, and publishes the fetched
     * customer as a side effect of the read.
     */
    suspend fun getCurrentCustomerVerificationStatus(): IdentityVerificationStatus {
        val customer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(customer)
        return customer.identityVerificationStatus
    }

    suspend fun getReferralsConfiguration(): ReferralsConfiguration =
        customerAuthenticationRepository.getReferralsConfiguration()


    suspend fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double,
    ): RegistrationAllowedMessage {
        return customerAuthenticationRepository.getRegistrationAllowedMessage(latitude, longitude)
    }


    /**
     * Unlike the write methods, the missing-customer case here throws UNAUTHORIZED rather than
     * NO_CUSTOMER_OBJECT.
     */
    suspend fun getRegistrationSteps(): RegistrationStepsResponse {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id
            ?: throw SdkException(SdkErrorCode.UNAUTHORIZED)

        return customerAuthenticationRepository.getRegistrationSteps(customerId)
    }

    suspend fun getReservationSteps(): Map<Customer.ProfileMode, ReservationSteps> {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id ?: throw SdkException(
            SdkErrorCode.UNAUTHORIZED)
        val returningReservationStepsResponse =
            customerAuthenticationRepository.getReservationSteps(customerId)

        // Only profile modes with non-null steps get an entry: business steps present and personal
        // steps null give a one-entry map with BUSINESS, and both null give an empty map.
        val criteriaMap: MutableMap<Customer.ProfileMode, ReservationSteps> = HashMap()
        returningReservationStepsResponse.businessProfileReservationSteps?.let {
            criteriaMap[Customer.ProfileMode.BUSINESS] = it
        }
        returningReservationStepsResponse.personalProfileReservationSteps?.let {
            criteriaMap[Customer.ProfileMode.PERSONAL] = it
        }
        return criteriaMap
    }

    suspend fun linkBusinessProfile(activationCode: String) {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id ?: throw SdkException(
            SdkErrorCode.NO_CUSTOMER_OBJECT
        )
        customerAuthenticationRepository.linkBusinessProfile(customerId, activationCode)
        val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
    }

    /**
     * Returns null, and invokes neither callback, when the state holds no logged-in customer.
     */
    fun observeCustomerForVerificationStatus(
        `catch`: (Error) -> Unit,
        update: (IdentityVerificationStatus) -> Unit,
    ): Observable? {
        return customerStateFlow.value.loggedInCustomer()?.let { customer ->
            if (!NetworkAdapter.isOnline()) {
                update.invoke(customerAuthenticationRepository.getCustomerFromCache().identityVerificationStatus)
            }

            // This return leaves the whole function from inside the let block; each customer
            // update is reduced to its verification status before reaching the caller.
            return CustomerPropertiesFirebaseObservable(
                customerId = customer.id,
                onError = `catch`,
                onUpdate = { update.invoke(it.identityVerificationStatus) }
            )
        }
    }

    suspend fun orderRFIDCard(mailingAddress: String?, localeString: String?) {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id ?: throw SdkException(
            SdkErrorCode.NO_CUSTOMER_OBJECT
        )
        // The locale is passed positionally as the request's second argument.
        val updateMailingAddressRequest = UpdateMailingAddressRequest(mailingAddress = mailingAddress, localeString)
        customerAuthenticationRepository.orderRfIdCard(customerId, updateMailingAddressRequest)

        val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
    }

    suspend fun resendActivationCode(
        customerVerificationEnabled: Boolean,
        notificationMode: NotificationMode?,
    ) {
        // The flag is checked before any state is read, so a disabled setting fails even without a
        // logged-in customer.
        if (!customerVerificationEnabled) throw SdkException(SdkErrorCode.CUSTOMER_VERIFICATION_DISABLED)

        var phoneNumber: String? = null
        var email: String? = null
        // SMS sends only the phone number, EMAIL only the email, and a null or other mode sends a
        // request with both fields null.
        when (notificationMode) {
            NotificationMode.SMS -> phoneNumber = customerStateFlow.value.loggedInCustomer()?.phoneNumber
            NotificationMode.EMAIL -> email = customerStateFlow.value.loggedInCustomer()?.email
            else -> {}
        }

        // This repository call takes the id as a String; if no customer is logged in, the contact
        // fields read above were null and this line throws.
        val customerId = customerStateFlow.value.loggedInCustomer()?.id?.toString()
            ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)

        customerAuthenticationRepository.requestVerificationCode(
            customerId,
            VerificationCodeRequest(phoneNumber = phoneNumber, email = email)
        )
    }

    /**
     * No state refresh follows, because nothing about the stored customer is changed by this call.
     */
    suspend fun resendPin() {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id?.toString()
            ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)
        customerAuthenticationRepository.resendPin(customerId)
    }

    /**
     * Sends a password reset link to the user's phone number or email.
     * @param phoneNumber The user's phone number. Either `phoneNumber` or `email` must not be null.
     * @param email The user's email. Either `phoneNumber` or `email` must not be null.
     */
    suspend fun sendPasswordResetLink(phoneNumber: String?, email: String?): List<String>? {
        // Only the case where both are null is rejected; if both are given, both go into the
        // request.
        if (phoneNumber == null && email == null) {
            throw NullParameterException("Both phoneNumber and email cannot be null")
        }

        val resetPasswordRequest = ResetPasswordRequest(phoneNumber = phoneNumber, email = email)
        // Only the response's message list is returned, and it may be null.
        return customerAuthenticationRepository.resetPassword(resetPasswordRequest).message
    }

    suspend fun updateMailingAddress(mailingAddress: String?, localeString: String?) {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id ?: throw SdkException(
            SdkErrorCode.NO_CUSTOMER_OBJECT
        )
        val updateMailingAddressRequest = UpdateMailingAddressRequest(
            mailingAddress = mailingAddress,
            locale = localeString
        )
        customerAuthenticationRepository.updateMailingAddress(
            customerId,
            updateMailingAddressRequest
        )
        val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
    }

    /**
     * The profile fields and the mailing address are sent as separate requests, and the flow is
     * refreshed once at the end by whichever branch runs.
     */
    suspend fun updateProfile(
        updateUserProfileModel: UpdateUserProfileModel,
        localeString: String?,
    ) {
        val loggedInCustomer = customerStateFlow.value.loggedInCustomer()
            ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)
        // A null request means there are no profile fields to send, so updateCustomer is skipped.
        val updateUserProfileRequest = updateUserProfileModel.getUpdateUserProfileRequest(loggedInCustomer)
        // The requested address is kept only if it differs from the displayed one: a model address
        // of "12 Main St" with a display of "12 Main St" becomes null, while "14 Main St" is kept.
        val mailingAddress = updateUserProfileModel.mailingAddress
            ?.takeIf { it != loggedInCustomer.mailingAddressDisplay }

        updateUserProfileRequest?.let { request ->
            customerAuthenticationRepository.updateCustomer(loggedInCustomer.id, request)
        }

        // A null or blank model address leads to deleteMailingAddress, an unchanged address leads
        // to a plain refresh only if profile fields were sent, and a changed non-blank address
        // goes to updateMailingAddress, which refreshes itself.
        if (mailingAddress.isNullOrBlank()) {
            // An unchanged address is left alone; only a blank one is deleted
            if (updateUserProfileModel.mailingAddress.isNullOrBlank()) {
                deleteMailingAddress()
            } else if (updateUserProfileRequest != null) {
                val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
                customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
            }
        } else {
            updateMailingAddress(mailingAddress, localeString)
        }
    }


    /**
     * The state is refreshed after verification so the published customer shows the verified
     * status from the server.
     */
    suspend fun verifyAccount(code: String) {
        val customerId = customerStateFlow.value.loggedInCustomer()?.id?.toString()
            ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)

        customerAuthenticationRepository.verify(customerId, code)

        val refreshedCustomer = customerAuthenticationRepository.retrieveCustomer()
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(refreshedCustomer)
    }
}
