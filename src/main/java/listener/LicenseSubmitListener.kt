package listener

/** Receives the driver's licence form as entered: full name, licence number, expiry date, date of birth and issuing state. */
interface LicenseSubmitListener {
    fun onLicenseSubmitted(fullName: String, driversLicenseNumber: String, expirationDateString: String, dateOfBirthString: String, state: String)
}
