package wifi

/** Told when the sharing flags reported by the virtual data service change. */
interface ValreriaFlagChangeListener {
    fun onFlagsChanged()
}
