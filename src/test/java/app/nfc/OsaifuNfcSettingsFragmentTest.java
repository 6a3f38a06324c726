/*
 * A Robolectric test of the NFC page with chip lock support. It binds a stub lock service whose
 * CLF lock state comes from a test field, then opens the page by the NFC settings action. It
 * checks that the lock switch mirrors that state and that the reader/writer switch changes the
 * chip adapter's state. It also checks that the payment row opens PaymentSettings and that the
 * lock switch hands off to the lock app's activity.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.TwoStatePreference;

import com.android.settings.nfc.PaymentSettings;
import com.felicanetworks.felica.FelicaAdapter;
import com.felicanetworks.felicaextra.FelicaAdapterExtra;
import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import jp.co.gartalin.felicalock.IFelicaLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OsaifuNfcSettingsFragmentTest {
    /**
     * The stub service reads this on every call, so assigning it before the lock app's result
     * arrives changes what the page sees.
     */
    private int clfLockState;

    @Test
    public void showsTheLockStateFromTheLockServiceAndTheSwitchesActOnTheChip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        HostNfc.start(true);
        // The chip-support system property is overridden before the page opens.
        ShadowSystemProperties.override("ro.oplus.nfc.support_japan_felica", "true");
        // The FeliCa lock app's service, as the device has it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IFelicaLockService.class.getName()).setPackage("jp.co.gartalin.felicalock"),
                new ComponentName("jp.co.gartalin.felicalock", "FelicaLockService"),
                new IFelicaLockService.Stub() {
                    @Override
                    public int getClfLockState() {
                        return clfLockState;
                    }

                    @Override
                    public int getUimLockState() {
                        // The UIM lock state always reads 0.
                        return 0;
                    }
                });

        OsaifuNfcSettingsFragment fragment = HostRouter.open(new Intent("android.settings.NFC_SETTINGS"));
        Activity activity = fragment.requireActivity();
        // The main looper idles for 200 ms before the switches are read, so work the page posts
        // while opening has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TwoStatePreference lock = fragment.findPreference("oplus_osaifu_nfc_switch");
        TwoStatePreference readerWriter = fragment.findPreference("oplus_osaifu_p2p_switch");
        // With clfLockState at 0, the lock switch is off and the reader/writer switch is enabled.
        assertFalse(lock.isChecked());
        assertTrue(readerWriter.isEnabled());

        readerWriter.performClick();
        assertEquals(FelicaAdapterExtra.STATE_RW_P2P_ON,
                FelicaAdapterExtra.get(FelicaAdapter.getDefaultAdapter(context)).getAdapterRwP2pState());

        fragment.findPreference("nfc_osaifu_payment").performClick();
        assertTrue(HostRouter.page(HostRouter.follow(shadowOf(activity).getNextStartedActivity()))
                instanceof PaymentSettings);

        // The lock switch hands over to the lock app; its result brings the new state.
        lock.performClick();
        Intent lockApp = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.gartalin.felicalock.FelicaLockActivity", lockApp.getComponent().getClassName());
        // Tapping the lock switch does not flip it by itself; it only starts the lock app.
        assertFalse(lock.isChecked());
        clfLockState = 1;
        // The state is set to 1 before the OK result arrives, and after idling the lock switch is
        // checked and the reader/writer switch is disabled.
        shadowOf(activity).receiveResult(lockApp, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isChecked());
        assertFalse(readerWriter.isEnabled());
    }
}
