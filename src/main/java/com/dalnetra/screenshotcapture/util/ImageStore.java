package com.dalnetra.screenshotcapture.util;

import java.util.ArrayList;

/**
 * Paths of the screenshots in the order GalleryFragment shows them. EditActivity reads them by
 * position.
 */
public class ImageStore {
    public static ArrayList<String> paths = new ArrayList<>();
}
