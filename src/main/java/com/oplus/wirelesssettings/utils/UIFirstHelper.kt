/*
 * Tracks an optimistic UI state ahead of the real system state, so rapid user clicks can be
 * replayed once the real state settles. onUserClick sets the UI state and starts a timeout.
 * onRealStateChange compares each settled state with the UI state and asks the callback for
 * another operation when a later click left them apart. onActivityBack replays a pending mismatch
 * once and then resets everything. Callers supply stateConvert, which maps raw states to the small
 * codes switched on here.
 */
package com.oplus.wirelesssettings.utils

class UIFirstHelper(
    private val mModuleName: String,
    private val mUIFirstHelperCallback: UIFirstHelperCallback,
    private val timeoutMillis: Long
) {
    private val tag = "${mModuleName}_UIFirst"
    private val delayedTaskRunner = DelayedTaskRunner()

    private var frequentClick = false
    var isUiFirstRunning = false
        private set
    private var realState = false
    var uiState = false
        private set

    /**
     * The timeout clears only the running flag and notifies the callback; the click flags and UI
     * state stay as they are.
     */
    private val timeoutTask = Runnable {
        onTimeout()
    }

    interface UIFirstHelperCallback {
        fun nextOperation(bool: Boolean)
        fun stateConvert(value: Int): Int
        fun timeout()
    }

    private fun shouldRunAnotherOperation(state: Int): Boolean {
        // Only converted state 0 counts as on; states 2 and 5 both count as off.
        val newState = 0 == state
        updateUiFirstRunning(false)

        WirelessLogUtils.logDebugIfEnabled(tag, "isNeedAnotherOperation : " +
                "mFrequentClick=$frequentClick, mUIState=$uiState, nowState=$newState")

        if (!frequentClick) {
            endProgram()
            return false
        }

        frequentClick = false
        // For example, a click with code 1 sets uiState true and frequentClick. A real state of 2
        // then gives newState false, so true != false returns true and the operation is reissued.
        return uiState != newState
    }

    private fun onTimeout() {
        WirelessLogUtils.logDebugIfEnabled(tag, "timeout!!")
        isUiFirstRunning = false
        mUIFirstHelperCallback.timeout()
    }

    private fun updateUiFirstRunning(running: Boolean) {
        WirelessLogUtils.logDebugIfEnabled(tag, "setIsUIFirstRunning: newState = $running")
        isUiFirstRunning = running

        if (running) {
            delayedTaskRunner.removeCallbacks(timeoutTask)
            // Each restart removes the previous timeout first, so at most one is pending.
            delayedTaskRunner.postDelayed(timeoutTask, timeoutMillis)
        } else {
            delayedTaskRunner.removeCallbacks(timeoutTask)
        }
    }

    fun endProgram() {
        WirelessLogUtils.logDebugIfEnabled(tag, "endProgram")

        frequentClick = false
        uiState = false
        updateUiFirstRunning(false)
    }

    fun onActivityBack() {
        WirelessLogUtils.logDebugIfEnabled(tag, "onActivityBack: " +
                "mFrequentClick=$frequentClick, mUIState=$uiState, mRealState=$realState")

        if (frequentClick && uiState != realState) {
            mUIFirstHelperCallback.nextOperation(uiState)
        }
        endProgram()
    }

    fun onRealStateChange(state: Int) {
        val newState = mUIFirstHelperCallback.stateConvert(state)
        WirelessLogUtils.logDebugIfEnabled(tag, "onRealStateChange : state = $newState")

        // Real state changes are ignored unless a click cycle is running; other converted codes
        // fall through the when untouched.
        if (!isUiFirstRunning) return

        when (newState) {
            0, 2, 5 -> {
                if (shouldRunAnotherOperation(newState)) {
                    mUIFirstHelperCallback.nextOperation(uiState)
                    realState = uiState
                    updateUiFirstRunning(true)
                }
            }
        }
    }

    fun onUserClick(state: Int) {
        when (mUIFirstHelperCallback.stateConvert(state)) {
            0 -> {
                frequentClick = false
                realState = true
                uiState = true
            }
            1 -> {
                frequentClick = true
                uiState = true
            }
            2 -> {
                frequentClick = false
                realState = false
                uiState = false
            }
            3 -> {
                frequentClick = true
                uiState = false
            }
            else -> {
                frequentClick = false
                uiState = false
            }
        }

        WirelessLogUtils.logDebugIfEnabled(tag, "onUserClick : mFrequentClick=$frequentClick, mUIState=$uiState")
        updateUiFirstRunning(true)
    }
}
