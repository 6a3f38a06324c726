// Stand-in for the card SDK's panel-cancel behaviour: the card retracts into the status bar or disappears.
package com.oplus.pantanal.seedling.bean

enum class CancelPanelActionConfigEnum {
    Retract,
    Disappear
}
