package account.device

/**
 * One device of the user's account as the device-center provider lists it; boundStatus 1 means
 * bound to this phone.
 */
data class AccountDevice(
    val boundStatus: Int,
    val deviceType: String,
    val deviceId: String,
    val deviceName: String,
    val mac: String
)
