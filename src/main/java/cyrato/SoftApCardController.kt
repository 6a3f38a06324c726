/*
 * Drives a hotspot status card. It watches the soft-AP state and the connected-client count, turns
 * them into a card state, and pushes card texts and display options through LocalSeedlingTool. AP
 * state arrives in onStateChanged and is moved to the main thread before it is written to
 * mWifiApEnableState. Client counts are posted to mConnectedClientCount. A combined observer maps
 * the two values, plus whether the card is at grade 9, to a TYPE_AP_* value. Its handler either
 * sends a START seedling intent at once or queues an END intent on mHandler. init must run first,
 * and capsuleInfo is the text cache that updateCardTexts fills and buildSeedJson reads.
 */
package cyrato

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.ConnectivityManager
import android.net.wifi.WifiClient
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.UserHandle
import android.os.UserManager
import android.provider.Settings
import android.widget.Toast

import androidx.lifecycle.Observer

import com.android.settingslib.utils.ThreadUtils
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.PluralRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IgnoreEqualsLiveData
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.ToastUtils
import com.oplus.wirelesssettings.utils.transformNonNullMap
import com.oplus.wirelesssettings.wifi.tether.TetherUtils
import com.oplus.wirelesssettings.wifi.tether.WifiTetherController

import org.json.JSONObject

import wifi.DeviceCapability
import seedbase.BaseCardController
import share.ShareHelper
import seedling.tool.LocalSeedlingTool

/**
 * Only one instance exists, made lazily by getInstance. It is its own tether callback, so every
 * state and client change from the WifiTetherController it creates comes back into this object.
 */
class SoftApCardController private constructor() : BaseCardController(), WifiTetherController.WifiTetherCallback {
    /**
     * Makes init run its registrations once. clear leaves it set, so calling init after clear
     * returns early.
     */
    private var mInitialized=false;
    /**
     * Written only on the main thread, from onApStateChangedOnMain. It also drives the summary,
     * switch image and switch description.
     */
    private val mWifiApEnableState:IgnoreEqualsLiveData<Boolean> = IgnoreEqualsLiveData(false, true)
    /**
     * Callbacks update it with postValue, so a new count reaches observers on the main thread
     * after the post runs. It is set to 0 directly when the hotspot goes down.
     */
    private val mConnectedClientCount:IgnoreEqualsLiveData<Int> = IgnoreEqualsLiveData(
        0, true)
    /**
     * Stays (-1, -1) until outside code writes it through getCardSizeState. Its first element is
     * compared with 0 and its second with GRADE_1 and GRADE_4.
     */
    private val mCardSizeState: IgnoreEqualsLiveData<Pair<Int, Int>> =
        IgnoreEqualsLiveData<Pair<Int, Int>>(Pair(-1, -1), true)

    /**
     * The reference is volatile, but updateCardTexts changes its fields in place. buildSeedJson
     * returns whatever is cached, so call updateCardTexts first to get current text.
     */
    @Volatile private var capsuleInfo = CapsuleInfo()


    companion object {
        private const val TAG = "SoftApCardController"
        private const val SETTINGS_THERMAL_HIGH = "settings_thermal_high"
        private const val CAPSULE_PAGE_ID = "pages/index"

        // Handled by mHandler: MSG_OPENING sends the END seedling intent and MSG_ENABLE_FAILED
        // shows a restriction toast.
        private const val MSG_OPENING = 1
        private const val MSG_ENABLE_FAILED = 2

        // Compared with the second element of the card size. GRADE_4 is what isApCardForeground
        // treats as foreground.
        private const val GRADE_1 = 7
        private const val GRADE_4 = 9

        // card states derived from the hotspot switch state and the connected client count
        private const val IDEL = -1
        private const val TYPE_AP_SHOW_SEED = 1
        private const val TYPE_AP_OPENING = 2
        private const val TYPE_AP_OPEN_SEED = 3
        private const val TYPE_AP_CLOSING = 4
        private const val TYPE_AP_SEED_CLOSING = 5

        // SYNCHRONIZED lazy builds a single instance even if several threads call getInstance at
        // the same time.
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SoftApCardController() }

        fun getInstance(): SoftApCardController = instance.value


        // Only a first element of 0 with a second element of 7 or 9 cancels the pending seed
        // intent. For example, (0, 9) cancels, while (1, 9) or (0, 5) only log.
        private fun SoftApCardController.onCardSizeChanged(cardSize: Pair<Int, Int>) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "cardSize first: ${cardSize.first}, second: ${cardSize.second}")
            if (cardSize.first == 0 && (cardSize.second == GRADE_1 || cardSize.second == GRADE_4)) {
                SeedIntentHandler.cancelPending()
            }
        }

        // Runs on each new card state. SHOW_SEED refreshes the texts, sends START with the current
        // JSON and drops any queued END. The foreground states restart a 5-second END timer, and
        // the background states queue END at once. IDEL or null does nothing, not even a card
        // update.
        private fun SoftApCardController.onApStateChanged(type: Int?){
            WirelessLogUtils.logDebugIfEnabled(TAG, "CardStateObserve: $type")
            var isNeedUpdate =false
            when (type) {
                SoftApCardController.TYPE_AP_SHOW_SEED ->{
                    updateCardTexts()
                    sendSeedingIntentToPantanal(getContext(), true,SeedIntentHandler.callback)
                    if (mHandler.hasMessages(SoftApCardController.MSG_OPENING)) {
                        mHandler.removeMessages(SoftApCardController.MSG_OPENING)
                    }
                    isNeedUpdate = true
                }
                SoftApCardController.TYPE_AP_OPENING, SoftApCardController.TYPE_AP_CLOSING ->{
                    if (mHandler.hasMessages(SoftApCardController.MSG_OPENING)) {
                        mHandler.removeMessages(SoftApCardController.MSG_OPENING)
                    }
                    // Earlier messages are removed first, so at most one END is queued. For
                    // example, OPENING at 0 s and CLOSING at 3 s send END at 8 s, not at 5 s.
                    mHandler.sendEmptyMessageDelayed(SoftApCardController.MSG_OPENING, 5000)
                    isNeedUpdate = true
                }
                SoftApCardController.TYPE_AP_OPEN_SEED, SoftApCardController.TYPE_AP_SEED_CLOSING ->{
                    if (mHandler.hasMessages(SoftApCardController.MSG_OPENING)) {
                        mHandler.removeMessages(SoftApCardController.MSG_OPENING)
                    }
                    mHandler.sendEmptyMessage(SoftApCardController.MSG_OPENING)
                    isNeedUpdate = true
                }
                else -> {}
            }
            // Runs after the intent step. updateCard rebuilds its options and texts from the live
            // values itself.
            if(isNeedUpdate){
                getSeedlingCard()?.let {
                    updateCard(it)
                }
            }
        }

        // Called only through onStateChanged's main-thread post, because setting LiveData.value
        // must happen on the main thread. States not listed, such as enabling, change nothing.
        private fun SoftApCardController.onApStateChangedOnMain(state:Int){
            when(state){
                WifiManager.WIFI_AP_STATE_ENABLED ->{
                    mWifiApEnableState.value = true
                    WifiApSeedManager.instance.cleanExitProcess()
                }
                // Disabling already counts as off, so the card switches before the AP is fully
                // down. Zeroing the count makes the capsule texts read 0 clients.
                WifiManager.WIFI_AP_STATE_DISABLED,WifiManager.WIFI_AP_STATE_DISABLING -> {
                    mWifiApEnableState.value = false
                    mConnectedClientCount.value = 0
                    WifiApSeedManager.instance.delayExitProcess();
                }
                WifiManager.WIFI_AP_STATE_FAILED ->{
                    // Re-reads the real AP state. A failure while the AP is still enabled keeps
                    // true, and a null manager gives false.
                    mWifiApEnableState.value  = (mWifiManager?.wifiApState==WifiManager.WIFI_AP_STATE_ENABLED)
                }
            }
        }
    }

    /**
     * observeForever has no lifecycle owner, and clear does not remove this observer, so it stays
     * attached for the life of the singleton.
     */
    private fun observeCardSize() {
        mCardSizeState.observeForever(
            Observer { cardSize: Pair<Int, Int> ->
                onCardSizeChanged(cardSize)}
        )
    }
    /**
     * Branches are tried in order. For example, on with 2 clients gives SHOW_SEED whatever the
     * card size. On with 0 clients gives OPENING at grade 9 and OPEN_SEED at grade 7. Off gives
     * CLOSING at grade 9 and SEED_CLOSING otherwise. The card size is read only when the mapping
     * runs and is not one of its sources.
     */
    private fun observeWifiState() {
        (mWifiApEnableState to mConnectedClientCount).transformNonNullMap(-1, false
         ) { enable, count ->
            WirelessLogUtils.logDebugIfEnabled(TAG, "mWifiApEnableState: $enable, mConnectedClientCount: $count")
            return@transformNonNullMap if (enable && count > 0) {
                TYPE_AP_SHOW_SEED
            } else if (enable && count == 0 && isApCardForeground() ) {
                TYPE_AP_OPENING
            } else if (enable && count == 0 && !isApCardForeground() ) {
                TYPE_AP_OPEN_SEED
            } else if (!enable && isApCardForeground() ) {
                TYPE_AP_CLOSING
            }else if (!enable && !isApCardForeground() ) {
                TYPE_AP_SEED_CLOSING
            } else {
                // Reached only when the hotspot is on and the count is negative.
                IDEL
            }
        }.observeForever(
            Observer {
                type: Int? -> onApStateChanged(type)}
        )
    }
    /**
     * These three are set only by init, and only when a context is present.
     */
    private var tetherController: WifiTetherController? = null
    private var mUserManager: UserManager? = null
    private var mWifiManager: WifiManager? = null

    private val contentObserver: ContentObserver
    private val mHandler: Handler

    /**
     * At the default size (-1, -1) this is false, so the card is treated as background.
     */
    private fun isApCardForeground():Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "isApCardForeground : ${mCardSizeState.value?.second}")
        return mCardSizeState.value?.second == GRADE_4
    }

    init {
        // Runs on the main looper. It refreshes the card whenever the thermal flag changes; high
        // temperature switches the card to the disabled switch image.
        contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                // Both branches end in updateCard; the high-temperature branch only adds a log.
                // The image change comes from getSwitchImagePath, which checks the temperature
                // again.
                if (CommonUtils.isPhoneTemperatureHigh(getContext())) {
                    val videoCard = getSeedlingCard()
                    if (videoCard != null) {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "is high temperature mode, update card")
                        updateCard(videoCard)
                    }
                } else {
                    getSeedlingCard()?.let { updateCard(it) }
                }
            }
        }

        // Bound to the main looper, so toasts and END intents start from the main thread.
        // MSG_ENABLE_FAILED picks the children-mode text when that mode is on and the general
        // restriction text otherwise.
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "message.what= ${msg.what}")
                when (msg.what) {
                    MSG_OPENING -> {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "send seeding intent flag end")
                        sendSeedingIntentToPantanal(getContext(), false,SeedIntentHandler.callback)
                    }
                    MSG_ENABLE_FAILED ->
                        if (SettingsUtils.isChildrenModeOn(getContext())) {
                            ToastUtils.showToast(getContext(), StringRes.ap_children_mode_toast, Toast.LENGTH_SHORT)
                        } else {
                            ToastUtils.showToast(getContext(), StringRes.ap_restricted_toast, Toast.LENGTH_SHORT)
                        }
                }
            }
        }
    }

    /**
     * Registers the thermal observer, broadcasts a page-state request, registers the hotspot
     * result callback, then creates and starts the tether controller and attaches both observers.
     * With a null context those last steps are skipped, yet mInitialized still becomes true.
     */
    override fun init(context: Context?){
        if(mInitialized){
            WirelessLogUtils.logDebugIfEnabled(TAG, "SoftApCardController has init, no need init again")
            return
        }
        setContext(context)
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "SoftApCardController begin init:" + (getContext() != null)
        )
        val resolver = getContext()?.contentResolver
        resolver?.registerContentObserver(Settings.System.getUriFor(SETTINGS_THERMAL_HIGH), false, contentObserver)
        mUserManager = getContext()?.getSystemService(Context.USER_SERVICE) as? UserManager
        val intent = Intent("action_get_page_state_from_seed")
        intent.setPackage("com.oplus.wirelesssettings")
        CommonUtils.sendBroadcastWithPermissionSafely(getContext(), intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
        val configTypes = arrayOf("pantanal.intent.business.app.system.HOTSPOT")
        LocalSeedlingTool.registerResultCallBack(getContext(), configTypes)
        val ctx = getContext()
        if (ctx != null && (tetherController == null)){
            tetherController = WifiTetherController(DeviceCapability.getWifiManager(ctx),this)
            tetherController?.startMonitoring(ctx)
            mWifiManager = DeviceCapability.getWifiManager(ctx)
            observeWifiState();
            observeCardSize();
        }
        mInitialized=true
    }

    /**
     * True only when the hotspot is on with at least one client. For example, on with 0 clients
     * gives false.
     */
    fun getHideApStatusBarStatus(): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "getHideApStatusBarStatus: Ap enable state : ${mWifiApEnableState.value} Ap count: ${getConnectedClientCount()}")
        val hideStatusBar = mWifiApEnableState.value == true && getConnectedClientCount() > 0
        WirelessLogUtils.logDebugIfEnabled(TAG, "getHideApStatusBarStatus : $hideStatusBar")
        return hideStatusBar
    }

    /**
     * Builds JSON from the cached texts without refreshing them. It calls updateCard only when
     * that JSON differs from the data last stored by setCardData.
     */
    fun onShow(card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onShow")
        val data = buildSeedJson()
        if (getCardData() != data) {
            updateCard(card)
        }
    }

    /**
     * Sends START when the hotspot is on with clients and END when it is off. On with 0 clients
     * sends nothing. Unlike sendSeedingIntentToPantanal, it schedules no timeout and takes no
     * result callback.
     */
    fun sendSeedingIntent(context: Context?) {
        if (context == null) {
            return
        }
        val seedState = getHideApStatusBarStatus()
        WirelessLogUtils.logDebugIfEnabled(TAG, "sendSeedingIntent seedState: $seedState")
        if (seedState || mWifiApEnableState.value != true) {
            val seedlingIntent = SeedlingIntent(action = "pantanal.intent.business.app.system.HOTSPOT", flag = if (seedState) SeedlingIntentFlagEnum.START else SeedlingIntentFlagEnum.END)
            LocalSeedlingTool.sendSeedling(context, seedlingIntent)
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "sendSeedingIntent no need start Intent return")
        }
    }

    /**
     * START carries the cached JSON, which onApStateChanged refreshes just before calling this;
     * END carries no data. Every send schedules the SeedIntentHandler timeout and notifies
     * ShareHelper. The result reaches cb through IntentResultListener.
     */
    override fun sendSeedingIntentToPantanal(context: Context?, start:Boolean, cb: ((String,Int,Boolean)->Unit)?) {
        if (context == null) {
            return
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "sendSeedingIntentToPantanal state: $start")
        val seedlingIntent = if (start) {
            SeedlingIntent(action = "pantanal.intent.business.app.system.HOTSPOT", flag = SeedlingIntentFlagEnum.START, data = buildSeedJson())
        } else {
            SeedlingIntent(action = "pantanal.intent.business.app.system.HOTSPOT", flag = SeedlingIntentFlagEnum.END)
        }
        LocalSeedlingTool.sendSeedlings(context, seedlingIntent, IntentResultListener(cb))
        SeedIntentHandler.scheduleTimeout()
        ShareHelper.onSeedlingIntentSent(context)
    }

    /**
     * Uses postValue, so it can be called from any thread. An equal count is skipped before
     * posting.
     */
    fun setConnectedClientCount(count: Int) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "setConnectedClientsChanged $count")
        if(count != mConnectedClientCount.value){
            mConnectedClientCount.postValue(count)
        }
    }

    /**
     * The options are rebuilt on every call. The status bar is hidden only when the card is not at
     * grade 9 and the hotspot has no active clients. For example, grade 7, on and 0 clients gives
     * true, while 2 clients gives false. Texts are refreshed before the JSON is built, and that
     * JSON is stored for onShow's comparison.
     */
    override fun updateCard(card: SeedlingCard?) {
        if (card == null) {
            return
        }
        val seedlingCardOptions =  SeedlingCardOptions()
        seedlingCardOptions.pageId = CAPSULE_PAGE_ID
        seedlingCardOptions.milestone = true
        seedlingCardOptions.requestShowPanel = false
        seedlingCardOptions.requestHideStatusBar = !isApCardForeground() && !getHideApStatusBarStatus()
        seedlingCardOptions.grade = 4
        // Retract when the hotspot is on with clients, otherwise Disappear.
        seedlingCardOptions.cancelPanelActionConfig = if (getHideApStatusBarStatus()) CancelPanelActionConfigEnum.Retract else CancelPanelActionConfigEnum.Disappear
        updateCardTexts()
        val data = buildSeedJson()
        if (data != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "updateCardData, data:" + data + ";  cardOptions: " + seedlingCardOptions)
            setCardData(data)
            LocalSeedlingTool.updateCardData(card, data, seedlingCardOptions)
        }
    }

    override fun onAvailabilityChanged(enable: Boolean) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onSoftModeEnableChange: $enable")
    }

    override fun onConnectedClientsChanged(clients: List<WifiClient>?) {
        // A null list counts as zero clients.
        val count = clients?.size ?: 0
        WirelessLogUtils.logDebugIfEnabled(TAG, "onConnectedClientsChanged size: $count")
        if(count != mConnectedClientCount.value){
            mConnectedClientCount.postValue(count)
        }
    }

    /**
     * failureReason is only logged. The state is handled on the main thread because
     * onApStateChangedOnMain sets LiveData values directly.
     */
    override fun onStateChanged(state: Int, failureReason: Int) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStateChanged state:$state, failureReason:$failureReason")
        ThreadUtils.postOnMainThread(object : Runnable {
            override fun run() {
                onApStateChangedOnMain(state)
            }
        })
    }

    /**
     * Stops and releases the tether controller, resets the soft-AP trigger state to -1, and
     * unregisters the thermal observer and result callback. The LiveData observers and
     * mInitialized are left as they are.
     */
    fun clear() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "SoftApCardController clear")
        tetherController?.stopMonitoring()
        tetherController?.release()
        tetherController=null
        SettingsUtils.setSoftApTriggerState(-1)
        getContext()?.contentResolver?.unregisterContentObserver(contentObserver)
        LocalSeedlingTool.unRegisterResultCallBack(getContext())
    }


    /**
     * Returns the mutable LiveData so outside code can write the card size. The return type is
     * nullable, but the value returned is never null.
     */
    fun getCardSizeState(): IgnoreEqualsLiveData<Pair<Int, Int>>? {
        return mCardSizeState
    }

    fun getConnectedClientCount(): Int {
        return mConnectedClientCount.value ?: 0
    }

    /**
     * With no context it returns early and leaves the old texts cached. The count is passed both
     * as the plural quantity and as the format argument, so 1 picks the singular form and fills in
     * 1.
     */
    private fun updateCardTexts() {
        if (getContext() == null) return
        val allConnectApNumber = getConnectedClientCount()
        capsuleInfo.capsulePrimaryInfo = getContext()?.resources?.getQuantityString(PluralRes.ap_capsule_primary_info, allConnectApNumber, allConnectApNumber)
        capsuleInfo.capsulePrimaryDes = getContext()?.resources?.getQuantityString(getQuantityRes(), allConnectApNumber, allConnectApNumber)
        capsuleInfo.capsuleLogoDes = getContext()?.resources?.getString(getPrimaryInfoRes())
        capsuleInfo.wifiApCardStateInfo = getSummary()
        capsuleInfo.wifiApCardStateSummary = getVoiceLabel()
        capsuleInfo.wifiApCardSwitchPath = getSwitchImagePath()
        capsuleInfo.wifiApCardSwitchDes = getSwitchDescription()
    }

    /**
     * Key names must match what the card page reads. org.json's put drops a key whose value is
     * null, so texts that are not set are missing from the JSON.
     */
    fun buildSeedJson(): JSONObject {
        val obj = JSONObject()

        obj.put("primaryInfo", capsuleInfo.capsulePrimaryInfo)
        obj.put("voiceLabel", capsuleInfo.capsulePrimaryDes)
        obj.put("voiceLabelLogo", capsuleInfo.capsuleLogoDes)
        obj.put("wifi_ap_state", capsuleInfo.wifiApCardStateInfo)
        obj.put("wifi_ap_summary", capsuleInfo.wifiApCardStateSummary)
        obj.put("wifi_ap_swith", capsuleInfo.wifiApCardSwitchPath)
        obj.put("wifiApSwitchDes", capsuleInfo.wifiApCardSwitchDes)
        WirelessLogUtils.logDebugIfEnabled(TAG, "getSeedJsonObject: $obj")
        return obj
    }

    /**
     * Three cases: off, on with at least one client (plural text with the count), and on with
     * none.
     */
    private fun getSummary(): String? {
        val enable = mWifiApEnableState.value == true
        val resources = getContext()?.resources
        return if(!enable)
        {
            resources?.getString(StringRes.ap_summary_off)
        }else{
            if(getConnectedClientCount() >= 1)
            {
                resources?.getQuantityString(PluralRes.ap_summary_connected, getConnectedClientCount(), getConnectedClientCount())
            }else
            {
                resources?.getString(StringRes.ap_summary_on)
            }
        }
    }

    private fun getVoiceLabel(): String?{
        val resources = getContext()?.resources
        return resources?.getString(getPrimaryInfoRes())
    }

    /**
     * High temperature takes precedence over the on/off state, so a hot phone always shows the
     * disabled image.
     */
    private fun getSwitchImagePath(): String {
        return if (CommonUtils.isPhoneTemperatureHigh(getContext())) {
            "assets/images/wifi_ap_switch_disable.svg"
        } else {
            if (mWifiApEnableState.value == true) {
                "assets/images/wifi_ap_switch_open.svg"
            } else {
                "assets/images/wifi_ap_switch_close.svg"
            }
        }
    }

    /**
     * Picks the tablet or phone string, and the on or off wording, from the cached on/off state.
     */
    private fun getSwitchDescription(): String?{
        val isPad = FeatureOption.isTabletDevice()
        val enable = mWifiApEnableState.value == true
        val resources = getContext()?.resources
        val resId = if(isPad) {
            if (enable) StringRes.ap_switch_on_tablet else StringRes.ap_switch_off_tablet
        } else {
            if (enable) StringRes.ap_switch_on else StringRes.ap_switch_off
        }
        return resources?.getString(resId)
    }

    private fun getPrimaryInfoRes(): Int {
        val isPad = FeatureOption.isTabletDevice()
        return if(isPad) StringRes.ap_label_tablet else StringRes.ap_label
    }

    private fun getQuantityRes(): Int {
        val isPad = FeatureOption.isTabletDevice()
        return if(isPad) PluralRes.ap_connected_description_tablet else PluralRes.ap_connected_description
    }

    /**
     * Restricted cases queue a toast: the tethering restriction, a user id other than 0, or
     * children mode. Otherwise, a hot phone ignores the click. The toggle follows the live
     * WifiManager state rather than the cached LiveData, and transitional states are only logged.
     */
    fun handleWifiApSwitchClick() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "handleWifiApSwitchClick")
        if (mUserManager != null && mUserManager!!.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING) || UserHandle.myUserId() != 0 || SettingsUtils.isChildrenModeOn(getContext())) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "handleWifiApSwitchClick")
            // Removing before sending keeps rapid taps to one queued toast.
            if (mHandler.hasMessages(MSG_ENABLE_FAILED)) {
                mHandler.removeMessages(MSG_ENABLE_FAILED)
            }
            mHandler.sendEmptyMessage(MSG_ENABLE_FAILED)
        } else {
            if (CommonUtils.isPhoneTemperatureHigh(getContext())) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "isPhoneTemperatureHigh, do nothing")
                return
            }
            if (mWifiManager != null && mWifiManager!!.wifiApState == WifiManager.WIFI_AP_STATE_ENABLED) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "handleWifiApSwitchClick, ap state enabled")
                TetherUtils.setTethering(getContext(), ConnectivityManager.TYPE_MOBILE, false, TetherUtils.TetheringStartCallback())
            } else if (mWifiManager != null && mWifiManager!!.wifiApState == WifiManager.WIFI_AP_STATE_DISABLED) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "handleWifiApSwitchClick, ap state disabled")
                TetherUtils.setTethering(getContext(), ConnectivityManager.TYPE_MOBILE, true, TetherUtils.TetheringStartCallback())
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "other wifi ap state " + mWifiManager?.wifiApState)
            }
        }
    }

    /**
     * Passes the seedling intent result to the optional callback. With a null callback the result
     * is only logged.
     */
    class IntentResultListener(private val cb: ((String,Int,Boolean)->Unit)?) : IIntentResultCallBack {
        override fun onIntentResult(action: String, flag: Int, isSuccess: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onIntentResult, flag:$flag, isSuccess: $isSuccess")
            cb?.invoke(action, flag, isSuccess)
        }
    }
}
