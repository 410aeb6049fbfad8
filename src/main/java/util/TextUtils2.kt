package util

/** Text shown in the timeline's date fields and pickers. */
object TextUtils2 {

    /** [text] with its first letter in upper case, as a field shows it. */
    fun toDisplayText(text: String): String = text.replaceFirstChar { it.uppercaseChar() }

    /** A picker label marked as a time at which the vehicle type is taken. */
    fun unavailableLabel(label: String): String = "$label (unavailable)"
}
