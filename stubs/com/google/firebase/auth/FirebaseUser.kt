// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served by a registry
// here): the signed-in user, that of the custom token.
package com.google.firebase.auth

class FirebaseUser internal constructor()
