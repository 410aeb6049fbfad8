// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served by a registry
// here): the result of a successful sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser)
