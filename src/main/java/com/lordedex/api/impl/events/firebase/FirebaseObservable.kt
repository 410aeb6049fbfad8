package com.lordedex.api.impl.events.firebase

import com.google.firebase.database.DataSnapshot
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable

/**
 * A wrapper class to [FirebaseObserver] that makes it accessible externally, as FirebaseObserver
 * is internal-facing.
 *
 * @param firebaseRootPath the base path of the firebase object (i.e. "listing_").
 * @param pathSuffix ID to be appended to the root (i.e. "1") Used together, would form the string "listing_1".
 * @param tClass The class of the type being observed, used for deserializaiton.
 * @param update Callback for firebase data changes, to be called with deserialized values
 * @param convert Custom conversion hook for special deserialization scenarios, if required
 * @param catch Callback for a failed or cancelled read
 *
 * @see [FirebaseObservables]
 * @see [MutableFirebaseObservable]
 */
open class FirebaseObservable<T> (
    firebaseRootPath: String?,
    pathSuffix: String?,
    tClass: Class<T>,
    update: (FirebaseObserver.Update<T>) -> Unit,
    convert: ((DataSnapshot, (T?) -> Unit) -> Unit)? = null,
    firebaseManager: FirebaseManager = FirebaseManagerImpl,
    `catch`: (Error) -> Unit = {}
) : FirebaseObserver<T>(
    firebaseRootPath,
    pathSuffix,
    tClass,
    update,
    convert,
    firebaseManager,
    `catch`
),
    Observable {
    /**
     * Only detaches the listener; startListening is still public and can reattach it.
     */
    override fun dispose() {
        detachFromFirebase()
    }
}
