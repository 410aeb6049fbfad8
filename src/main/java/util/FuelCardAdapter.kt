package util

/** Holds what the sign-up button of the login screen offers. */
object FuelCardAdapter {

    enum class RegistrationButtonOption {
        /** Sign up in the app. */
        SIGN_UP,

        /** Go on with a registration begun earlier. */
        CONTINUE_REGISTRATION,

        /** Registration happens on the web only: no sign-up button. */
        WEB_REGISTRATION
    }
}
