// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served by a registry
// here): the signed-in user, identified by the uid of the custom token.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String)
