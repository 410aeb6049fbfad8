package callback

/** The host of the RFID card sheet: what the sheet's support link and its acknowledgement do. */
interface RfidOrderedCallBackInterface {
    /** The customer closed the sheet that confirms the card order. */
    fun onOrderAcknowledged()

    /** The customer asked to reach member support from the sheet. */
    fun onSupportClicked()
}
