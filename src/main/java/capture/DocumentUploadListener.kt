package capture

/** The documents' submit screen: every photo is in, the customer hands them in for verification. */
interface DocumentUploadListener {
    fun completeVerification()
}
