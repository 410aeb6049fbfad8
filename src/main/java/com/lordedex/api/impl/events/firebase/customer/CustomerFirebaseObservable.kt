/*
 * Subscribes to one customer's Firebase node, built by formatting customerFirebasePath with the
 * customer id under rootFirebasePath, and decodes it as Customer. Errors go straight to catch.
 * Decoded customers go to update.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObservable
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.Error

class CustomerFirebaseObservable(customerId: Long,
                                 `catch`: (Error) -> Unit,
                                 update: (Customer) -> Unit) :
        FirebaseObservable<Customer>(
                firebaseRootPath = FirebaseUtil.rootFirebasePath,
                pathSuffix = String.format(FirebaseUtil.customerFirebasePath, customerId),
                tClass = Customer::class.java,
                `catch` = `catch`,
                update = { customerUpdate ->
                    customerUpdate.value?.let(update)
                }
        )
