package app.factoryreset;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.UserActionStatistics;

/**
 * Factory Reset ViewModel
 */
public class FactoryResetViewModel extends AndroidViewModel {
    /**
     * One reset manager per ViewModel, created with it.
     */
    private WirelessFactoryReset resetManager;
    /**
     * 0 while resetting, 100 once finished.
     */
    private MutableLiveData<Integer> resetState;

    /**
     * Constructor
     *
     * @param application Application
     */
    public FactoryResetViewModel(Application application) {
        super(application);
        resetState = new MutableLiveData<>();
        resetManager = new WirelessFactoryReset();
    }

    /**
     * Callback when onClear
     */
    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Execute factory reset
     *
     * @param context context
     */
    private void runReset(final Context context) {
        // Runs on a background thread, so the result is posted with postValue rather than
        // setValue.
        resetManager.factoryReset(context);
        try {
            // Keeps the in-progress state visible for at least one second after the reset returns.
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }
        resetState.postValue(100);
        reportResetState(0);
    }

    /**
     * Get LiveData to indicate the factory reset state
     *
     * @return LiveData to indicate the factory reset state
     */
    public MutableLiveData<Integer> getResetState() {
        return resetState;
    }

    /**
     * Report the usage of "Reset" button click
     */
    public void reportResetClick() {
        UserActionStatistics.reportCommonEvent(getApplication(),
                "2010207",
                2010204016,
                null);
    }

    /**
     * Report the usage of "reset complete" state
     */
    public void reportResetState(int state) {
        UserActionStatistics.reportEventWithParam(getApplication(),
                "2010207",
                2010204015,
                "factory_reset_state",
                String.valueOf(state));
    }

    /**
     * Start reset task on background
     */
    public void startReset(final Context context) {
        // setValue requires the main thread, so startReset must be called there. The state is 0
        // before the background work begins.
        resetState.setValue(0);
        ThreadUtils.postOnBackgroundThread(() -> {
            runReset(context);
        });
    }

}
