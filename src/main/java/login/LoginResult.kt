package login

/** The outcome of a device-verification step of the login. */
sealed class LoginResult {
    object Success : LoginResult()
    class Error(val exception: Throwable?, val message: String?) : LoginResult()
}
