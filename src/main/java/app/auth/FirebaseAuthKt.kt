package app.auth

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.Firebase

/** Firebase auth module */
val Firebase.auth: FirebaseAuth
  get() = FirebaseAuth.getInstance()
