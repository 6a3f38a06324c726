// Stand-in for the vendor's per-slot telephony helper: SIM state and card presence per slot from TelephonyManager, the data subscription from SubscriptionManager.
package android.telephony;

import android.content.Context;
import android.provider.Settings;

public class OplusOSTelephonyManager {
    private final Context mContext;

    private OplusOSTelephonyManager(Context context) {
        mContext = context;
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return context == null ? null : new OplusOSTelephonyManager(context);
    }

    public int getSimStateGemini(int slotIndex) {
        final TelephonyManager telephonyManager = mContext.getSystemService(TelephonyManager.class);
        return telephonyManager == null ? TelephonyManager.SIM_STATE_UNKNOWN : telephonyManager.getSimState(slotIndex);
    }

    /** A card is present in every state but absent and unknown. */
    public boolean hasIccCardGemini(int slotIndex) {
        final int state = getSimStateGemini(slotIndex);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public int oplusGetDataSubscription() {
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }

    /** A soft SIM is the vendor's virtual card; Settings.Global "soft_sim_card_present" tells whether one is in use. */
    public boolean isOplusHasSoftSimCard() {
        return Settings.Global.getInt(mContext.getContentResolver(), "soft_sim_card_present", 0) != 0;
    }
}
