// Stand-in for the backup SDK's plugin base: keeps the host's config and opens the files a plugin asks for under its folder.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BRPlugin {
    private BREngineConfig engineConfig;
    private final List<ParcelFileDescriptor> openFiles = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        this.engineConfig = engineConfig;
    }

    public BREngineConfig getBREngineConfig() {
        return engineConfig;
    }

    /** Creates (or empties) the file for writing, with its folders. */
    public FileDescriptor getFileDescriptor(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    /** Opens the file in the given ParcelFileDescriptor mode; null when it cannot be opened. */
    public FileDescriptor getFileDescriptor(String path, int mode) {
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), mode);
            openFiles.add(pfd);
            return pfd.getFileDescriptor();
        } catch (IOException e) {
            return null;
        }
    }

    /** Called by the host once the plugin is done with its files. */
    public void closeFiles() {
        for (ParcelFileDescriptor pfd : openFiles) {
            try {
                pfd.close();
            } catch (IOException ignored) {
                // already closed by the plugin's own stream
            }
        }
        openFiles.clear();
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);
}
