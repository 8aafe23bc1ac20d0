/*
 * Computes, on each call, the public Music folder of external storage, where favorite downloads
 * are saved under normalized names.
 */
package com.velnevio.pro.util;

import android.os.Environment;

public class SettingsProvider {

    /**
     * The folder songs are downloaded to, ending with "/" so that file names can be appended.
     */
    public static String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath() + "/";
    }
}
