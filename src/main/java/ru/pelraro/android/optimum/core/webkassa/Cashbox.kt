package ru.pelraro.android.optimum.core.webkassa

/**
 * Device identifiers plus the connected OFD; every field is required, none nullable.
 */
data class Cashbox(
        val identityNumber: String,  //SerialNumber Number in the information base of the fiscal operator
        val registrationNumber: String,   //RegistrationNumber Fiscal registration number of the device
        val uniqueNumber: String,   //UniqueNumber Unique number
        val ofd: Ofd   //Connected OFD
)
