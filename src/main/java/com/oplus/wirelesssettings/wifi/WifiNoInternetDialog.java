/*
 * Asks the user what to do about a connected network that has no validated internet access.
 * onCreate accepts only the three prompt actions with a "netId:" data URI and resolves the
 * Network. It registers a callback that closes the activity once that network validates or is
 * lost, and shows a non-cancelable dialog titled with the network's name if it is still connected.
 * In every other case it logs the reason and finishes at once; onDestroy unregisters the callback.
 */
package com.oplus.wirelesssettings.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.BaseDialogActivity;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public final class WifiNoInternetDialog extends BaseDialogActivity implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private ConnectivityManager.NetworkCallback networkCallback;
    private Network network;
    private String networkName;
    private ConnectivityManager connectivityManager;
    private Activity activity;

    private boolean isNetworkPromptIntent(Intent intent) {
        return "android.net.action.PROMPT_UNVALIDATED".equals(intent.getAction())
                || "android.net.action.PROMPT_LOST_VALIDATION".equals(intent.getAction())
                || "android.net.action.PROMPT_PARTIAL_CONNECTIVITY".equals(intent.getAction());
    }

    private void createDialog() {
        new COUIAlertDialogBuilder(this)
                .setTitle(networkName)
                .setOnDismissListener(this)
                .setMessage(getString(StringRes.noInternetDialogMessage))
                .setNeutralButton(StringRes.noInternetNeutralButton, this)
                .setNegativeButton(StringRes.noInternetNegativeButton, this)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A negative tap calls setAcceptUnvalidated(network, false, false), so the choice is not
        // remembered for later connections. The neutral button matches neither check and only
        // dismisses.
        boolean accept = (which == DialogInterface.BUTTON_POSITIVE);
        String choice = accept ? "Connect" : "Ignore";
        if (which == DialogInterface.BUTTON_NEGATIVE || which == DialogInterface.BUTTON_POSITIVE) {
            connectivityManager.setAcceptUnvalidated(network, accept, false);
            WirelessLogUtils.log(
                    "WS_WLAN_WifiNoInternetDialog", choice + " network=" + network + " accept=" + accept);
        }
    }

    /**
     * The network named by the intent data, "netId:<id>"; null when the id is missing or not a
     * number.
     */
    private static Network networkFromData(Intent intent) {
        try {
            // For data "netId:42" the scheme-specific part is "42", giving Network 42. A missing
            // URI throws NullPointerException and "netId:abc" throws NumberFormatException; both
            // are mapped to null.
            return new Network(Integer.parseInt(intent.getData().getSchemeSpecificPart()));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        String errorMsg = null;
        // Checks run in order: a wrong or missing action or scheme, then an unparsable id, then a
        // network that is no longer connected. Each sets errorMsg and falls through to the finish
        // below.
        if (intent == null || !isNetworkPromptIntent(intent) ||
                !"netId".equals(intent.getScheme())) {
            errorMsg = "Unexpected intent " + intent + ", exiting";
        } else if ((network = networkFromData(intent)) == null) {
            errorMsg = "Can't determine network from '" + intent.getData() + "' , exiting";
        } else {
            // A request with no capabilities matches every network, so each callback compares the
            // event's network with the stored one.
            NetworkRequest request =
                    new NetworkRequest.Builder().clearCapabilities().build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network,
                                                  NetworkCapabilities networkCapabilities) {
                    // Closes the prompt once the network gains VALIDATED, since the question no
                    // longer applies.
                    if (WifiNoInternetDialog.this.network.equals(network) &&
                            networkCapabilities.hasCapability(
                                    NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        WirelessLogUtils.log(
                                "WS_WLAN_WifiNoInternetDialog",
                                "Network " + WifiNoInternetDialog.this.network + " validated");
                        finish();
                    }
                }

                @Override
                public void onLost(Network network) {
                    if (WifiNoInternetDialog.this.network.equals(network)) {
                        WirelessLogUtils.log(
                                "WS_WLAN_WifiNoInternetDialog",
                                "Network " + WifiNoInternetDialog.this.network + " disconnected");
                        finish();
                    }
                }
            };
            connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Registered before the connected check, so on the not-connected path onDestroy
            // unregisters it after finish.
            connectivityManager.registerNetworkCallback(request, networkCallback);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                errorMsg = "Network " + network + " is not connected: " + networkInfo;
            } else {
                networkName = networkInfo.getExtraInfo();
                if (networkName != null) {
                    // Strips one leading and one trailing double quote, so "\"Cafe\"" becomes
                    // Cafe.
                    networkName = networkName.replaceAll("^\"|\"$", "");
                }
                createDialog();
                // Returns before the error log and finish below, so the activity stays up while
                // the dialog shows.
                return;
            }
        }
        WirelessLogUtils.log("WS_WLAN_WifiNoInternetDialog", errorMsg);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The callback exists only if onCreate reached registration; earlier exits leave it null
        // and skip this step.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog with either button closes the activity, which in turn unregisters
        // the callback in onDestroy.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the transition animation when the activity leaves the screen.
        overridePendingTransition(0, 0);
    }
}
