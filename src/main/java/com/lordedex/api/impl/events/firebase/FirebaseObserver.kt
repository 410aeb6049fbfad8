/*
 * Watches one Realtime Database node and delivers its value as typed Update objects. On
 * construction it resolves the node as root path plus suffix under the manager's root reference
 * and attaches a listener at once. It does this only if the manager already has a root reference;
 * otherwise nothing is attached and start and stop do nothing. Each value becomes a model either
 * through a Gson round trip to tClass or through the caller's convert hook. Read failures go to
 * catch.
 */
package com.lordedex.api.impl.events.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.lordedex.api.impl.utils.GsonUtil
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Error
import java.lang.reflect.Type

abstract class FirebaseObserver<T> (
    private val firebaseRootPath: String?,
    private val pathSuffix: String?,
    private val tClass: Class<T>,
    protected val update: (Update<T>) -> Unit,
    private val convert: ((DataSnapshot, (T?) -> Unit) -> Unit)?,
    private val firebase: FirebaseManager = FirebaseManagerImpl,
    private val `catch`: (Error) -> Unit = {}
) {
    // The ValueEventListener that triggers on changes to the firebase object
    private var valueEventListener: ValueEventListener<out T>? = null
    // The reference to the Firebase object being observed
    private var databaseChildReference: DatabaseReference? = null

    init {
        prepareListener()
    }

    private fun prepareListener() {
        val firebaseRoot = firebase.databaseReference
        if (firebaseRoot != null) {
            // Prepare an object to observe from the root
            databaseChildReference = firebaseRoot.child(firebaseRootPath + pathSuffix)
            valueEventListener = ValueEventListener(tClass)
            startListening()
        }
    }

    fun detachFromFirebase() {
        stopListening()
    }

    // Does nothing when prepareListener found no root reference, since both fields are then still
    // null.
    fun startListening() {
        valueEventListener?.let { eventListener ->
            databaseChildReference?.addValueEventListener(eventListener)
        }
    }

    fun stopListening() {
        valueEventListener?.let { eventListener ->
            databaseChildReference?.removeEventListener(eventListener)
        }
    }

    data class Update<out T>(val key: String?, val value: T?)

    private inner class ValueEventListener<S : T>(private val sClass: Class<S>) : com.google.firebase.database.ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.value == null) {
                // We still want to notify the developer that there's nothing here, so input null
                // for the model and send an update
                update.invoke(Update(dataSnapshot.key, null))
            } else {
                convertToConcreteModel(dataSnapshot)
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // Trouble getting the data: the error goes to catch, not to update as if the node were
            // empty.
            `catch`.invoke(Error(Exception(databaseError.message)))
        }

        /**
         * Without convert, the raw snapshot value is serialized to JSON, parsed as sClass, and
         * passed to update on the listener's own thread. With convert, the hook may deliver
         * whenever it likes, and each delivery is posted to the UI thread before update runs.
         */
        private fun convertToConcreteModel(dataSnapshot: DataSnapshot) {
            if (this@FirebaseObserver.convert == null) {
                val gson = GsonUtil.GSON
                val concreteModel = gson.fromJson<T>(gson.toJson(dataSnapshot.value), sClass as Type)
                this@FirebaseObserver.update.invoke(
                    Update(
                        dataSnapshot.key,
                        concreteModel
                    )
                )
            } else {
                this@FirebaseObserver.convert.invoke(
                    dataSnapshot,
                    { model ->
                        runOnUiThread {
                            this@FirebaseObserver.update.invoke(
                                Update(
                                    dataSnapshot.key,
                                    model
                                )
                            )
                        }
                    })
            }
        }
    }


}
