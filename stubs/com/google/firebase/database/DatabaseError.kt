// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served
// by a registry here): why a listener was cancelled.
package com.google.firebase.database

class DatabaseError(val code: Int, val message: String)
