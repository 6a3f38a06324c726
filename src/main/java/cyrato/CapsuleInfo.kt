/*
 * Mutable holder for capsule and Wi-Fi AP card text fields, all nullable and defaulting to null.
 */
package cyrato

data class CapsuleInfo(
    var capsulePrimaryInfo: String? = null,
    var capsuleLogoDes: String? = null,
    var capsulePrimaryDes: String? = null,
    var wifiApCardStateInfo: String? = null,
    var wifiApCardStateSummary: String? = null,
    var wifiApCardSwitchPath: String? = null,
    var wifiApCardSwitchDes: String? = null
) {

    /**
     * Replaces the data-class default format: each field is printed as name:value, followed by a
     * space and a newline, and a null field prints as null.
     */
    override fun toString(): String {
        return "capsulePrimaryInfo:" + capsulePrimaryInfo + " \n" + "capsuleLogoDes:" + capsuleLogoDes + " \n" + "capsulePrimaryDes:" + capsulePrimaryDes + " \n" + "wifiApCardStateInfo:" + wifiApCardStateInfo + " \n" + "wifiApCardStateSummary:" + wifiApCardStateSummary + " \n" + "wifiApCardSwitchPath:" + wifiApCardSwitchPath + " \n" + "wifiApCardSwitchDes:" + wifiApCardSwitchDes + " \n"
    }
}
