package wifi

/** Told when the sharing service reports new capability flags. */
interface ValreriaFlagChangeListener {
    fun onFlagsChanged()
}
