// Stand-in for the Jumio ID-verification SDK's scan screen (com.jumio, a vendor SDK that no
// registry here serves). The camera is a device: what it sees is the file that the system
// property "jumio.scan" names (set by the test or the start), holding the text of the PDF417
// barcode on the back of a North American driver's licence (AAMVA format). The screen reads the
// licence's fields from it and finishes with them; with nothing in front of the camera, or a
// document the scan was not set up for, it finishes cancelled.
package com.jumio.nv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jumio.nv.data.document.NVDocumentType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NetverifyActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = System.getProperty("jumio.scan")?.let { File(it) }?.takeIf { it.isFile }?.let { read(it.readText()) }
        val country = intent.getStringExtra(EXTRA_COUNTRY)
        val types = intent.getStringArrayExtra(EXTRA_DOCUMENT_TYPES).orEmpty()
        if (data == null || (!country.isNullOrEmpty() && !country.equals(data.issuingCountry, true)) ||
            (types.isNotEmpty() && data.selectedDocumentType.name !in types)
        ) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(NetverifySDK.EXTRA_SCAN_DATA, data))
        }
        finish()
    }

    /**
     * The licence's data elements: a three-letter id, then the value, one a line; the first follows
     * the header and the subfile type (DL for a driver's licence, ID for an identity card).
     */
    private fun read(barcode: String): NetverifyDocumentData? {
        if (!barcode.startsWith("@") || !barcode.contains("ANSI ")) return null
        val elements = HashMap<String, String>()
        var subfile: String? = null
        for (raw in barcode.split('\n', '\r')) {
            var line = raw
            Regex("(DL|ID)(D[A-Z]{2})").find(line)?.takeIf { line.contains("ANSI ") || it.range.first == 0 }?.let {
                subfile = subfile ?: it.groupValues[1]
                line = line.substring(it.range.first + 2)
            }
            if (line.length > 3 && line[0] == 'D') elements.putIfAbsent(line.substring(0, 3), line.substring(3).trim())
        }
        if (subfile != "DL") return null
        val country = elements["DCG"] ?: "USA"
        // US licences write dates month first, Canadian ones year first.
        val dates = SimpleDateFormat(if (country == "CAN") "yyyyMMdd" else "MMddyyyy", Locale.US).apply { isLenient = false }
        fun date(id: String): Date? = elements[id]?.let { runCatching { dates.parse(it) }.getOrNull() }
        return NetverifyDocumentData(
            NVDocumentType.DRIVER_LICENSE,
            elements["DAC"] ?: elements["DCT"], elements["DCS"], elements["DAQ"],
            date("DBA"), date("DBB"), elements["DAJ"], country, "BARCODE"
        )
    }

    companion object {
        const val EXTRA_COUNTRY = "com.jumio.nv.country"
        const val EXTRA_DOCUMENT_TYPES = "com.jumio.nv.documentTypes"
    }
}
