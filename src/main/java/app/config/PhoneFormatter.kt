package app.config

/** Normalises a typed phone number to its digits, keeping a leading plus sign. */
object PhoneFormatter {
    @JvmStatic
    fun format(phone: String): String {
        val trimmed = phone.trim()
        val digits = trimmed.filter { it.isDigit() }
        return if (trimmed.startsWith("+")) "+$digits" else digits
    }
}
