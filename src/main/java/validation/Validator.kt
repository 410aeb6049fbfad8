package validation

/** Checks one input of a form field; [getErrorMessage] tells the customer what is wrong with it. */
interface Validator {
    fun setInput(input: String)
    fun isValid(): Boolean
    fun getErrorMessage(): String?
}
