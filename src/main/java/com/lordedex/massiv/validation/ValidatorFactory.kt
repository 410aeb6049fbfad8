/*
 * Maps an integer from a layout attribute to the validators of one kind of field. The integer is
 * the ordinal of FieldType, so reordering the enum changes which validators existing layouts get.
 * Each known kind yields a list of one validator, with its error text read from resources.
 */
package com.lordedex.massiv.validation

import android.content.Context
import com.toyotaconnected.share.R
import validation.RegexValidator
import validation.Validator
import validators.PasswordValidator

/**
 * The validators of a text field, picked by the field's validationType attribute, which holds the
 * ordinal of a [FieldType].
 */
object ValidatorFactory {

    enum class FieldType {
        NAME,
        PASSWORD,
        MEMBERSHIP_NUMBER
    }

    @JvmStatic
    fun create(context: Context, validationType: Int): List<Validator> {
        // getOrNull turns a negative or out-of-range number into null, which gives no validators
        // instead of throwing; for example, 3 or -1 both yield an empty list.
        return when (FieldType.values().getOrNull(validationType)) {
            FieldType.NAME -> listOf(
                RegexValidator(NAME_PATTERN, context.getString(R.string.registration_error_name))
            )
            FieldType.PASSWORD -> listOf(
                PasswordValidator(context.getString(R.string.registration_error_password))
            )
            FieldType.MEMBERSHIP_NUMBER -> listOf(
                RegexValidator(MEMBERSHIP_NUMBER_PATTERN, context.getString(R.string.registration_aaa_number_error_invalid_number))
            )
            null -> emptyList()
        }
    }

    /**
     * One or more letters or combining marks of any script, spaces, dots, apostrophes or hyphens.
     */
    private const val NAME_PATTERN = "[\\p{L}\\p{M} .'-]+"
    /**
     * Zero or more digits, so the pattern also matches an empty string.
     */
    private const val MEMBERSHIP_NUMBER_PATTERN = "\\d*"
}
