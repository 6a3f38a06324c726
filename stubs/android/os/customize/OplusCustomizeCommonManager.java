// Stand-in for the vendor's enterprise-customization service: the policies an admin set, kept in Settings.Global under "customize_<policy>".
package android.os.customize;

import android.content.Context;
import android.provider.Settings;

public class OplusCustomizeCommonManager {
    /** The value of an unset integer policy: the user decides. */
    static final int POLICY_USER_CHOICE = 2;

    private final Context mContext;

    private OplusCustomizeCommonManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The policies live in the settings store, so any instance reads the current ones. */
    public static OplusCustomizeCommonManager getInstance(Context context) {
        return new OplusCustomizeCommonManager(context);
    }

    int getPolicy(String policy) {
        return Settings.Global.getInt(mContext.getContentResolver(), "customize_" + policy, POLICY_USER_CHOICE);
    }

    boolean isDisabled(String policy) {
        return Settings.Global.getInt(mContext.getContentResolver(), "customize_" + policy, 0) != 0;
    }
}
