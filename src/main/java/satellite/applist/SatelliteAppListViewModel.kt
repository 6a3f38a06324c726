/*
 * Holds the state of a satellite app list as LiveData. onRefresh loads the list on a background
 * thread, posts it, commits the loader and then posts the loader's last update time. Satellite
 * network changes arrive through a SatelliteManager listener that is registered at construction
 * and removed in onCleared.
 */
package satellite.applist

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.wifi.sla.SlaAppListController

class SatelliteAppListViewModel(application: Application) : AndroidViewModel(application),
    SlaAppListController.SlaAppListListener, SatelliteManager.SatelliteStateChangeListener {
    private val appListLiveData: MutableLiveData<HashMap<String, SlaAppInfo>>
    private val appListLoader: MobileDataController
    private val lastUpdateTimeLiveData: MutableLiveData<Long>
    /**
     * Volatile so that the worker thread's reset in finally is seen by later onRefresh calls.
     */
    @Volatile
    private var isRefreshing: Boolean = false
    private val packageManager: PackageManager
    private val usingSatelliteLiveData: MutableLiveData<Boolean>

    companion object {}

    init {
        appListLiveData = MutableLiveData()
        // Holds -1 until the first refresh posts a real time.
        lastUpdateTimeLiveData = MutableLiveData(-1L)
        usingSatelliteLiveData = MutableLiveData()
        packageManager = application.packageManager
        appListLoader = MobileDataController()
        SatelliteManager.addListener(getApplication<Application>(), this)
    }

    fun getAppList(): MutableLiveData<HashMap<String, SlaAppInfo>> {
        return appListLiveData
    }

    fun getUsingSatellite(): MutableLiveData<Boolean> {
        return usingSatelliteLiveData
    }

    fun getLastUpdateTime(): MutableLiveData<Long> {
        return lastUpdateTimeLiveData
    }

    override fun onRefresh() {
        if (isRefreshing) {
            return
        }
        isRefreshing = true
        // Reloads on a background thread; a refresh already in progress is not started again
        ThreadUtils.postOnThread {
            try {
                // postValue hands the value to the main thread, because setValue may not be called
                // from this worker thread.
                appListLiveData.postValue(appListLoader.loadAppList(packageManager))
                appListLoader.commit()
                lastUpdateTimeLiveData.postValue(appListLoader.lastUpdateTime())
            } finally {
                // Cleared in finally so that a failed load still lets the next refresh run.
                isRefreshing = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        SatelliteManager.removeListener(this)
    }

    override fun onUsingSatelliteNetworkChange(usingSatellite: Boolean) {
        // Uses setValue, so this callback must arrive on the main thread.
        usingSatelliteLiveData.value = usingSatellite
    }
}
