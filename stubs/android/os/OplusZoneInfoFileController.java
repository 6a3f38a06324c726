// Stand-in for the vendor's time-zone data file service: copies the staged files itself.
package android.os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OplusZoneInfoFileController {
    private static final OplusZoneInfoFileController INSTANCE = new OplusZoneInfoFileController();

    public static OplusZoneInfoFileController getOplusZoneInfoFileController() {
        return INSTANCE;
    }

    /** Replaces the target; false when the source is missing or the copy fails. */
    public boolean copyFile(String source, String target) {
        final File from = new File(source);
        if (!from.isFile()) {
            return false;
        }
        try {
            Files.copy(from.toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
