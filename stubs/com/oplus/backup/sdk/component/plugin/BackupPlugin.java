// Stand-in for the backup SDK's backup plugin: a BRPlugin that writes its data in onBackup.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends BRPlugin {
    public abstract void onBackup(Bundle bundle);
}
