/*
 * Builds every path the app uses from one folder on external storage. The paths are computed once,
 * when the class loads, so all tasks and tests read and write the same files.
 */
package com.velnevio.pro.util;

import android.os.Environment;

/**
 * The app's folders and files on external storage. Folders end with "/", since file names are
 * appended to them.
 */
public class ExternalStorage {

    private static final String APP_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/velnevio/";
    public static final String CACHE_DIR = APP_DIR + "cache/";
    public static final String FAVORITE_IMAGE_PATH = APP_DIR + "images/";
    public static final String FAVORITES_JSON_FILEPATH = CACHE_DIR + "favorites.json";
    // Given to an item whose artist has no image.
    public static final String DEFAULT_IMAGE = FAVORITE_IMAGE_PATH + "default.png";
}
