// Stand-in for the backup SDK's restore plugin: a BRPlugin that reads its data back in onRestore.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle bundle);
}
