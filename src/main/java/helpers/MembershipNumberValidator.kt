package helpers

/**
 * Checks a membership number of the partner club: digits only and, where the provider checks the
 * numbers, exactly [PROVIDER_LENGTH] of them.
 */
class MembershipNumberValidator {

    data class Result(val isValid: Boolean, val errorMessage: String?)

    fun validate(number: String, validateByProvider: Boolean, invalidMessage: String, wrongLengthMessage: String): Result = when {
        !number.all { it.isDigit() } -> Result(false, invalidMessage)
        validateByProvider && number.length != PROVIDER_LENGTH -> Result(false, wrongLengthMessage)
        else -> Result(true, null)
    }

    companion object {
        const val PROVIDER_LENGTH = 16
    }
}
