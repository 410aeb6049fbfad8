package auth

/**
 * The signed-in device's credentials, as the car-key manager sends them to the backend.
 */
interface AuthUtils {
    val deviceId: String
    val refreshToken: String?

    fun accessToken(): String?
}
