// Stand-in for com.google.firebase.Firebase (Firebase SDK, not served by a registry here): the entry
// object that the Firebase modules hang their extension properties on (the app adds `auth`).
package com.google.firebase

object Firebase
