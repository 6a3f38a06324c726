/*
 * Checks a content provider for a newer packaged time-zone data set and applies it, all on this
 * thread. run queries the provider for one version-and-blob row and compares that version with the
 * one saved in shared preferences. Only when the remote version is higher is the gzip-compressed
 * tar blob extracted into the app's files directory. The extracted operation file then selects
 * install or uninstall. Install hands staged and local tzdata and distro_version paths to the
 * zone-info controller; uninstall requires the stored distro version to match uninstall_version.
 * Only a successful operation saves the new versions, so a failed attempt is retried on the next
 * check.
 */
package zensatra;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileUtils;
import android.os.OplusZoneInfoFileController;
import android.text.TextUtils;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class TimeZoneUpdateThread extends Thread {
    /**
     * Column order matters: updateFromCursor reads index 0 as the integer version and index 1 as
     * the blob.
     */
    private static final String[] QUERY_COLUMNS = {"version", "binary"};
    /**
     * Contents of uninstall_version as read during the last uninstall attempt.
     */
    private String uninstallVersion;
    private Context context;
    /**
     * The app's files directory; archives are extracted into it, and install and uninstall look
     * for their files there.
     */
    private String dataDir;
    /**
     * Distro version saved by the last successful update, loaded from preferences; it is empty
     * before any update.
     */
    private String distroVersion;
    /**
     * Distro version read from the extracted archive; it is written to preferences only after the
     * operation succeeds.
     */
    private String newDistroVersion;
    /**
     * Both versions start at 0, and preferences also default local_version to 0, so on a first run
     * any positive remote version triggers an update.
     */
    private int localVersion = 0;
    private int remoteVersion = 0;
    private OplusZoneInfoFileController zoneInfoController;

    public TimeZoneUpdateThread(Context context) {
        this.context = context;
        this.dataDir = context.getFilesDir().getPath();
        this.zoneInfoController = OplusZoneInfoFileController.getOplusZoneInfoFileController();
    }

    /**
     * Reads the file as UTF-8 with one read into a buffer sized by available(). An IOException is
     * logged and yields an empty string, as does an empty file, so callers cannot tell a missing
     * or unreadable file from an empty one.
     */
    private String readFile(File file) {
        FileInputStream fileInputStream = null;
        String result = "";
        try {
            fileInputStream = new FileInputStream(file);
            byte[] value = new byte[fileInputStream.available()];
            if (fileInputStream.read(value) != -1) {
                result = new String(value, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            WirelessLogUtils.error("TimeZoneUpdateThread", "getDataFromFile error : " + e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    WirelessLogUtils.error("TimeZoneUpdateThread", "close stream error : " + e);
                }
            }
        }
        return result;
    }

    /**
     * Proceeds only when tzdata and distro_version both exist in the data directory, whether from
     * this extraction or an earlier one. It passes each staged path with the matching
     * data-directory path to copyFile. Both copies are attempted even if the first fails, and the
     * result is true only if both return true.
     */
    private boolean handleInstall() {
        WirelessLogUtils.info("TimeZoneUpdateThread", "handleInstall ");
        File oldDataFile = new File(this.dataDir, "tzdata");
        File oldDistroFile = new File(this.dataDir, "distro_version");
        boolean resultTzdata = false;
        if (oldDataFile.exists() && oldDistroFile.exists()) {
            WirelessLogUtils.info("TimeZoneUpdateThread", "handleInstall start");
            boolean copyTzdtaSuc = this.zoneInfoController.copyFile("/data/misc/zoneinfo/staged/tzdata", this.dataDir + "/tzdata");
            boolean copyDistroSuc = this.zoneInfoController.copyFile("/data/misc/zoneinfo/staged/distro_version", this.dataDir + "/distro_version");
            if (copyDistroSuc && copyTzdtaSuc) {
                resultTzdata = true;
            }
        }
        return resultTzdata;
    }

    /**
     * Requires an uninstall_version file whose content exactly equals the distro version loaded
     * from preferences before this update. For example, a stored 3 and a file holding 3 pass,
     * while an empty value on either side or any other text returns false. Only then is the staged
     * tzdata path paired with the tombstone path in the data directory.
     */
    private boolean handleUninstall() {
        WirelessLogUtils.info("TimeZoneUpdateThread", "handleUninstall ");
        File uninstoolFile = new File(this.dataDir, "uninstall_version");
        if (!uninstoolFile.exists()) {
            return false;
        }
        this.uninstallVersion = readFile(uninstoolFile);
        if (TextUtils.isEmpty(this.distroVersion) || TextUtils.isEmpty(this.uninstallVersion) || !this.distroVersion.equals(this.uninstallVersion)) {
            return false;
        }
        boolean tombsuccess = this.zoneInfoController.copyFile("/data/misc/zoneinfo/staged/tzdata", this.dataDir + "/STAGED_UNINSTALL_TOMBSTONE");
        WirelessLogUtils.info("TimeZoneUpdateThread", "handleUninstall end,resultUninstall = " + tombsuccess);
        return tombsuccess;
    }

    /**
     * Must run before handleUninstall, which compares against distroVersion. Mode 0 is private,
     * and a missing entry gives 0 and an empty string.
     */
    private void loadPrefs() {
        Context context = this.context;
        SharedPreferences prefs = context.getSharedPreferences("shared_prefs_zensatra", 0);
        this.localVersion = prefs.getInt("local_version", 0);
        this.distroVersion = prefs.getString("distro_version", "");
    }

    /**
     * Unpacks the blob as gzip and then tar, writing each entry under the data directory at its
     * archive path. A rejected entry name, a parent directory that cannot be made, or an
     * IOException returns false; entries already written stay on disk. Other throwables close the
     * streams and are rethrown.
     */
    private boolean saveDataToLocal(byte[] data) {
        int read;
        GZIPInputStream tzGZipInputStream = null;
        TarArchiveInputStream tzTarInputStream = null;
        FileOutputStream destFileOutputStream = null;
        boolean result = false;
        try {
            try {
                // One 1024-byte copy buffer is reused for every entry.
                byte[] buf = new byte[1024];
                ByteArrayInputStream tzInputStream = new ByteArrayInputStream(data);
                tzGZipInputStream = new GZIPInputStream(tzInputStream);
                tzTarInputStream = new TarArchiveInputStream(tzGZipInputStream);
                while (true) {
                    // A null entry marks the end of the archive, which leads to the success path.
                    TarArchiveEntry tzTarArchiveEntry = tzTarInputStream.getNextEntry();
                    if (tzTarArchiveEntry == null) {
                        break;
                    }
                    String name = tzTarArchiveEntry.getName();
                    // Entries must not escape the data directory
                    if (name != null && name.contains("..")) {
                        WirelessLogUtils.warn("TimeZoneUpdateThread", "illegal name, return false!");
                        try {
                            tzTarInputStream.close();
                        } catch (IOException e) {
                            WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + e);
                        }
                        if (destFileOutputStream != null) {
                            try {
                                destFileOutputStream.close();
                            } catch (IOException e) {
                                WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + e);
                            }
                        }
                        try {
                            tzGZipInputStream.close();
                        } catch (IOException e) {
                            WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + e);
                        }
                        return false;
                    }
                    // Reached only after the check above, which lets null names through; a
                    // nameless entry also rejects the whole archive.
                    if (name == null) {
                        WirelessLogUtils.warn("TimeZoneUpdateThread", "illegal name(null), return false!");
                        try {
                            tzTarInputStream.close();
                        } catch (IOException e) {
                            WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + e);
                        }
                        if (destFileOutputStream != null) {
                            try {
                                destFileOutputStream.close();
                            } catch (IOException e) {
                                WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + e);
                            }
                        }
                        try {
                            tzGZipInputStream.close();
                        } catch (IOException e) {
                            WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + e);
                        }
                        return false;
                    }
                    File destFile = new File(this.dataDir, name);
                    if (tzTarArchiveEntry.isDirectory()) {
                        // The mkdirs result is not checked; a later file under a directory that
                        // could not be made is caught by the parent check below.
                        destFile.mkdirs();
                    } else {
                        File parent = destFile.getParentFile();
                        // The parent is created when it is missing; if it cannot be created, the
                        // whole archive is rejected.
                        if (parent == null || parent.exists() || parent.mkdirs()) {
                            destFileOutputStream = new FileOutputStream(destFile);
                            while (true) {
                                // The tar stream returns -1 at the end of the current entry rather
                                // than of the archive, so each file receives only its own bytes.
                                read = tzTarInputStream.read(buf);
                                if (read == -1) {
                                    break;
                                }
                                destFileOutputStream.write(buf, 0, read);
                            }
                            destFileOutputStream.flush();
                            // Forces the written bytes to storage before the stream is closed.
                            FileUtils.sync(destFileOutputStream);
                            destFileOutputStream.close();
                        } else {
                            try {
                                tzTarInputStream.close();
                            } catch (IOException e) {
                                WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + e);
                            }
                            if (destFileOutputStream != null) {
                                try {
                                    destFileOutputStream.close();
                                } catch (IOException e) {
                                    WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + e);
                                }
                            }
                            try {
                                tzGZipInputStream.close();
                            } catch (IOException e) {
                                WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + e);
                            }
                            return false;
                        }
                    }
                }
                // Every entry was read without rejection.
                result = true;
                try {
                    tzTarInputStream.close();
                } catch (IOException e) {
                    WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + e);
                }
                if (destFileOutputStream != null) {
                    try {
                        destFileOutputStream.close();
                    } catch (IOException e) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + e);
                    }
                }
                try {
                    tzGZipInputStream.close();
                } catch (IOException e) {
                    WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + e);
                }
                return result;
            } catch (UnsupportedEncodingException e) {
                WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal failed, e= " + e);
                if (tzTarInputStream != null) {
                    try {
                        tzTarInputStream.close();
                    } catch (IOException closeException) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + closeException);
                    }
                }
                if (destFileOutputStream != null) {
                    try {
                        destFileOutputStream.close();
                    } catch (IOException closeException) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + closeException);
                    }
                }
                if (tzGZipInputStream != null) {
                    try {
                        tzGZipInputStream.close();
                    } catch (IOException closeException) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + closeException);
                    }
                }
            } catch (IOException e) {
                WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal failed, e= " + e);
                if (tzTarInputStream != null) {
                    try {
                        tzTarInputStream.close();
                    } catch (IOException closeException) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + closeException);
                    }
                }
                if (destFileOutputStream != null) {
                    try {
                        destFileOutputStream.close();
                    } catch (IOException closeException) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + closeException);
                    }
                }
                if (tzGZipInputStream != null) {
                    try {
                        tzGZipInputStream.close();
                    } catch (IOException closeException) {
                        WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + closeException);
                    }
                }
            }
            return false;
        } catch (Throwable th) {
            if (tzTarInputStream != null) {
                try {
                    tzTarInputStream.close();
                } catch (IOException e) {
                    WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzTarInputStream failed, e= " + e);
                }
            }
            if (destFileOutputStream != null) {
                try {
                    destFileOutputStream.close();
                } catch (IOException e) {
                    WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close destFileOutputStream failed, e= " + e);
                }
            }
            if (tzGZipInputStream != null) {
                try {
                    tzGZipInputStream.close();
                } catch (IOException e) {
                    WirelessLogUtils.error("TimeZoneUpdateThread", "saveDataToLocal close tzGZipInputStream failed, e= " + e);
                }
            }
            throw th;
        }
    }

    /**
     * commit writes synchronously. local_version becomes the remote version just installed, so the
     * same row is not applied again.
     */
    private void savePrefs() {
        Context context = this.context;
        SharedPreferences.Editor editor = context.getSharedPreferences("shared_prefs_zensatra", 0).edit();
        editor.putString("distro_version", this.newDistroVersion);
        editor.putInt("local_version", this.remoteVersion);
        editor.commit();
    }

    /**
     * Lists every file in the data directory, not only the ones just extracted, so an operation or
     * distro_version file left by an earlier archive is still read when the new archive lacks one.
     * A null listing, or an operation other than exactly install or uninstall, returns false.
     */
    private boolean installFromData(byte[] data) {
        if (saveDataToLocal(data)) {
            File finfolder = new File(this.dataDir);
            File[] files = finfolder.listFiles();
            if (files == null) {
                return false;
            }
            String operation = null;
            for (File f : files) {
                String fname = f.getName();
                // The install or uninstall operation is handled after every entry has been read.
                switch (fname) {
                    case "distro_version":
                        this.newDistroVersion = readFile(f);
                        break;
                    case "operation":
                        operation = readFile(f);
                        break;
                    default:
                        break;
                }
            }
            if ("install".equals(operation)) {
                return handleInstall();
            }
            if ("uninstall".equals(operation)) {
                return handleUninstall();
            }
        }
        return false;
    }

    /**
     * Reads the remote version, then loads the stored values, so handleUninstall later compares
     * against the previously saved distro version. For example, local 3 and remote 5 fetch and
     * install the blob, while local 5 and remote 5 log that the data is current and return false.
     * A null or empty blob returns false without touching preferences.
     */
    private boolean updateFromCursor(Cursor cursor) {
        this.remoteVersion = cursor.getInt(0);
        loadPrefs();
        if (localVersion < this.remoteVersion) {
            byte[] blob = cursor.getBlob(1);
            if (blob == null || blob.length <= 0) {
                WirelessLogUtils.warn("TimeZoneUpdateThread", "tz data empty! ignore.");
                return false;
            }
            return installFromData(blob);
        }
        WirelessLogUtils.info("TimeZoneUpdateThread", "tzdata is update to latest!");
        return false;
    }

    /**
     * Queries only the update_list rows whose filtername equals the tz data filter and uses just
     * the first row. Preferences are saved only when the update succeeded. Any Exception is
     * logged, and the cursor is closed whenever one was returned.
     */
    private void checkUpdate() {
        Cursor cursor = null;
        ContentResolver resolver = this.context.getContentResolver();
        if (resolver == null) {
            WirelessLogUtils.warn("TimeZoneUpdateThread", "resolver null..");
            return;
        }
        try {
            String arg = "filtername=" + "\"" + "timezone_tzdata_v2_files" + "\"";
            cursor = resolver.query(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), QUERY_COLUMNS, arg, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                boolean bUpdateRes = updateFromCursor(cursor);
                WirelessLogUtils.info("TimeZoneUpdateThread", "updateTzDataInfo bUpdateRes:" + bUpdateRes);
                if (bUpdateRes) {
                    savePrefs();
                }
            } else {
                WirelessLogUtils.warn("TimeZoneUpdateThread", "nothing to process from query.");
            }
        } catch (Exception e) {
            WirelessLogUtils.warn("TimeZoneUpdateThread", "error! e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The whole check runs on this thread rather than the caller's.
     */
    @Override
    public void run() {
        WirelessLogUtils.debug("TimeZoneUpdateThread", "TimeZoneUpdateThread running..");
        checkUpdate();
    }
}
