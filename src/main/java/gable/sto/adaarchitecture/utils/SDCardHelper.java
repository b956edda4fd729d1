package gable.sto.adaarchitecture.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCardHelper {
    /**
     * Check SD Card available?
     * @return true if available and otherwise.
     */
    static boolean isSDPresent() {
        // True only when external storage is mounted with read and write access.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Check SD Card support device?
     * @return true if support and otherwise.
     */
    static boolean isSDSupportDevice() {
        // Reports whether the primary external storage is removable, not whether a card is in.
        return Environment.isExternalStorageRemovable();
    }

    /**
     * Gets path location of cache directory which be using for cache local.
     * @param context the context whose cache directory is used
     * @return the app's internal cache directory
     */
    public static File getCacheDirectory(Context context) {
        // Always the internal cache directory, whatever the SD card state.
        File appCacheDir = context.getCacheDir();
        return appCacheDir;
    }
}
