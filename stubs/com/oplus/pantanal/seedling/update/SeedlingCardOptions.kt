// Stand-in for the card SDK's update options: the page, grade and panel/status-bar requests sent with card data.
package com.oplus.pantanal.seedling.update

import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum

class SeedlingCardOptions {
    var pageId: String? = null
    var milestone: Boolean = false
    var requestShowPanel: Boolean = false
    var requestHideStatusBar: Boolean = false
    var grade: Int = 0
    var cancelPanelActionConfig: CancelPanelActionConfigEnum? = null

    override fun toString(): String =
        "SeedlingCardOptions(pageId=$pageId, milestone=$milestone, requestShowPanel=$requestShowPanel, " +
            "requestHideStatusBar=$requestHideStatusBar, grade=$grade, cancelPanelActionConfig=$cancelPanelActionConfig)"
}
