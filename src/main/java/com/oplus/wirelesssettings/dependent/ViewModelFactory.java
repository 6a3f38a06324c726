/*
 * Creates view models whose constructors take the Application. create checks the requested class
 * against each known type in turn and builds the first match with the stored application. Any
 * other class falls back to the default no-argument factory. getInstance keeps one shared factory,
 * created on first use with the application passed to that first call.
 */
package com.oplus.wirelesssettings.dependent;

import app.valreria.settings.WifiViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.factoryreset.FactoryResetViewModel;
import app.calvito.CalviToViewModel;
import satellite.applist.SatelliteAppListViewModel;
import wifi.connect.WifiConnectViewModel;

import com.oplus.wirelesssettings.bluetooth.viewmodel.BluetoothViewModel;
import com.oplus.wirelesssettings.nfc.NfcPaymentViewModel;
import com.oplus.wirelesssettings.wifi.savedaccesspoints2.SavedWlanViewModel;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    protected Application application;
    /**
     * Set on the first getInstance call and never reset afterwards.
     */
    private static ViewModelFactory instance;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    public static ViewModelFactory getInstance(Application application) {
        // The application from the first call is kept, and the argument of every later call is
        // ignored.
        if (instance == null) {
            instance = new ViewModelFactory(application);
        }
        return instance;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> viewModelClass) {
        // A requested class matches when it is the listed type or a subclass of it. The checks run
        // top to bottom, and the first match wins.
        if (WifiConnectViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new WifiConnectViewModel(application);
        }

        if (FactoryResetViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new FactoryResetViewModel(application);
        }
        if (CalviToViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new CalviToViewModel(application);
        }
        if (SatelliteAppListViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new SatelliteAppListViewModel(application);
        }
        if (BluetoothViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new BluetoothViewModel(application);
        }

        if (SavedWlanViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new SavedWlanViewModel(application);
        }

        if (WifiViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new WifiViewModel(application);
        }

        if (NfcPaymentViewModel.class.isAssignableFrom(viewModelClass)) {
            return (T) new NfcPaymentViewModel(application);
        }

        // Classes matching none of the listed types are passed to super.create.
        return super.create(viewModelClass);
    }
}
