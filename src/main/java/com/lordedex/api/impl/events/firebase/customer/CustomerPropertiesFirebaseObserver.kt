/*
 * Keeps one shared set of listeners for the logged-in customer's record in Firebase and passes
 * each change on to all of them. init stores the state flow and starts a root
 * CustomerFirebaseObservable for the logged-in customer; its updates are written into the flow and
 * handed to processUpdate. observeCustomerChildNodes starts one FirebaseObservable per customer
 * property under the path built from customerId, and each handler sets firstUpdateReceived before
 * a per-property update class delivers to processUpdate. addCallback needs init to have stored a
 * flow and accepts only the logged-in customer's id. removeCallback disposes every child observer
 * once the last callback is gone.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObservable
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ProfileType
import com.lordedex.api.impl.responses.memberships.Membership
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.interfaces.Error
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Provides callbacks to register for customer object updates
 */
internal object CustomerPropertiesFirebaseObserver {
    // Have we got response from firebase implying node in db exists.
    var firstUpdateReceived = false

    /**
     * Stays -1 until init finds a logged-in customer, and getChildNodeFirebasePath formats it into
     * every child path, so child observers built before then point at the path for -1.
     */
    private var customerId: Long = -1

    /**
     * The root observer for the whole customer node; init disposes it and puts a new one in its
     * place each time it runs with a logged-in customer.
     */
    internal var customerObservable: CustomerFirebaseObservable? = null

    /**
     * addCallback checks isInitialized before reading this, so registering before init reports an
     * error rather than throwing UninitializedPropertyAccessException.
     */
    internal lateinit var customerStateFlow: MutableStateFlow<SdkCustomerState>

    /**
     * A concurrent queue lets callbacks be added or removed while processUpdate is iterating
     * without a ConcurrentModificationException. The same lambda added twice is called twice per
     * update.
     */
    private val updateCallbacks = ConcurrentLinkedQueue<(Customer) -> Unit>()

    /**
     * Keyed by each property's value string. addCallback treats an empty map as a sign that no
     * child observers are running.
     */
    private val customerChildObservers = HashMap<String, FirebaseObservable<*>>()

    /**
     * Dispose all of the child observers when all callback are removed.
     */
    private fun dispose() {
        // Nothing is torn down while any callback is still registered, so removing one of several
        // listeners leaves every child observer running.
        if (updateCallbacks.isEmpty()) {
            customerChildObservers.forEach {
                it.value.dispose()
            }
            customerChildObservers.clear()
            // Reset so that a later addCallback does not replay the stored customer until fresh
            // Firebase data has arrived again.
            firstUpdateReceived = false
        }
    }

    private fun getChildNodeFirebasePath(property: Customer.Properties): String {
        // customerFirebasePath is formatted with customerId as its only argument, then a slash and
        // the property's value are appended, so each child node sits directly under the customer's
        // node.
        return (String.format(FirebaseUtil.customerFirebasePath, customerId)) + "/" + property.value
    }

    /**
     * Every observe* method follows this shape: root path, the child path for one property, the
     * class the value is read as, and a handler. onUpdate defaults to processUpdate, so by default
     * updates reach all registered callbacks.
     */
    private fun observeActiveMembership(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Membership> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.ACTIVE_MEMBERSHIP),
            Membership::class.java,
            {
                // The flag is set before the handler runs and whatever the value is, so even a
                // null child counts as proof that the node was reached.
                firstUpdateReceived = true
                // The handler copies the child value into the logged-in customer of the state
                // flow and delivers that customer. Nothing is delivered when the value is null or
                // no customer is logged in.
                ActiveMembershipUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeBusinessRegistrationCompleted(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.BUSINESS_REGISTRATION_COMPLETED),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                BusinessRegistrationUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeCanReserveCar(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.CAN_RESERVE_CAR),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CanReserveCarUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeCanReserveCarForBusiness(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.CAN_RESERVE_CAR_FOR_BUSINESS),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CanReserveCarForBusinessUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeCanScheduleCar(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.CAN_SCHEDULE_CAR),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CanScheduleCarUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeCanScheduleCarForBusiness(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.CAN_SCHEDULE_CAR_FOR_BUSINESS),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CanScheduleCarForBusinessUpdate(onUpdate)(it)
            }
        )
    }

    /**
     * Calls to observe all children nodes for customer object
     *
     */
    fun observeCustomerChildNodes() {
        // Creates eighteen new child observers, one per property; a second call replaces the map
        // entries with fresh observers under the same keys.
        customerChildObservers[Customer.Properties.VERIFIED.value] = observeVerified()
        customerChildObservers[Customer.Properties.CAN_RESERVE_CAR.value] = observeCanReserveCar()
        customerChildObservers[Customer.Properties.CAN_RESERVE_CAR_FOR_BUSINESS.value] = observeCanReserveCarForBusiness()
        customerChildObservers[Customer.Properties.CAN_SCHEDULE_CAR.value] = observeCanScheduleCar()
        customerChildObservers[Customer.Properties.CAN_SCHEDULE_CAR_FOR_BUSINESS.value] = observeCanScheduleCarForBusiness()
        customerChildObservers[Customer.Properties.REGISTRATION_COMPLETED.value] = observeRegistrationCompleted()
        customerChildObservers[Customer.Properties.BUSINESS_REGISTRATION_COMPLETED.value] = observeBusinessRegistrationCompleted()
        customerChildObservers[Customer.Properties.NUM_PAID_DRIVES.value] = observeNumberOfPaidDrives()
        customerChildObservers[Customer.Properties.PHONE_NUMBER.value] = observePhoneNumber()
        customerChildObservers[Customer.Properties.EXTERNAL_MEMBERSHIP_NUMBER.value] = observeExternalMembershipNumber()
        customerChildObservers[Customer.Properties.HAS_VALID_CC.value] = observeHasValidCC()
        customerChildObservers[Customer.Properties.IDENTITY_VERIFICATION.value] = observeIdentityVerification()
        customerChildObservers[Customer.Properties.MAILING_ADDRESS_DISPLAY.value] = observeMailingAddress()
        customerChildObservers[Customer.Properties.LICENSE.value] = observeLicense()
        customerChildObservers[Customer.Properties.PROFILE_TYPE.value] = observeProfileType()
        customerChildObservers[Customer.Properties.ACTIVE_MEMBERSHIP.value] = observeActiveMembership()
        customerChildObservers[Customer.Properties.LICENSE_IS_ABOUT_TO_EXPIRE.value] = observeLicenseIsAboutToExpire()
        customerChildObservers[Customer.Properties.LICENSE_HAS_EXPIRED.value] = observeLicenseHasExpired()
    }

    private fun observeExternalMembershipNumber(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<String> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.EXTERNAL_MEMBERSHIP_NUMBER),
            String::class.java,
            {
                firstUpdateReceived = true
                ExternalMembershipNumberUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeHasValidCC(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.HAS_VALID_CC),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                HasValidCcUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeIdentityVerification(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Customer.IdentityVerificationJson> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.IDENTITY_VERIFICATION),
            Customer.IdentityVerificationJson::class.java,
            {
                firstUpdateReceived = true
                IdentityVerificationUpdate(onUpdate)(it)
            }
        )
    }

    private fun observeLicense(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Customer.DriversLicense> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.LICENSE),
            Customer.DriversLicense::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveLicense(onUpdate)(it)
            }
        )
    }

    private fun observeLicenseHasExpired(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.LICENSE_HAS_EXPIRED),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveLicenseHasExpired(onUpdate)(it)
            }
        )
    }

    private fun observeLicenseIsAboutToExpire(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.LICENSE_IS_ABOUT_TO_EXPIRE),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveLicenseIsAboutToExpire(onUpdate)(it)
            }
        )
    }

    private fun observeMailingAddress(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<String> {
        return FirebaseObservable(

            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.MAILING_ADDRESS_DISPLAY),
            String::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveMailingAddress(onUpdate)(it)
            }
        )
    }

    private fun observeNumberOfPaidDrives(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Int> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.NUM_PAID_DRIVES),
            Int::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveNumberOfPaidDrives(onUpdate)(it)
            }
        )
    }

    private fun observePhoneNumber(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<String> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.PHONE_NUMBER),
            String::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObservePhoneNumber(onUpdate)(it)
            }
        )
    }

    private fun observeProfileType(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<ProfileType> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.PROFILE_TYPE),
            ProfileType::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveProfileType(onUpdate)(it)
            }
        )
    }

    private fun observeRegistrationCompleted(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.REGISTRATION_COMPLETED),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveRegistrationCompleted(onUpdate)(it)
            }
        )
    }

    private fun observeVerified(onUpdate: (Customer) -> Unit = ::processUpdate): FirebaseObservable<Boolean> {
        return FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            getChildNodeFirebasePath(Customer.Properties.VERIFIED),
            Boolean::class.java,
            {
                firstUpdateReceived = true
                CustomerPropertiesFirebaseObserverObserveVerified(onUpdate)(it)
            }
        )
    }

    /**
     * Passes the same Customer instance to each callback in the order the callbacks were added.
     */
    private fun processUpdate(customer: Customer) {
        updateCallbacks.forEach { callback ->
            callback(customer)
        }
    }

    /**
     * This will be called when registering for any customer specific callbacks
     *
     */
    fun addCallback(
        id: Long,
        `catch`: (Error) -> Unit,
        update: (Customer) -> Unit
    ) {
        // Precondition: init must have stored a state flow, because without it the logged-in
        // customer cannot be checked.
        if (::customerStateFlow.isInitialized) {
            // When no customer is logged in, the left side is null and never equals id, so the
            // call goes to the error branch.
            if (customerStateFlow.value.loggedInCustomer()?.id == id) {
                updateCallbacks.add(update)
                val customer = customerStateFlow.value.loggedInCustomer()
                // A new listener receives the current customer right away only after some Firebase
                // data has arrived. Before that it waits for the first processUpdate.
                if (firstUpdateReceived && customer !== null) {
                    update(customer)
                }
            } else {
                // The callback is not added here, but execution still falls through to the
                // emptiness check below, so init can still run.
                `catch`(Error(Exception("Trying to attach customer observer to another customer id when one is active")))
            }
        } else {
            `catch`(Error(Exception("Trying to create observer without init")))
            // This is the only early return, because the code below calls init with
            // customerStateFlow, which is not yet set.
            return
        }
        // init does not fill customerChildObservers itself, so this stays true, and the root
        // observer keeps being rebuilt on each addCallback, until observeCustomerChildNodes has
        // run.
        if (customerChildObservers.isEmpty()) {
            init(customerStateFlow)
        }
    }

    fun init(
        customerStateFlow: MutableStateFlow<SdkCustomerState>,
    ) {
        // The flow is stored even when nobody is logged in, which lets later addCallback calls
        // pass the isInitialized check.
        this.customerStateFlow = customerStateFlow
        // With no logged-in customer, customerObservable and customerId keep their previous
        // values.
        customerStateFlow.value.loggedInCustomer()?.let { customer ->
            // A root observer that has not had its first update yet stops before its successor starts.
            customerObservable?.dispose()
            customerObservable = CustomerFirebaseObservable(
                customer.id,
                IgnoreError,
                { updatedCustomer: Customer ->
                    if (customerStateFlow.value.loggedInCustomer()?.id == updatedCustomer.id) {
                        // Updates for a customer other than the one currently logged in are
                        // dropped, for example after the session switches customers. The first
                        // root value is stored whole, then the child nodes are observed.
                        CustomerFirstUpdate(customerStateFlow)(updatedCustomer)
                        // Listeners get the root record exactly as received, after the state flow
                        // has been updated by the line above.
                        processUpdate(updatedCustomer)
                    }
                }
            )
            // Set after the root observer is built, so only child paths built from now on use the
            // new customer's id.
            customerId = customer.id
        }
    }

    /**
     * Unregister callback when user doesn't want to listen anymore
     *
     */
    fun removeCallback(update: (Customer) -> Unit) {
        // Removal matches by equality, so the caller must pass the same lambda instance it gave to
        // addCallback; any other instance leaves the queue unchanged.
        updateCallbacks.remove(update)
        // Only the child observers are disposed here; customerObservable is left as it is.
        dispose()
    }
}
