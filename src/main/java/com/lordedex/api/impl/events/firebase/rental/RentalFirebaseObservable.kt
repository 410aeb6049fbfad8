/*
 * Keeps one Firebase listener for a single customer's rental and fans each decoded update out to
 * every registered callback. The first addCallback picks the customer and creates the listener;
 * later callers for that customer join the queue and get the last rental replayed, while a
 * different customer is rejected through catch. Removing the last callback disposes the listener
 * and clears the customer, so the next addCallback starts fresh.
 */
package com.lordedex.api.impl.events.firebase.rental

import com.lordedex.api.impl.cache.damage.DamageInfoCacheManager
import com.lordedex.api.impl.events.firebase.FirebaseObservable
import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.Error
import java.util.concurrent.ConcurrentLinkedQueue
import timber.log.Timber

object RentalFirebaseObservable {
    private val TAG = "RentalFirebaseObservable"
    private var firebaseObservable: FirebaseObservable<Rental>? = null

    private val updateCallbacks = ConcurrentLinkedQueue<(rental: Rental?) -> Unit>()

    private var customerId: Long? = null

    /**
     * Replayed to late joiners only while firstUpdateReceived is true, since dispose resets the
     * flag but keeps this value.
     */
    internal var lastUpdatedRental: Rental? = null
    internal var firstUpdateReceived = false

    private fun create(customerId: Long) {
        this.customerId = customerId
        // The path is the rental pattern filled with the customer id; convert yields null when the
        // snapshot has no value.
        firebaseObservable = FirebaseObservable(
            FirebaseUtil.rootFirebasePath,
            String.format(FirebaseUtil.rentalFirebasePath, this.customerId),
            Rental::class.java,
            update = { rentalUpdate: FirebaseObserver.Update<Rental> ->
                firstUpdateReceived = true
                lastUpdatedRental = rentalUpdate.value
                //Process the new rental info
                processUpdate(lastUpdatedRental)
            },
            convert = { dataSnapshot, complete ->
                val result = dataSnapshot.value
                complete(result?.let { FirebaseUtil.deserializeRental(it) })
            }
        )
    }

    private fun dispose() {
        // Only tear down once no callbacks remain
        if (updateCallbacks.isEmpty()) {
            firebaseObservable?.dispose()
            firebaseObservable = null
            customerId = null
            firstUpdateReceived = false
        }
    }

    fun addCallback(customerId: Long, catch: (Error) -> Unit, update: (Rental?) -> Unit) {
        // Only create a new one if one doesn't exist yet
        if (this.customerId == null) {
            create(customerId)
        }

        // Example: with customer 5 active, adding for 5 joins and gets the cached rental if one
        // arrived; adding for 7 calls catch and attaches nothing.
        if (this.customerId != null && customerId == this.customerId) {
            updateCallbacks.add(update)
            if (firstUpdateReceived) {
                update(lastUpdatedRental)
            }
        } else {
            catch(Error(Exception("Trying to attach rental observer to another customer id when one is active")))
        }
    }

    fun processUpdate(rental: Rental?) {
        // Send the message out to all the callbacks
        val updateCallbacksIterator = updateCallbacks.iterator()
        // The concurrent queue's iterator does not throw if callbacks are added or removed during
        // dispatch.
        while (updateCallbacksIterator.hasNext()) {
            val updateCallback = updateCallbacksIterator.next()
            updateCallback(rental)
        }
    }

    /**
     * An ended rental with a vehicle drops its cached damage info and finishes at once; an active
     * one finishes in the fetch's success callback. With no rental, vehicle or cache manager,
     * complete runs below.
     */
    private fun checkRentalCache(rental: Rental?, complete: () -> Unit) {
        var isRemoved = false
        rental?.let {
            it.vehicle?.let { vehicle ->
                if (rental.isCancelled || rental.isCompleted) {
                    DamageInfoCacheManager.instance?.onRentalEnd()
                    DamageInfoCacheManager.instance?.deleteDamageInfo(rental.id, vehicle.id)
                    complete()
                    isRemoved = true
                } else {
                    DamageInfoCacheManager.instance?.onRentalStart()
                    DamageInfoCacheManager.instance?.let{ damageInfoCache ->
                        damageInfoCache.fetchDamageInfo(
                            rental.id,
                            vehicle.id,
                            {
                                Timber.d(it.message ?: "Failed to fetch damage Info")
                            },
                            {
                                complete()
                            }
                        )
                        isRemoved = true
                    }
                }
            }
        }

        if (!isRemoved) {
            // only if we didn't perform any removal
            complete()
        }
    }

    /**
     * Matches the exact function instance given to addCallback, so callers must keep that
     * reference.
     */
    fun removeCallback(update: (Rental?) -> Unit) {
        // Remove the callback from the list
        updateCallbacks.remove(update)
        dispose()
    }
}
