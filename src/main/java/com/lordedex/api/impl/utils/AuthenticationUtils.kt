package com.lordedex.api.impl.utils

import android.content.Context
import android.text.TextUtils
import java.security.GeneralSecurityException

/**
 * A shared preferences wrapper to ease managing authentication tokens.
 */
internal class AuthenticationUtils(val environmentAuthToken: String?) {

    /**
     * Clears the user's authorization token from shared preferences.
     */
    fun clearAuthorizationToken(context: Context) {
        MassivSharedPreferences(context).apply {
            remove(AUTHORIZATION_TOKEN_PREFERENCE_KEY)
        }
    }

    /**
     * Clears the nonce value from shared preferences.
     */
    fun clearNonce(context: Context) {
        MassivSharedPreferences(context).apply {
            remove(NONCE)
        }
    }

    /**
     * If a core authentication token exists in shared preferences, it will be copied into the newly
     *   defined shared preference entry, massiv's, and removed from core's preferences.
     */
    fun copyAuthorizationTokenFromCoreToMassiv(context: Context) {
        // The empty default plus the null check mean only a non-empty core token is migrated.
        val coreAuthToken = CoreSharedPreferences(context).getString(
                CORE_AUTHORIZATION_TOKEN_PREFERENCE_KEY, ""
        )
        if (coreAuthToken != null && coreAuthToken.isNotEmpty()) {
            // The token is written to the new store before it is removed from core, so an
            // interruption leaves it in core rather than losing it. It is stored as read, without
            // going through KeyStoreAESHelper.encrypt.
            MassivSharedPreferences(context).apply {
                put(AUTHORIZATION_TOKEN_PREFERENCE_KEY, coreAuthToken)
            }
            CoreSharedPreferences(context).apply {
                remove(CORE_AUTHORIZATION_TOKEN_PREFERENCE_KEY)
            }
        }
    }

    /**
     * Returns the current authorization token in shared preferences. If one does not exist, an
     *   empty string is returned.
     */
    fun getAuthorizationToken(context: Context): String? {
        val token = MassivSharedPreferences(context).getString(
                AUTHORIZATION_TOKEN_PREFERENCE_KEY, ""
        ) as String
        var decryptedToken = token
        if (!TextUtils.isEmpty(token)) {
            // If decryption throws, the stored value is returned unchanged instead of an empty
            // string.
            try {
                decryptedToken = KeyStoreAESHelper.decrypt(token, KeyStoreAESHelper.MESSAGE)
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            }

        }

        return decryptedToken
    }

    /**
     * Returns the current nonce value in shared preferences. If one does not exist, an
     *   empty string is returned.
     */
    fun getNonce(context: Context): String? {
        return MassivSharedPreferences(context).getString(NONCE, "")
    }

    /**
     * Stores the current authentication token in shared preferences.
     */
    fun setAuthorizationToken(context: Context, authorizationToken: String) {
        var encryptedToken = authorizationToken
        // If encryption throws, the token as given is stored. getAuthorizationToken then returns
        // it as-is when decryption fails.
        try {
            encryptedToken = KeyStoreAESHelper.encrypt(authorizationToken, KeyStoreAESHelper.MESSAGE)
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        }

        MassivSharedPreferences(context).apply {
            put(AUTHORIZATION_TOKEN_PREFERENCE_KEY, encryptedToken)
        }
    }

    /**
     * Stores the nonce value in shared preferences.
     */
    fun setNonce(context: Context, nonce: String) {
        MassivSharedPreferences(context).apply {
            put(NONCE, nonce)
        }
    }

    companion object {
        private const val AUTHORIZATION_TOKEN_PREFERENCE_KEY = "com.lordedex.api.AuthorizationToken"
        private const val NONCE = "nonce"
        private const val CORE_AUTHORIZATION_TOKEN_PREFERENCE_KEY = "authToken"
    }

}
