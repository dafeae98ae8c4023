package com.dalnetra.screenshotcapture.util;

public class StorageConfig {
    /**
     * The folder on external storage that EditActivity writes favourites into.
     */
    public static String folderName = "Favourite";
}
