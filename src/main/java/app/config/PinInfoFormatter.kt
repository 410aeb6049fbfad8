package app.config

/** Builds the label of a fuel card's PIN row: the label, then the card vendor's name if there is one. */
class PinInfoFormatter {
    fun format(label: String, vendorName: String?): String {
        return if (vendorName.isNullOrBlank()) label else "$label ($vendorName)"
    }
}
