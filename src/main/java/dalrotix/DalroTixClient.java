package dalrotix;

import android.content.Context;

/**
 * Entry point of the statistics client: binds the application's context and config under its
 * package name.
 */
public class DalroTixClient {

    public static DalroTixContext init(Context context, DalroTixConfig config) {
        return DalroTixContext.getInstance(context.getPackageName(), context, config);
    }
}
