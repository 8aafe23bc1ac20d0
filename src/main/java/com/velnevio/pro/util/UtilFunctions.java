/*
 * Static helper that turns artist and song text into file names; "The Known" gives "The_Known", as
 * the image tests expect.
 */
package com.velnevio.pro.util;

public class UtilFunctions {

    /**
     * Makes a file name safe on Android storage: every character other than a letter, digit, '.',
     * '_' or '-' becomes '_'. For example, "AC/DC.png" gives "AC_DC.png".
     */
    public static String normalizeFileName(String fileName) {
        return fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
