// Stand-in for com.google.firebase.database.ChildEventListener (Firebase Realtime Database, not
// served by a registry here): hears the children of a location being added, changed and removed.
// previousChildName is the key of the child before it in key order (null for the first).
package com.google.firebase.database

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}
