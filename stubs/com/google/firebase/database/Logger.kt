// Stand-in for com.google.firebase.database.Logger (Firebase Realtime Database, not served by a
// registry here): the log levels of the database client.
package com.google.firebase.database

interface Logger {
    enum class Level { DEBUG, INFO, WARN, ERROR, NONE }
}
