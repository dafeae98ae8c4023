package com.dalnetra.screenshotcapture.network;

import java.util.ArrayList;

/**
 * Catalog settings and the "more apps" lists that MainFragment and ExitActivity fill. The three
 * lists grow in step, one entry per app.
 */
public class AppConfig {
    /**
     * The catalog server. It points at this machine, where the stand-in in stubs/catalog listens.
     */
    public static String baseUrl = "http://localhost:8080/";
    public static String appId = "screenshotcapture";
    public static String exitCollection = "screenshotcapture";
    public static String acLink;
    public static String privacyLink;
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
}
