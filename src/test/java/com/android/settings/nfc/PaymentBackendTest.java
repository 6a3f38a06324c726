/*
 * Covers NFC tap-to-pay settings at two levels. The first test uses PaymentBackend directly. After
 * onResume it must report, through its callback, only the two payment-category services installed
 * with HostNfc, and a new default must show after refresh. The other tests open the NFC settings
 * page and wait until NfcPaymentViewModel holds an app list. They then drive the payment panel
 * that a click on nfc_payment opens, checking the chosen default, the panel closing and reopening,
 * and which SIM checkbox is checked.
 */
package com.android.settings.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.nfc.NfcPaymentViewModel;
import com.oplus.wirelesssettings.nfc.NfcSettingsFragment;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class PaymentBackendTest {

    @Test
    public void listsTheHostsPaymentServicesAndMakesTheChosenOneDefault() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ContentResolver resolver = context.getContentResolver();
        HostNfc.start(true);
        final ComponentName wallet = HostNfc.installService("com.example.wallet", "Wallet",
                CardEmulation.CATEGORY_PAYMENT, "A0000000041010");
        final ComponentName bank = HostNfc.installService("com.example.bank", "Bank",
                CardEmulation.CATEGORY_PAYMENT, "A0000000031010");
        // Transit is installed under CATEGORY_OTHER, so it must be left out of the two payment
        // entries.
        HostNfc.installService("com.example.transit", "Transit", CardEmulation.CATEGORY_OTHER, "F000000001");

        final PaymentBackend backend = new PaymentBackend(context);
        final LinkedBlockingQueue<Boolean> changes = new LinkedBlockingQueue<>();
        // Each callback adds one true to the queue, and each poll below waits up to ten seconds
        // for one load to finish. The refresh later therefore needs its own poll.
        backend.registerCallback(() -> changes.add(true));
        backend.onResume(resolver);
        assertTrue(changes.poll(10, TimeUnit.SECONDS));

        List<PaymentBackend.PaymentAppInfo> apps = backend.getPaymentAppInfos();
        assertEquals(2, apps.size());
        // Every entry must be Wallet with that caption or Bank with that caption. None is default
        // yet, which is why getDefaultAppName gives an empty string.
        for (PaymentBackend.PaymentAppInfo app : apps) {
            assertFalse(app.isDefault);
            assertTrue(app.componentName.equals(wallet) ? "Wallet".contentEquals(app.caption)
                    : app.componentName.equals(bank) && "Bank".contentEquals(app.caption));
        }
        assertEquals("", backend.getDefaultAppName());

        // getDefaultPaymentApp shows the new default at once. getPaymentAppInfo and
        // getDefaultAppName are checked only after refresh has signalled through the callback.
        backend.setDefaultPaymentApp(bank);
        assertEquals(bank, backend.getDefaultPaymentApp().componentName);
        backend.refresh();
        assertTrue(changes.poll(10, TimeUnit.SECONDS));
        assertEquals(bank, backend.getPaymentAppInfo().componentName);
        assertEquals("Bank", backend.getDefaultAppName());
        // onPause uses the same resolver that onResume was given.
        backend.onPause(resolver);
    }

    @Test
    public void theNfcPagesPanelMakesTheChosenAppDefaultAndOpensAgain() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        HostNfc.start(true);
        final ComponentName bank = HostNfc.installService("com.example.bank", "Bank",
                CardEmulation.CATEGORY_PAYMENT, "A0000000031010");
        final NfcSettingsFragment page = HostRouter.open(new Intent("android.settings.NFC_SETTINGS"));
        final FragmentManager fragments = page.requireActivity().getSupportFragmentManager();
        final NfcPaymentViewModel model = new ViewModelProvider(page.requireActivity()).get(NfcPaymentViewModel.class);
        // runUntil keeps running looper work until the model holds a non-empty list, so the panel
        // opens with rows to pick.
        HostLooper.runUntil(() -> model.getPaymentAppInfosLiveData().getValue() != null
                && !model.getPaymentAppInfosLiveData().getValue().isEmpty());

        page.findPreference("nfc_payment").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tagged panel fragment holds a fragment in its panel container, which in turn holds
        // PaymentSettings in paymentSettingsContainer.
        final Fragment panel = fragments.findFragmentByTag("PaymentSettingsPanelFragment").getChildFragmentManager()
                .findFragmentById(R.id.coui_panel_container);
        final PaymentSettings list = (PaymentSettings) panel.getChildFragmentManager()
                .findFragmentById(R.id.paymentSettingsContainer);
        // Rows may appear after the panel opens, so the lookup for Bank is retried before it is
        // clicked.
        HostLooper.runUntil(() -> HostRouter.find(list.getPreferenceScreen(), "Bank") != null);
        HostRouter.find(list.getPreferenceScreen(), "Bank").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Bank sets the default on the shared view model and removes the panel. The next
        // click on nfc_payment must add the panel again.
        assertEquals(bank, model.getDefaultPaymentApp().componentName);
        assertNull(fragments.findFragmentByTag("PaymentSettingsPanelFragment"));

        page.findPreference("nfc_payment").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag("PaymentSettingsPanelFragment"));
    }

    @Test
    public void withBothSimsOnlyTheSimOfTheSecurityModeIsChecked() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        HostNfc.start(true);
        // Both SIMs are listed and SIM2 is active, so the panel shows one checkbox per SIM key,
        // and only SIM2 may be checked.
        Settings.Global.putString(context.getContentResolver(), "nfc_multise_list", "SIM1,SIM2");
        Settings.Global.putString(context.getContentResolver(), "nfc_multise_active", "SIM2");
        final NfcSettingsFragment page = HostRouter.open(new Intent("android.settings.NFC_SETTINGS"));
        final NfcPaymentViewModel model = new ViewModelProvider(page.requireActivity()).get(NfcPaymentViewModel.class);
        // No payment service is installed here, so the wait is only for a non-null list, which may
        // be empty.
        HostLooper.runUntil(() -> model.getPaymentAppInfosLiveData().getValue() != null);

        page.findPreference("nfc_payment").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment panel = page.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("PaymentSettingsPanelFragment").getChildFragmentManager()
                .findFragmentById(R.id.coui_panel_container);
        final PaymentSettings list = (PaymentSettings) panel.getChildFragmentManager()
                .findFragmentById(R.id.paymentSettingsContainer);
        HostLooper.runUntil(() -> list.findPreference("SIM2") != null);
        assertTrue(((CheckBoxPreference) list.findPreference("SIM2")).isChecked());
        assertFalse(((CheckBoxPreference) list.findPreference("SIM1")).isChecked());
    }
}
