// Stand-in for AOSP Settings' NfcForegroundPreferenceController: the "prefer the app in the foreground" switch for tap-and-pay, kept in the payment view model's backend.
package com.android.settings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.nfc.NfcPaymentViewModel;
import com.oplus.wirelesssettings.nfc.NfcTogglePreferenceController;

public class NfcForegroundPreferenceController extends NfcTogglePreferenceController {
    private NfcPaymentViewModel mViewModel;

    public NfcForegroundPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, "nfc_payment_foreground_setting", lifecycle);
    }

    public void setViewModel(NfcPaymentViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean isAvailable() {
        return NfcAdapter.getDefaultAdapter(mContext) != null && FeatureOption.isShowNfcForgroundFavorSet();
    }

    @Override
    public boolean isChecked() {
        return mViewModel != null && Boolean.TRUE.equals(mViewModel.isForegroundMode());
    }

    @Override
    public boolean setChecked(boolean isChecked) {
        if (mViewModel == null) {
            return false;
        }
        mViewModel.setForegroundMode(isChecked);
        return true;
    }

    @Override
    public void updateState(Preference preference) {
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(isChecked());
        }
    }
}
