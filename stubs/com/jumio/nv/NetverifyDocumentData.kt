// Stand-in for the Jumio ID-verification SDK (com.jumio, a vendor SDK that no registry here
// serves): the data read from a scanned identity document, handed back in the scan's result.
package com.jumio.nv

import android.os.Parcel
import android.os.Parcelable
import com.jumio.nv.data.document.NVDocumentType
import java.util.Date

class NetverifyDocumentData(
    val selectedDocumentType: NVDocumentType,
    val firstName: String?,
    val lastName: String?,
    val idNumber: String?,
    val expiryDate: Date?,
    val dob: Date?,
    /** The state or province that issued the document. */
    val subdivision: String?,
    /** ISO 3166 alpha-3 code of the issuing country. */
    val issuingCountry: String?,
    /** How the data was read: "BARCODE" for a licence's barcode. */
    val extractionMethod: String
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        NVDocumentType.valueOf(parcel.readString()!!),
        parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readSerializable() as Date?, parcel.readSerializable() as Date?,
        parcel.readString(), parcel.readString(), parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selectedDocumentType.name)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(idNumber)
        parcel.writeSerializable(expiryDate)
        parcel.writeSerializable(dob)
        parcel.writeString(subdivision)
        parcel.writeString(issuingCountry)
        parcel.writeString(extractionMethod)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NetverifyDocumentData> {
            override fun createFromParcel(parcel: Parcel) = NetverifyDocumentData(parcel)
            override fun newArray(size: Int): Array<NetverifyDocumentData?> = arrayOfNulls(size)
        }
    }
}
