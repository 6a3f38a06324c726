// Stand-in for the card SDK's intent result callback: the card host's answer to a sent seedling intent.
package com.oplus.pantanal.seedling.intent

interface IIntentResultCallBack {
    fun onIntentResult(action: String, flag: Int, isSuccess: Boolean)
}
