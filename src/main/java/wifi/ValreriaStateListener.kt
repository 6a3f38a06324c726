package wifi

/** Told when the network, phone or SMS sharing with the paired device changes. */
interface ValreriaStateListener {
    fun onNetworkShareChanged(isOn: Boolean)
    fun onPhoneShareChanged(isConnected: Boolean, isNotifiable: Boolean)
    fun onSmsShareChanged(isConnected: Boolean, isNotifiable: Boolean)
}
