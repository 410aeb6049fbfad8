// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database, not
// served by a registry here): hears the whole value at a location, once when added and after each
// change.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
