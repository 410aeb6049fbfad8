/*
 * Encrypts and decrypts strings with AES in CBC mode. The key is the SHA-256 digest of a password,
 * and the IV is a fixed array. The string methods derive the key, then call the byte-level encrypt
 * or decrypt. Ciphertext travels as unwrapped Base64, so text from encrypt(message, password)
 * decrypts only with the same password through decrypt(text, password).
 */
package com.lordedex.api.impl.utils

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import timber.log.Timber


object KeyStoreAESHelper {
    val KEY_MAX_LENGTH = 256

    private val AES_MODE = "AES/CBC/PKCS7Padding"
    private val HASH_ALGORITHM = "SHA-256"
    private val TAG = "AESCrypt"
    /**
     * The same IV array is used by every string-level call, so both directions must keep using
     * this exact array for old ciphertext to stay readable.
     */
    private val ivBytes = byteArrayOf(
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    )
    var MESSAGE = "message"

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, 0x3C gives index
     * 3 then 12, which produces "3C".
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val hexArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF removes sign extension. Without it, a byte like -1 would shift to
            // a huge index and overflow the 16-entry table.
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    private fun log(what: String, bytes: ByteArray) =
            Timber.d("$what [${bytes.size}] [${bytesToHex(bytes)}]")

    private fun log(what: String, value: String) = Timber.d("$what [${value.length}] [$value]")

    @Throws(GeneralSecurityException::class)
    fun decrypt(key: SecretKeySpec, iv: ByteArray, decodedCipherText: ByteArray): ByteArray {
        // A new Cipher is created on each call, so no cipher state is shared between calls.
        val cipher = Cipher.getInstance(AES_MODE)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        val decryptedBytes = cipher.doFinal(decodedCipherText)
        return decryptedBytes
    }

    @Throws(GeneralSecurityException::class)
    fun encrypt(key: SecretKeySpec, iv: ByteArray, message: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_MODE)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        val cipherText = cipher.doFinal(message)
        return cipherText
    }


    @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
    fun generateKey(password: String): SecretKeySpec {
        val digest = MessageDigest.getInstance(HASH_ALGORITHM)
        val bytes = password.toByteArray(charset = Charsets.UTF_8)
        digest.update(bytes, 0, bytes.size)
        val key = digest.digest()
        return SecretKeySpec(key, "AES")
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(base64EncodedCipherText: String, password: String): String {
        var result = ""
        try {
            val key = generateKey(password)
            val decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.NO_WRAP)
            val decryptedBytes = decrypt(key, ivBytes, decodedCipherText)
            result = String(decryptedBytes, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            Timber.e(e, "UnsupportedEncodingException")
            throw GeneralSecurityException(e)
        }
        return result
    }


    @Throws(GeneralSecurityException::class)
    fun encrypt(message: String, password: String): String {
        var result = ""
        try {
            val key = generateKey(password)
            val cipherText = encrypt(key, ivBytes, message.toByteArray(charset = Charsets.UTF_8))
            result = Base64.encodeToString(cipherText, Base64.NO_WRAP)
        } catch (e: UnsupportedEncodingException) {
            Timber.e(e, "UnsupportedEncodingException")
            throw GeneralSecurityException(e)
        }
        return result
    }

}
