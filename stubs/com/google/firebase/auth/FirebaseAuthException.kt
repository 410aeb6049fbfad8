// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth, not served by a
// registry here): an auth failure with its error code (e.g. ERROR_INVALID_CUSTOM_TOKEN).
package com.google.firebase.auth

open class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)
