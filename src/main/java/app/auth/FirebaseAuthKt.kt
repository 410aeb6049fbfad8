package app.auth

import com.google.firebase.auth.FirebaseAuth
import firebase.FirebaseEntry

/** Firebase auth module */
val FirebaseEntry.auth: FirebaseAuth
  get() = FirebaseAuth.getInstance()
