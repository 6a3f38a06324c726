package wifi

/**
 * Told when sharing the network, phone calls or messages with the paired device turns on or off;
 * isNotifiable says whether the peer may be told about it.
 */
interface ValreriaStateListener {
    fun onNetworkShareChanged(isOn: Boolean)

    fun onPhoneShareChanged(isConnected: Boolean, isNotifiable: Boolean)

    fun onSmsShareChanged(isConnected: Boolean, isNotifiable: Boolean)
}
