/*
 * Supplies the tether-page view models that take the Application. It checks the requested class
 * against a fixed chain of isAssignableFrom tests and builds the first match with the stored
 * Application. Any other class falls back to the parent factory's no-argument creation. Screens
 * share one factory through getInstance.
 */
package com.oplus.wirelesssettings.wifi.tether;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.oplus.wirelesssettings.wifi.cm.BlockedClientsViewModel;
import com.oplus.wirelesssettings.wifi.cm.WifiApConnectivityViewModel;

public class TetherViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private static TetherViewModelFactory _instance;

    private Application application;

    /**
     * Creates the instance lazily on the first call. Later calls return that same instance and
     * ignore their Application argument.
     */
    public static TetherViewModelFactory getInstance(Application application) {
        if (_instance == null) {
            _instance = new TetherViewModelFactory(application);
        }
        return _instance;
    }

    public TetherViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The first test whose type is modelClass or a supertype of it wins and builds that exact
        // type, so the order of the tests decides the result when types overlap.
        if (WifiTetherViewModel2.class.isAssignableFrom(modelClass)) {
            return (T) new WifiTetherViewModel2(application);
        }
        if (WifiTetherEditViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new WifiTetherEditViewModel(application);
        }
        if (WifiApConnectivityViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new WifiApConnectivityViewModel(application);
        }
        if (BlockedClientsViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new BlockedClientsViewModel(application);
        }
        if (WifiTetherViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new WifiTetherViewModel(application);
        }
        // Unmatched classes go to NewInstanceFactory, which needs a public no-argument
        // constructor.
        return super.create(modelClass);
    }

}
