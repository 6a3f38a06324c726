// Stand-in for the backup SDK's plugin service: a plain host that runs the backup or restore plugin named in the service's meta-data ("backup_plugin", "restore_plugin") over a folder on this machine.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.plugin.BRPlugin;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;

import java.io.File;

public class BRPluginService extends Service {

    public class LocalBinder extends Binder {
        public BRPluginService getService() {
            return BRPluginService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Backs up into the folder and returns the plugin's result bundle. */
    public Bundle backup(File folder) {
        BackupPlugin plugin = (BackupPlugin) newPlugin("backup_plugin");
        plugin.onCreate(this, new BRPluginHandler(), new BREngineConfig(folder.getPath(), null));
        Bundle args = new Bundle();
        plugin.onPrepare(args);
        plugin.onPreview(args);
        plugin.onBackup(args);
        return finish(plugin, args);
    }

    /** Restores from the folder and returns the plugin's result bundle. */
    public Bundle restore(File folder) {
        RestorePlugin plugin = (RestorePlugin) newPlugin("restore_plugin");
        plugin.onCreate(this, new BRPluginHandler(), new BREngineConfig(null, folder.getPath()));
        Bundle args = new Bundle();
        plugin.onPrepare(args);
        plugin.onPreview(args);
        plugin.onRestore(args);
        return finish(plugin, args);
    }

    private Bundle finish(BRPlugin plugin, Bundle args) {
        Bundle result = plugin.onDestroy(args);
        plugin.closeFiles();
        return result;
    }

    private BRPlugin newPlugin(String key) {
        try {
            Bundle meta = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString(key);
            if (name == null) {
                throw new IllegalStateException("no " + key + " in the service's meta-data");
            }
            return (BRPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(key, e);
        }
    }
}
