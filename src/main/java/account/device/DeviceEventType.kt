package account.device

/**
 * The device-center events, as their "myDeviceEvent" query parameter names them.
 */
enum class DeviceEventType(val value: String) {
    ADD("add"),
    UPDATE("update"),
    DELETE("delete"),
    PRIVACY("privacy")
}
