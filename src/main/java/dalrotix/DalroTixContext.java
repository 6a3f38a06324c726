/*
 * Keeps one context per key in a static map, each holding an Android Context and a config
 * describing the app. A supplied config has its blank package, version and app names filled from
 * PackageUtils; with no config, one is built from the PackageManager's package info, falling back
 * to DalroTixConfig.DEFAULT when the lookup fails. getConfig repeats that lookup each time it is
 * called while the config is still DEFAULT.
 */
package dalrotix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.track.PackageUtils;
import app.track.TrackLog;

public class DalroTixContext {

    private final Context context;
    private final String key;
    private DalroTixConfig config;

    private DalroTixContext(String key, Context context, DalroTixConfig config) {
        this.key = key;
        this.context = context;
        if (config != null) {
            this.config = fillMissingFields(context, config);
        } else {
            this.config = createDefaultConfig(context);
        }
    }

    /**
     * On NameNotFoundException a warning is logged and DEFAULT is returned; the label comes from
     * loadLabel on the application info.
     */
    private DalroTixConfig createDefaultConfig(Context context) {
        PackageManager pkgImp = context.getPackageManager();
        PackageInfo packageImp = null;
        try {
            packageImp = pkgImp.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TrackLog.warn("DalroTixContext", DalroTixContext::notFoundMessage);
        }
        if (packageImp == null) {
            // DEFAULT acts as a marker for a failed lookup, which getConfig detects by identity.
            return DalroTixConfig.DEFAULT;
        }
        return new DalroTixConfig.Builder()
                .packageName(packageImp.packageName)
                .versionName(packageImp.versionName)
                .appName(packageImp.applicationInfo.loadLabel(pkgImp).toString())
                .build();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so Builder-made fields that were never set are
     * filled too; the passed config is changed in place and returned.
     */
    private DalroTixConfig fillMissingFields(Context context, DalroTixConfig config) {
        if (TextUtils.isEmpty(config.getPackageName())) {
            config.setPackageName(PackageUtils.getPackageName(context));
        }

        if (TextUtils.isEmpty(config.getVersionName())) {
            config.setVersionName(PackageUtils.getVersionName(context));
        }

        if (TextUtils.isEmpty(config.getAppName())) {
            config.setAppName(PackageUtils.getAppName(context));
        }

        return config;
    }

    /**
     * Read and written only through the two synchronized static methods below.
     */
    private static Map<String, DalroTixContext> instances = new HashMap<>();

    /**
     * The first call per key wins: after getInstance("a", ctx1, cfg1), getInstance("a", ctx2,
     * cfg2) returns the first instance and ignores ctx2 and cfg2.
     */
    public static synchronized DalroTixContext getInstance(String key, Context context, DalroTixConfig config) {
        DalroTixContext instance = findInstance(key);
        if (instance == null) {
            instance = new DalroTixContext(key, context, config);
            instances.put(key, instance);
        }
        return instance;
    }

    public static synchronized DalroTixContext findInstance(String key) {
        return instances.get(key);
    }

    private static String notFoundMessage() {
        return "createDefaultConfig PackageManager.NameNotFoundException.";
    }

    public DalroTixConfig getConfig() {
        // Object.equals is identity, so only the shared DEFAULT triggers a rebuild, not a built
        // config whose fields are empty.
        if (DalroTixConfig.DEFAULT.equals(this.config)) {
            this.config = createDefaultConfig(this.context);
        }
        return config;
    }
}
