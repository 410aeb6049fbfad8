/*
 * Carries password policy flags and length limits, and lets them pass between Android components
 * as a Parcelable.
 */
package com.lordedex.massiv.validation

import android.os.Parcel
import android.os.Parcelable

data class PasswordRules(
    val requireLowercase: Boolean,
    val requireUppercase: Boolean,
    val requireNumber: Boolean,
    val requireSpecial: Boolean,
    val lastXPasswords: Int,
    val maxChars: Int,
    val minChars: Int
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later value into the wrong field. Any nonzero int read back becomes true.
     */
    private class PasswordRulesCreator : Parcelable.Creator<PasswordRules> {
        override fun createFromParcel(parcel: Parcel): PasswordRules {
            return PasswordRules(
                requireLowercase = parcel.readInt() != 0,
                requireUppercase = parcel.readInt() != 0,
                requireNumber = parcel.readInt() != 0,
                requireSpecial = parcel.readInt() != 0,
                lastXPasswords = parcel.readInt(),
                maxChars = parcel.readInt(),
                minChars = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PasswordRules?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are written as 1 or 0 ints, so the four flags take four ints ahead of the three
        // numeric limits.
        out.writeInt(if (requireLowercase) 1 else 0)
        out.writeInt(if (requireUppercase) 1 else 0)
        out.writeInt(if (requireNumber) 1 else 0)
        out.writeInt(if (requireSpecial) 1 else 0)
        out.writeInt(lastXPasswords)
        out.writeInt(maxChars)
        out.writeInt(minChars)
    }

    companion object {
        /**
         * Android looks up a static CREATOR field to rebuild the object, so it has to be exposed
         * as a plain JVM field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PasswordRules> =
            PasswordRulesCreator()
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
